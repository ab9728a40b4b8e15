/*
 * Drives LoginActivity under Robolectric against the test server that UjiDasar starts. The tests
 * seed users through api, set the phone's ANDROID_ID and then check which activity LoginActivity
 * starts next. The first test covers start-up with no session, with a valid saved employee
 * session, and with a saved session whose device binding was reset on the server. The second
 * covers the form's local validation, a wrong password, routing by role, and binding an employee
 * account to the first device it logs in from.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;
import id.melsatec.absensi.ui.login.LoginActivity;
import id.melsatec.absensi.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MulaiDanLoginTest extends UjiDasar {

    /**
     * Writes the ANDROID_ID that Robolectric reports, so the app sees this string as the phone's
     * device id during login and session checks.
     */
    private static void perangkat(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    /**
     * Returns the class name of the activity LoginActivity started, or null if it started none. A
     * null means the app stayed on the login screen.
     */
    private static String halamanBerikut(LoginActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Logs in from a fresh start, with no saved session. */
    private String masuk(String username, String password) {
        // Clears any saved session first, because a saved login would send LoginActivity straight
        // to a main screen and the form would never be used.
        new SessionManager(RuntimeEnvironment.getApplication()).logout();
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.etUsername)).setText(username);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        // The click sends the login request, and tenang waits for it and its callback before the
        // next screen is read.
        a.findViewById(R.id.btnLogin).performClick();
        tenang();
        return halamanBerikut(a);
    }

    @Test
    public void startOpensLoginMainScreenOrTheExpiredSession() throws Exception {
        // With no session saved, start-up opens nothing and the login form stays.
        assertNull(halamanBerikut(Robolectric.setupActivity(LoginActivity.class)));

        int budi = tambahKaryawan("Budi", "Kasir");
        api("reset_password.php", "id_user", String.valueOf(budi));
        perangkat("hp-budi");
        // After reset_password, Budi logs in with "12345678" from "hp-budi", so the server binds
        // his account to that device before the session is saved.
        api("login.php", "username", "budi", "password", "12345678", "device_id", "hp-budi");
        sesi(budi, "karyawan", "Budi");
        LoginActivity valid = Robolectric.setupActivity(LoginActivity.class);
        tenang();
        assertEquals(KaryawanMainActivity.class.getName(), halamanBerikut(valid));

        // Resetting the device on the server makes the saved session stale, so start-up stays on
        // login, shows a dialog, and clears the session once OK is tapped.
        api("reset_device.php", "id_user", String.valueOf(budi));
        LoginActivity expired = Robolectric.setupActivity(LoginActivity.class);
        tenang();
        assertNull(halamanBerikut(expired));
        klikDialog(R.id.btnOk);
        assertFalse(new SessionManager(expired).isLogin());
    }

    @Test
    public void loginOpensTheRolesScreenAndRefusesBadInput() throws Exception {
        perangkat("hp-budi");
        LoginActivity kosong = Robolectric.setupActivity(LoginActivity.class);
        kosong.findViewById(R.id.btnLogin).performClick();
        // An empty form is refused with a dialog, without any request.
        assertEquals("Username wajib diisi.", teksDialog(R.id.tvMessage));

        assertNull(masuk("admin", "salah"));
        assertEquals("Username atau password salah.", teksDialog(R.id.tvMessage));

        // The seeded admin account logs in with "admin123", opens AdminMainActivity and stores the
        // role "admin" in the session.
        assertEquals(AdminMainActivity.class.getName(), masuk("admin", "admin123"));
        assertEquals("admin", new SessionManager(kosong).getRole());

        int budi = tambahKaryawan("Budi", "Kasir");
        api("reset_password.php", "id_user", String.valueOf(budi));
        assertEquals(KaryawanMainActivity.class.getName(), masuk("budi", "12345678"));
        SessionManager sesi = new SessionManager(kosong);
        assertEquals(budi, sesi.getIdUser());
        assertEquals("Kasir", sesi.getPosisi());
        // The first employee login records this phone's ANDROID_ID as the account's device_id on
        // the server.
        assertEquals("hp-budi", api("user.php").getAsJsonArray().get(0).getAsJsonObject().get("device_id").getAsString());

        // The same credentials from a different ANDROID_ID are refused, because the account is now
        // bound to "hp-budi".
        perangkat("hp-lain");
        assertNull(masuk("budi", "12345678"));
        assertTrue(teksDialog(R.id.tvMessage).startsWith("Akun ini sudah terdaftar di perangkat lain."));
    }
}
