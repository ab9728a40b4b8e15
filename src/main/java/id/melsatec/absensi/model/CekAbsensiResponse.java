/*
 * Holds one user's state for today: whether clock-in and clock-out have already happened, their
 * times, the shift and a note. The fields are private and have getters only, so values come solely
 * from deserialization.
 */
package id.melsatec.absensi.model;

public class CekAbsensiResponse {

    private boolean success;

    private String keterangan;
    private String shift;
    private boolean sudah_masuk;
    private boolean sudah_pulang;
    private String waktu_masuk;
    private String waktu_keluar;

    public String getShift() {
        return shift;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public boolean isSudah_masuk() {
        return sudah_masuk;
    }

    public boolean isSudah_pulang() {
        return sudah_pulang;
    }

    public String getWaktu_masuk() {
        return waktu_masuk;
    }

    public String getWaktu_keluar() {
        return waktu_keluar;
    }
}
