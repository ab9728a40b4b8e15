/*
 * Gson target for the login reply; the user is read only when success is true.
 */
package id.melsatec.absensi.model;

public class LoginResponse {
    private boolean success;
    private String message;
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
