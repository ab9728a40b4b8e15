/*
 * Exercises the employee dashboard. It covers registered Wi-Fi detection, check-in followed by
 * check-out, refusal off the office network or after a recorded leave, leaving the screen with
 * failing requests, and the leave request sent to the admin's WhatsApp. Before each test,
 * karyawanMasuk registers one office network and logs in as Budi. buka then opens the dashboard
 * page, and sambungWifi simulates a network change for the page to react to.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

public class DashboardKaryawanTest extends UjiDasar {

    /**
     * Server id of the employee created before each test; activity and page are set by buka.
     */
    private int budi;
    private KaryawanMainActivity activity;
    private View page;

    @Before
    public void karyawanMasuk() throws Exception {
        budi = tambahKaryawan("Budi", "Kasir");
        // The office network is registered with a lowercase BSSID, which the uppercase BSSID in
        // the first test must still match.
        api("wifi.php", "action", "add", "ssid", "Kantor", "bssid", "aa:bb:cc:dd:ee:01");
        sesi(budi, "karyawan", "Budi");
    }

    private void buka() {
        activity = Robolectric.setupActivity(KaryawanMainActivity.class);
        page = halaman(activity, R.id.navDashboard, 0);
        tenang();
    }

    /** Connects the phone to a network and lets the system announce it, as it does on a change. */
    private void sambungWifi(String bssid) {
        // The shadow builds a WifiInfo with the chosen BSSID, the shadow WifiManager reports it as
        // the current connection, and the broadcast makes the page read it again.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        tenang();
    }

    @Test
    public void wifiCheckThenCheckInAndOutShowTheDay() {
        buka();
        // Opening the dashboard requests fine location, which Android requires before it reveals a
        // Wi-Fi BSSID, together with permission to post notifications.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("Budi", teks(page, R.id.tvNamaKaryawan));
        assertEquals("Tidak Terhubung WiFi", teks(page, R.id.tvWifiStatus));
        // An unknown BSSID counts as unregistered, while the registered one given in upper case
        // counts as registered, so the match ignores case.
        sambungWifi("aa:bb:cc:dd:ee:99");
        assertEquals("WiFi Tidak Terdaftar", teks(page, R.id.tvWifiStatus));
        sambungWifi("AA:BB:CC:DD:EE:01");
        assertEquals("WiFi Terdaftar", teks(page, R.id.tvWifiStatus));
        assertEquals("Belum Absen", teks(page, R.id.tvStatusMasuk));

        page.findViewById(R.id.btnAbsenMasuk).performClick();
        // While the check-in runs, the dialog shows a progress bar; the result appears after 2000
        // ms are advanced.
        assertNotNull(dialog().findViewById(R.id.progressBar));
        majukan(2000);
        tenang();
        assertEquals("Berhasil", teksDialog(R.id.tvJudulAbsen));
        // The page shows a 07:30 check-in marked Terlambat, the button text changes to Absen
        // Pulang, and both month counters read one.
        assertEquals("07:30", teks(page, R.id.tvJamMasuk));
        assertEquals("Terlambat", teks(page, R.id.tvStatusMasuk));
        assertEquals("Absen Pulang", teks(page, R.id.tvAbsen));
        assertEquals("1 Hari", teks(page, R.id.tvHadirBulanIni));
        assertEquals("1 Kali", teks(page, R.id.tvTerlambatBulanIni));

        // The same button now checks out, after which the day is shown as finished.
        page.findViewById(R.id.btnAbsenMasuk).performClick();
        majukan(2000);
        tenang();
        assertEquals("Selesai", teksDialog(R.id.tvJudulAbsen));
        assertEquals("Absensi Selesai", teks(page, R.id.tvAbsen));
        assertEquals("Sudah Absen", teks(page, R.id.tvStatusPulang));
    }

    @Test
    public void checkInIsRefusedOffTheOfficeWifiAndAfterARecordedLeave() throws Exception {
        buka();
        page.findViewById(R.id.btnAbsenMasuk).performClick();
        // No Wi-Fi is connected yet, so the tap is refused before any check-in.
        assertEquals("WiFi Tidak Valid", teksDialog(R.id.tvTitle));

        // With an Izin record for today, check-in is refused even on the office network, and the
        // button must be enabled again afterwards.
        api("absensi.php", "action", "add", "id_user", String.valueOf(budi),
                "tanggal", LocalDate.now().toString(), "status", "Izin");
        sambungWifi("aa:bb:cc:dd:ee:01");
        page.findViewById(R.id.btnAbsenMasuk).performClick();
        majukan(2000);
        tenang();
        assertEquals("Anda sudah absen hari ini.", teksDialog(R.id.tvMessage));
        assertTrue(page.findViewById(R.id.btnAbsenMasuk).isEnabled());
    }

    @Test
    public void leavingBeforeTheServerAnswersCrashesNoPage() throws Exception {
        ActivityController<KaryawanMainActivity> layar = Robolectric.buildActivity(KaryawanMainActivity.class).setup();
        View profil = halaman(layar.get(), R.id.navProfil, 2);
        View riwayat = halaman(layar.get(), R.id.navRiwayat, 1);
        View dashboard = halaman(layar.get(), R.id.navDashboard, 0);
        tenang();

        // The server stops only after all three pages exist, so each action below starts a request
        // that fails.
        server.stop();
        dashboard.findViewById(R.id.btnIzinWhatsapp).performClick();
        tarikUntukSegarkan(riwayat.findViewById(R.id.swipeRefresh));
        profil.findViewById(R.id.menuEditProfil).performClick();
        klikDialog(R.id.btnSimpan);
        // The test passes only if no failing callback throws after the activity has gone.
        tinggalkan(layar);
    }

    @Test
    public void leaveRequestGoesToTheAdminsWhatsapp() throws Exception {
        buka();
        View tombolIzin = page.findViewById(R.id.btnIzinWhatsapp);
        ((NestedScrollView) tombolIzin.getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        majukan(1000);
        assertTrue(tombolIzin.getGlobalVisibleRect(new Rect()));
        tombolIzin.performClick();
        tenang();
        // No admin phone number has been set yet.
        assertEquals("Nomor WhatsApp admin belum dikonfigurasi.", teksDialog(R.id.tvMessage));

        api("admin.php", "action", "update_phone", "no_hp", "628111");
        tombolIzin.performClick();
        tenang();
        Intent wa = shadowOf(activity).getNextStartedActivity();
        // The intent opens wa.me with the admin number and a message in which %0A encodes a line
        // break; only the beginning, including Budi's name, is checked.
        assertTrue(wa.getDataString().startsWith("https://wa.me/628111?text=Halo Admin,%0A%0ASaya Budi ingin"));
    }
}
