/*
 * Admin profile from admin.php; id_user is an int here, not a String.
 */
package id.melsatec.absensi.model;

public class AdminModel {
    public String nama;
    public String username;
    public String email;
    public String no_hp;
    public int id_user;
}
