/*
 * Gson target for the history totals: counts per attendance status plus the late count.
 */
package id.melsatec.absensi.ui.karyawan.riwayat;

public class SummaryRiwayat {
    private int hadir;
    private int izin;
    private int sakit;
    private int alfa;
    private int telat;

    /**
     * Fields missing from the reply stay at 0.
     */
    public int getHadir() { return hadir; }
    public int getIzin() { return izin; }
    public int getSakit() { return sakit; }
    public int getAlfa() { return alfa; }
    public int getTelat() { return telat; }
}
