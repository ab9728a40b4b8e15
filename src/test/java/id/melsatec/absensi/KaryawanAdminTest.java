/*
 * Covers employee management by the admin: listing, searching and adding employees, then the
 * detail screen's edit, password reset, device reset and delete. Each result is checked both on
 * screen and through direct API calls. login posts to login.php with a device id and returns the
 * success flag, so the tests can confirm that an account works, is bound to a device or is gone.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.admin.karyawan.DetailKaryawanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KaryawanAdminTest extends UjiDasar {

    /**
     * Posts the credentials with a device id and the fixed device name Pixel, then reads the
     * boolean success field from the JSON answer; if the field were absent, the call would throw
     * rather than return false.
     */
    private boolean login(String username, String password, String device) throws Exception {
        return api("login.php", "username", username, "password", password,
                "device_id", device, "device_name", "Pixel").getAsJsonObject().get("success").getAsBoolean();
    }

    @Test
    public void listSearchAndAddShowsACopyableWorkingAccount() throws Exception {
        tambahKaryawan("Budi", "Kasir");
        tambahKaryawan("Sari", "Koki");
        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        View page = halaman(activity, R.id.navKaryawan, 1);
        RecyclerView list = page.findViewById(R.id.recyclerKaryawan);

        tunggu(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", teks(page, R.id.tvJumlahKaryawan));
        ((EditText) page.findViewById(R.id.etSearch)).setText("KOKI");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sari", teks(baris(list, 0), R.id.tvNama));
        ((EditText) page.findViewById(R.id.etSearch)).setText("");

        page.findViewById(R.id.btnTambah).performClick();
        View form = dialog().findViewById(R.id.etNama).getRootView();
        // Saving the empty form is stopped by the name check.
        klikDialog(R.id.btnSimpan);
        assertEquals("Nama karyawan wajib diisi.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        ((EditText) form.findViewById(R.id.etNama)).setText("Dewi Lestari");
        ((EditText) form.findViewById(R.id.etPosisi)).setText("Kasir");
        form.findViewById(R.id.btnSimpan).performClick();
        tunggu(() -> dialog().findViewById(R.id.tvUsername) != null);
        String username = teksDialog(R.id.tvUsername);
        String password = teksDialog(R.id.tvPassword);
        // For "Dewi Lestari" the username is the name in lower case with the space removed, and
        // the password has 8 characters.
        assertEquals("dewilestari", username);
        assertEquals(8, password.length());

        klikDialog(R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the username and the password on two lines.
        assertEquals("Username: dewilestari\nPassword: " + password,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tunggu(() -> list.getAdapter().getItemCount() == 3);
        // A login from a fresh device id proves that the generated account works.
        assertTrue(login(username, password, "hp-dewi"));
    }

    @Test
    public void detailEditsResetsAndDeletesTheEmployee() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        // After reset_password, Budi logs in with 12345678, and that login records Pixel as his
        // device name.
        api("reset_password.php", "id_user", String.valueOf(budi));
        assertTrue(login("budi", "12345678", "hp-budi"));
        sesi(1, "admin", "Administrator");
        AdminMainActivity admin = Robolectric.setupActivity(AdminMainActivity.class);
        RecyclerView list = halaman(admin, R.id.navKaryawan, 1).findViewById(R.id.recyclerKaryawan);
        tunggu(() -> list.getAdapter().getItemCount() == 1);

        baris(list, 0).performClick();
        Intent intent = shadowOf(admin).getNextStartedActivity();
        DetailKaryawanActivity detail = Robolectric.buildActivity(DetailKaryawanActivity.class, intent).setup().get();
        assertEquals("Pixel", ((TextView) detail.findViewById(R.id.tvDeviceName)).getText().toString());

        detail.findViewById(R.id.btnEdit).performClick();
        ((EditText) dialog().findViewById(R.id.etNama)).setText("Budi Santoso");
        klikDialog(R.id.btnUpdate);
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        assertEquals("Budi Santoso", ((TextView) detail.findViewById(R.id.tvNama)).getText().toString());
        // The new name is checked on the server as well as on screen.
        assertEquals("Budi Santoso", api("user.php").getAsJsonArray().get(0).getAsJsonObject().get("nama").getAsString());

        // The password is changed first so the reset can be observed: 12345678 works again only
        // because of the reset.
        api("ganti_password.php", "id_user", String.valueOf(budi), "password_lama", "12345678", "password_baru", "rahasia99");
        detail.findViewById(R.id.btnResetPassword).performClick();
        // The first btnReset opens a second confirmation that warns "Password akan direset!", and
        // the second tap performs the reset.
        klikDialog(R.id.btnReset);
        assertEquals("Password akan direset!", teksDialog(R.id.tvMessage));
        klikDialog(R.id.btnReset);
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        assertTrue(login("budi", "12345678", "hp-budi"));

        detail.findViewById(R.id.btnResetDevice).performClick();
        // Resetting the device also needs two confirmations; afterwards the page shows Belum
        // Terdaftar and a login from a different device id succeeds.
        klikDialog(R.id.btnReset);
        klikDialog(R.id.btnReset);
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        assertEquals("Belum Terdaftar", ((TextView) detail.findViewById(R.id.tvDeviceName)).getText().toString());
        assertTrue(login("budi", "12345678", "hp-baru"));

        detail.findViewById(R.id.btnHapus).performClick();
        // Deleting needs two confirmations as well; btnOk on the success dialog closes the detail
        // screen, the user list becomes empty and Budi can no longer log in.
        klikDialog(R.id.btnReset);
        klikDialog(R.id.btnReset);
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        klikDialog(R.id.btnOk);
        assertTrue(detail.isFinishing());
        assertEquals(0, api("user.php").getAsJsonArray().size());
        assertFalse(login("budi", "12345678", "hp-baru"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheDetailOpen() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        sesi(1, "admin", "Administrator");
        AdminMainActivity admin = Robolectric.setupActivity(AdminMainActivity.class);
        RecyclerView list = halaman(admin, R.id.navKaryawan, 1).findViewById(R.id.recyclerKaryawan);
        tunggu(() -> list.getAdapter().getItemCount() == 1);
        baris(list, 0).performClick();
        DetailKaryawanActivity detail = Robolectric.buildActivity(DetailKaryawanActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();

        // Another admin deleted Budi meanwhile: the server answers 400.
        api("user.php", "action", "delete", "id_user", String.valueOf(budi));
        detail.findViewById(R.id.btnHapus).performClick();
        klikDialog(R.id.btnReset);
        klikDialog(R.id.btnReset);
        // The wait is for any title at all, because only the message is asserted.
        tunggu(() -> !teksDialog(R.id.tvTitle).isEmpty());
        assertEquals("Karyawan gagal dihapus.", teksDialog(R.id.tvMessage));
        // A refused delete must leave the detail screen open.
        assertFalse(detail.isFinishing());
    }
}
