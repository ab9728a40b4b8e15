/*
 * Checks the admin main screen in three ways: bottom navigation across four pager pages and the
 * route to settings and Wi-Fi; row layout when server answers arrive while the pager is still
 * scrolling; and leaving the screen while requests are pending. Answer timing is controlled by
 * holding the monitor of the shared server object, so answers are released only when a task on the
 * main looper chooses.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.admin.fragment.AbsensiFragment;
import id.melsatec.absensi.ui.admin.fragment.DashboardFragment;
import id.melsatec.absensi.ui.admin.fragment.KaryawanFragment;
import id.melsatec.absensi.ui.admin.fragment.RekapFragment;
import id.melsatec.absensi.ui.admin.pengaturan.PengaturanActivity;
import id.melsatec.absensi.ui.admin.pengaturan.WifiActivity;

import java.time.LocalDate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdminMainTest extends UjiDasar {

    @Test
    public void bottomNavSwitchesTheFourPagesAndOpensSettingsAndWifi() {
        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);

        int[] nav = {R.id.navDashboard, R.id.navKaryawan, R.id.navAbsensi, R.id.navRekap};
        Class<?>[] halaman = {DashboardFragment.class, KaryawanFragment.class,
                AbsensiFragment.class, RekapFragment.class};
        // Walking from page 3 down to 0 makes every tap move the pager away from the page it
        // currently shows, starting and ending at the dashboard.
        for (int i = 3; i >= 0; i--) {
            activity.findViewById(nav[i]).performClick();
            tunggu(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // The fragment manager tags each pager page "f" plus its position, so this checks both
            // that the page exists and that it has the expected class.
            assertEquals(halaman[i], activity.getSupportFragmentManager()
                    .findFragmentByTag("f" + i).getClass());
        }

        activity.findViewById(R.id.ivSetting).performClick();
        // The settings icon must start PengaturanActivity; only the captured intent is checked
        // here.
        Intent pengaturan = shadowOf(activity).getNextStartedActivity();
        assertEquals(PengaturanActivity.class.getName(), pengaturan.getComponent().getClassName());

        // The captured intent is fed into a new PengaturanActivity, because Robolectric does not
        // launch started activities by itself.
        PengaturanActivity settings = Robolectric.buildActivity(PengaturanActivity.class, pengaturan).setup().get();
        settings.findViewById(R.id.menuWiFiAbsensi).performClick();
        assertEquals(WifiActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void absensiThenRekapLayOutTheirRowsWhenTheAnswersComeDuringTheScroll() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        int sari = tambahKaryawan("Sari", "Koki");
        String hariIni = LocalDate.now().toString();
        // Both records fall on today, so the Absensi list holds one date header and two rows.
        api("absensi.php", "action", "add", "id_user", String.valueOf(budi), "tanggal", hariIni, "status", "Izin");
        api("absensi.php", "action", "add", "id_user", String.valueOf(sari), "tanggal", hariIni, "status", "Sakit");
        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        tenang();

        // Rows the lists laid out themselves: a date header and two records, then two employees.
        bukaSaatServerLambat(activity, R.id.navAbsensi);
        // getChildCount counts the views the RecyclerView actually laid out, not adapter items, so
        // it fails if the data arrived but no layout pass followed during the scroll.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerAbsensi)).getChildCount());
        bukaSaatServerLambat(activity, R.id.navRekap);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerRekap)).getChildCount());
    }

    /** Taps a nav item; the server answers 50 ms later, while the pager still scrolls to the page. */
    private void bukaSaatServerLambat(AdminMainActivity activity, int nav) {
        // The dispatcher of the app's OkHttp client reports how many calls are still in flight;
        // the delayed task uses this to tell when every answer has been delivered.
        Dispatcher d = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        synchronized (server) { // the stand-in answers under this lock
            // Posted 50 ms ahead on the main looper, so it runs inside majukan(1000) while the
            // pager is animating; wait(10) releases the server monitor in 10 ms slices so the
            // answers can go through, and the loop ends once no call is running.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (server) {
                    try {
                        while (d.runningCallsCount() > 0) server.wait(10);
                    } catch (InterruptedException e) {
                        // An interruption fails the test instead of quietly leaving the loop
                        // early.
                        throw new AssertionError(e);
                    }
                }
            }, 50);
            // The tap and the 1000 ms advance both happen while the monitor is held, so no answer
            // can go out before the delayed task releases it.
            activity.findViewById(nav).performClick();
            majukan(1000);
        }
        tenang();
    }

    @Test
    public void leavingBeforeTheServerAnswersCrashesNoPage() throws Exception {
        sesi(1, "admin", "Administrator");
        // The controller is kept rather than only the activity, because tinggalkan receives it at
        // the end.
        ActivityController<AdminMainActivity> layar = Robolectric.buildActivity(AdminMainActivity.class).setup();
        // Pages are visited from 3 down to 0 so that all four fragments are created and their
        // views held, with the dashboard shown last.
        View rekap = halaman(layar.get(), R.id.navRekap, 3);
        View absensi = halaman(layar.get(), R.id.navAbsensi, 2);
        View karyawan = halaman(layar.get(), R.id.navKaryawan, 1);
        View dashboard = halaman(layar.get(), R.id.navDashboard, 0);
        tenang();

        // The dashboard's answer comes; the others fail on an unreachable server.
        tarikUntukSegarkan(dashboard.findViewById(R.id.swipeRefresh));
        // Order matters here: stopping the server before this point would make the dashboard's
        // refresh fail as well.
        tungguJaringan();
        server.stop();
        tarikUntukSegarkan(karyawan.findViewById(R.id.swipeRefresh));
        // Each of the following actions starts a request that can only fail; the new employee is
        // given both a name and a position.
        karyawan.findViewById(R.id.btnTambah).performClick();
        ((EditText) dialog().findViewById(R.id.etNama)).setText("Budi");
        ((EditText) dialog().findViewById(R.id.etPosisi)).setText("Kasir");
        klikDialog(R.id.btnSimpan);
        tarikUntukSegarkan(absensi.findViewById(R.id.swipeRefresh));
        absensi.findViewById(R.id.btnTambahAbsen).performClick();
        rekap.findViewById(R.id.btnMinggu).performClick();
        // The activity is left while those failures are still pending; the test passes only if no
        // callback throws on a page that no longer exists.
        tinggalkan(layar);
    }
}
