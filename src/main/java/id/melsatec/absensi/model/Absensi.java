/*
 * Holds one attendance record as received; every field, dates and times included, is a String.
 */
package id.melsatec.absensi.model;

public class Absensi {

    public String id_absensi;
    public String nama;
    public String posisi;
    public String tanggal;
    public String waktu_masuk;
    public String waktu_keluar;
    public String status;
    public String keterangan;
    public String shift;

}
