/*
 * One recap row; every count, rata_hadir included, is an int.
 */
package id.melsatec.absensi.model;

public class Rekap {
    public String nama;
    public int total_karyawan;
    public int hadir;
    public int rata_hadir;
    public int sakit;
    public int izin;
    public int alfa;
}
