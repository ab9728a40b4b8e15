/*
 * addKaryawan sends only nama and posisi, so the username and password here come from the server.
 */
package id.melsatec.absensi.model;

public class CreateUserResponse {
    public boolean success;
    public String username;
    public String password;
}
