/*
 * Profile of the logged-in user, including a role string; fields are private with getters only, so
 * only deserialization sets them.
 */
package id.melsatec.absensi.model;

public class User {

    private int id_user;
    private String nama;
    private String posisi;
    private String role;
    private String username;
    private String email;
    private String no_hp;

    public String getNo_hp() {
        return no_hp;
    }

    public String getPosisi() {
        return posisi;
    }

    /**
     * id_user is an int here, while ApiService takes id_user as a String, so it must be converted
     * first.
     */
    public int getIdUser() {
        return id_user;
    }

    public String getRole() {
        return role;
    }

    public String getUsername() {
        return username;
    }

    public String getNama() {
        return nama;
    }

    public String getEmail() {
        return email;
    }
}
