/*
 * Keeps the logged-in user's details in the private session preferences. createLoginSession writes
 * every field and sets the login flag. The getters read values back and give 0, empty text or
 * false when a key is absent. updateProfil rewrites only four profile fields, and logout wipes
 * every key so isLogin turns false.
 */
package id.melsatec.absensi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // One editor is created here and reused by every write method; apply saves in the
        // background, while later reads on pref see the new values at once.
        editor = pref.edit();
    }

    public void createLoginSession(
            int idUser,
            String role,
            String username,
            String nama,
            String email,
            String noHp,
            String posisi
    ) {
        editor.putInt("id_user", idUser);
        editor.putString("role", role);
        editor.putString("username", username);
        editor.putString("nama", nama);
        editor.putString("email", email);
        editor.putString("no_hp", noHp);
        editor.putString("posisi", posisi);
        editor.putBoolean("login", true);
        editor.apply();
    }

    public boolean isLogin() {
        return pref.getBoolean("login", false);
    }

    public String getRole() {
        return pref.getString("role", "");
    }

    public int getIdUser() { return pref.getInt("id_user", 0); }
    public String getNama() { return pref.getString("nama", ""); }
    public String getEmail() { return pref.getString("email", ""); }
    public String getUsername() { return pref.getString("username", ""); }
    public String getNoHp() { return pref.getString("no_hp", ""); }
    public String getPosisi() { return pref.getString("posisi", ""); }

    public void logout() {
        // Clearing also removes the id, the role and the login flag, so afterwards getIdUser gives
        // 0 and getRole gives empty text.
        editor.clear();
        editor.apply();
    }

    public void updateProfil(String nama, String username, String email, String no_hp) {
        editor.putString("nama", nama);
        editor.putString("username", username);
        editor.putString("email", email);
        editor.putString("no_hp", no_hp);
        editor.apply();
    }
}
