/*
 * Unread notification count; total stays 0 unless it is set.
 */
package id.melsatec.absensi.model;

public class NotifikasiUnreadResponse {
    private boolean success;
    private int total;

    public int getTotal() {
        return total;
    }

    public boolean isSuccess() {
        return success;
    }
}
