/*
 * Carries one history entry as plain strings with getters only; any field left unfilled reads as
 * null, which the adapter shows as a dash for the two times.
 */
package id.melsatec.absensi.ui.karyawan.riwayat;

public class RiwayatItem {

    private String tanggal;
    private String waktu_masuk;
    private String waktu_keluar;
    private String status;
    private String keterangan;
    private String shift;

    public String getTanggal() { return tanggal; }
    public String getWaktu_masuk() { return waktu_masuk; }
    public String getWaktu_keluar() { return waktu_keluar; }
    public String getStatus() { return status; }
    public String getKeterangan() { return keterangan; }
    public String getShift() { return shift; }
}
