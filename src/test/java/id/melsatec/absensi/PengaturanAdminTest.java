/*
 * Covers the admin settings screens against the test server. UbahPasswordActivity checks its
 * fields one at a time, then asks the server to verify the old password. AdminPhoneActivity loads
 * and saves the admin's WhatsApp number through admin.php. WifiActivity fills SSID and BSSID from
 * the current WiFi connection, then saves, edits and deletes office networks, which cek_wifi.php
 * then recognises. The last test checks that AdminMainActivity asks for location and notification
 * permissions and warns only when one is refused.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.admin.pengaturan.AdminPhoneActivity;
import id.melsatec.absensi.ui.admin.pengaturan.UbahPasswordActivity;
import id.melsatec.absensi.ui.admin.pengaturan.WifiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class PengaturanAdminTest extends UjiDasar {

    private static void isi(Activity a, int id, String teks) {
        ((EditText) a.findViewById(id)).setText(teks);
    }

    /**
     * Returns the inline error the EditText shows, or null when there is none.
     */
    private static CharSequence galat(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void changePasswordChecksEachFieldAndTheOldPassword() throws Exception {
        sesi(1, "admin", "Administrator");
        UbahPasswordActivity a = Robolectric.setupActivity(UbahPasswordActivity.class);

        // Each click stops at the first invalid field, so filling the fields one by one walks
        // through every message in order.
        a.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Password lama wajib diisi", galat(a, R.id.etPasswordLama));
        isi(a, R.id.etPasswordLama, "salah123");
        a.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Password baru wajib diisi", galat(a, R.id.etPasswordBaru));
        // " abc1234 " has nine characters but is still refused as too short, so the length check
        // counts the trimmed text, which has seven.
        isi(a, R.id.etPasswordBaru, " abc1234 ");
        a.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Minimal 8 karakter", galat(a, R.id.etPasswordBaru));
        isi(a, R.id.etPasswordBaru, "rahasia99");
        isi(a, R.id.etKonfirmasiPassword, "rahasia98");
        a.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Konfirmasi password tidak sama", galat(a, R.id.etKonfirmasiPassword));

        isi(a, R.id.etKonfirmasiPassword, "rahasia99");
        // All local checks now pass, so the request reaches the server, which refuses the wrong
        // old password.
        a.findViewById(R.id.btnSimpan).performClick();
        tunggu(() -> "Gagal".equals(teksDialog(R.id.tvTitle)));
        assertEquals("Password lama salah.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        isi(a, R.id.etPasswordLama, "admin123");
        a.findViewById(R.id.btnSimpan).performClick();
        // With the right old password the change succeeds. Tapping OK finishes the screen, and the
        // new password then logs in.
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        klikDialog(R.id.btnOk);
        assertTrue(a.isFinishing());
        assertTrue(api("login.php", "username", "admin", "password", "rahasia99")
                .getAsJsonObject().get("success").getAsBoolean());
    }

    @Test
    public void adminWhatsappNumberIsLoadedAndSaved() throws Exception {
        // Seeds the number on the server first, so the screen's initial load shows up in etNoHp.
        api("admin.php", "action", "update_phone", "no_hp", "628111");
        AdminPhoneActivity a = Robolectric.setupActivity(AdminPhoneActivity.class);
        EditText etNoHp = a.findViewById(R.id.etNoHp);
        tunggu(() -> "628111".equals(etNoHp.getText().toString()));

        // A value made only of spaces counts as empty.
        etNoHp.setText("  ");
        a.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Nomor handphone wajib diisi", etNoHp.getError());

        etNoHp.setText("628222");
        a.findViewById(R.id.btnSimpan).performClick();
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        klikDialog(R.id.btnOk);
        assertTrue(a.isFinishing());
        assertEquals("628222", api("admin.php").getAsJsonObject().get("no_hp").getAsString());
    }

    @Test
    public void wifiNetworksAreAddedFromTheConnectionEditedAndDeleted() throws Exception {
        WifiActivity a = Robolectric.setupActivity(WifiActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerWifi);
        // The list loads asynchronously, and the count label confirms it came back empty.
        tunggu(() -> "0 WiFi terdaftar".equals(teks(a.getWindow().getDecorView(), R.id.tvWifiCount)));

        // Saving with empty fields is refused before any request.
        a.findViewById(R.id.btnSaveNetwork).performClick();
        assertEquals("SSID dan BSSID wajib diisi.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        // With no connection info set on the shadow WifiManager, detection reports that there is
        // no WiFi.
        a.findViewById(R.id.btnDetectNetwork).performClick();
        assertEquals("Perangkat tidak terhubung ke WiFi.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports the SSID wrapped in double quotes; the screen strips them and shows
        // "Kantor".
        shadowOf(info).setSSID("\"Kantor\"");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        a.findViewById(R.id.btnDetectNetwork).performClick();
        assertEquals("Kantor", teks(a.getWindow().getDecorView(), R.id.etNetworkSSID));
        // A successful save clears the form and raises the count to one, after which cek_wifi.php
        // accepts that BSSID.
        a.findViewById(R.id.btnSaveNetwork).performClick();
        tunggu(() -> "1 WiFi terdaftar".equals(teks(a.getWindow().getDecorView(), R.id.tvWifiCount)));
        assertEquals("", teks(a.getWindow().getDecorView(), R.id.etBSSID));
        assertTrue(api("cek_wifi.php", "bssid", "aa:bb:cc:dd:ee:01").getAsJsonObject().get("wifi_valid").getAsBoolean());

        // Editing uses a dialog opened from the row; once the server confirms, the list shows the
        // new SSID.
        baris(list, 0).findViewById(R.id.btnEdit).performClick();
        ((EditText) dialog().findViewById(R.id.etSSID)).setText("Kantor Lt 2");
        klikDialog(R.id.btnSimpan);
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        tenang();
        assertEquals("Kantor Lt 2", teks(baris(list, 0), R.id.tvSSID));

        // Deleting asks for confirmation that names the SSID, and confirming brings the count back
        // to zero.
        baris(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals("Hapus WiFi Kantor Lt 2?", teksDialog(R.id.tvMessage));
        klikDialog(R.id.btnHapus);
        tunggu(() -> "0 WiFi terdaftar".equals(teks(a.getWindow().getDecorView(), R.id.tvWifiCount)));
    }

    @Test
    public void refusedPermissionsBringOneWarning() {
        AdminMainActivity a = Robolectric.setupActivity(AdminMainActivity.class);
        // The permissions requested at start-up, in order, as recorded by the shadow activity.
        String[] diminta = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, diminta[0]);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, diminta[1]);

        // Results are fed in directly with request code 100; when both are granted, no dialog
        // appears.
        a.onRequestPermissionsResult(100, diminta,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(dialog());
        // A single refusal is enough to show the "Izin Diperlukan" warning.
        a.onRequestPermissionsResult(100, diminta,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Izin Diperlukan", teksDialog(R.id.tvTitle));
    }
}
