package id.melsatec.absensi.model;

import java.util.List;

/**
 * Notification list with a success flag; data stays null unless deserialization fills it.
 */
public class NotifikasiResponse {
    private boolean success;
    private List<Notifikasi> data;

    public boolean isSuccess() {
        return success;
    }

    public List<Notifikasi> getData() {
        return data;
    }
}
