/*
 * Employee record from user.php; it implements Serializable so it can go through Java
 * serialization.
 */
package id.melsatec.absensi.model;

import java.io.Serializable;

public class Karyawan implements Serializable {
    public String id_user;
    public String nama;
    public String username;
    public String posisi;
    public String email;
    public String no_hp;
    public String device_id;
    public String device_name;
    public String device_registered_at;

    /**
     * Shows the name wherever toString is used, such as list adapters; a null nama gives null.
     */
    @Override
    public String toString() {
        return nama;
    }
}
