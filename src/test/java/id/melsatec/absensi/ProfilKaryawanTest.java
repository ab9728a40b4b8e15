/*
 * Covers the employee profile page of KaryawanMainActivity (page 2). It tests the edit dialog's
 * blank-field check, a username taken by another employee, and a successful edit that updates the
 * page, the session, the server and the dashboard. It also checks the menu entries that open
 * UbahPasswordActivity and that log out.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import id.melsatec.absensi.ui.admin.pengaturan.UbahPasswordActivity;
import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;
import id.melsatec.absensi.ui.login.LoginActivity;
import id.melsatec.absensi.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfilKaryawanTest extends UjiDasar {

    /**
     * Sets the text of a field in the newest dialog.
     */
    private static void isiDialog(int id, String teks) {
        ((EditText) dialog().findViewById(id)).setText(teks);
    }

    @Test
    public void editProfileChangePasswordAndLogout() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        // Sari exists so that choosing her username causes a clash.
        tambahKaryawan("Sari", "Koki");
        sesi(budi, "karyawan", "Budi");
        KaryawanMainActivity activity = Robolectric.setupActivity(KaryawanMainActivity.class);
        View page = halaman(activity, R.id.navProfil, 2);
        assertEquals("Budi", teks(page, R.id.tvNama));

        page.findViewById(R.id.menuEditProfil).performClick();
        // Keeps the edit form's root view, because the error dialogs that follow become the newest
        // dialog and dialog() would no longer reach the form.
        View form = dialog().findViewById(R.id.etNama).getRootView();
        isiDialog(R.id.etNama, " ");
        klikDialog(R.id.btnSimpan);
        assertEquals("Nama dan username wajib diisi.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        ((EditText) form.findViewById(R.id.etNama)).setText("Budi Santoso");
        ((EditText) form.findViewById(R.id.etUsername)).setText("sari");
        // The username "sari" already belongs to Sari, so the server refuses it and the form stays
        // open for another try.
        form.findViewById(R.id.btnSimpan).performClick();
        tenang();
        assertEquals("Username sudah digunakan.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        ((EditText) form.findViewById(R.id.etUsername)).setText("budis");
        ((EditText) form.findViewById(R.id.etNoHp)).setText("0812");
        // With a free username the save succeeds, and the profile page, the session username, the
        // server record and the dashboard name all change.
        form.findViewById(R.id.btnSimpan).performClick();
        tenang();
        assertEquals("Berhasil", teksDialog(R.id.tvTitle));
        assertEquals("Budi Santoso", teks(page, R.id.tvNama));
        assertEquals("0812", teks(page, R.id.tvNoHp));
        assertEquals("budis", new SessionManager(activity).getUsername());
        assertEquals("budis", api("user.php").getAsJsonArray().get(0).getAsJsonObject().get("username").getAsString());
        View dashboard = halaman(activity, R.id.navDashboard, 0);
        assertEquals("Budi Santoso", teks(dashboard, R.id.tvNamaKaryawan));

        // Goes back to the profile tab before using its menu.
        halaman(activity, R.id.navProfil, 2);
        page.findViewById(R.id.menuGantiPassword).performClick();
        assertEquals(UbahPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logout asks for confirmation. Confirming clears the session and opens LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, so Back cannot return to the main screen.
        page.findViewById(R.id.btnLogout).performClick();
        klikDialog(R.id.btnLogoutDialog);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new SessionManager(activity).isLogin());
    }
}
