/*
 * Session check reply; success and valid are separate flags.
 */
package id.melsatec.absensi.model;

public class SessionResponse {
    private boolean success;
    private boolean valid;

    public boolean isSuccess() {
        return success;
    }

    public boolean isValid() {
        return valid;
    }
}
