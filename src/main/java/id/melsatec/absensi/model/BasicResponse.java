/*
 * Success flag and message shared by most POST endpoints, with read-only getters.
 */
package id.melsatec.absensi.model;

public class BasicResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
