package id.melsatec.absensi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;

import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.stub.ServerAbsensi;
import id.melsatec.absensi.utils.SessionManager;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs the app against a fresh stand-in server on 127.0.0.1, whose clock reads today
 * at {@link #jam} (07:30 unless a test changes it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UjiDasar {

    protected ServerAbsensi server;
    protected LocalTime jam = LocalTime.of(7, 30);
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void mulaiServer() throws Exception {
        Clock clock = new Clock() {
            @Override public ZoneId getZone() { return ZoneId.systemDefault(); }
            @Override public Clock withZone(ZoneId zone) { return this; }
            @Override public Instant instant() {
                return LocalDate.now().atTime(jam).atZone(ZoneId.systemDefault()).toInstant();
            }
        };
        // On a phone the system starts the provider that the manifest declares; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "id.melsatec.absensi.firebaseinitprovider");
        server = new ServerAbsensi(0, clock);
        server.start();
        System.setProperty("absensi.api.url", server.getBaseUrl());
    }

    @After
    public void hentikanServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's Retrofit callbacks land there. */
    protected static void tunggu(BooleanSupplier kondisi) {
        long batas = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kondisi.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < batas);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, for animations and delayed posts. */
    protected static void majukan(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Row pos of a list, bound as the RecyclerView would bind it. */
    @SuppressWarnings("unchecked")
    protected static View baris(RecyclerView list, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    /** Taps a main screen's nav item and returns the view of the page it opens, page i. */
    protected static View halaman(FragmentActivity activity, int nav, int i) {
        activity.findViewById(nav).performClick();
        tunggu(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + i) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + i).requireView();
    }

    /**
     * What left swipes on rows do: ItemTouchHelper hands each row to its callback. The server
     * answers each swipe before the next; the app handles the answers after the last swipe.
     */
    protected static void geser(RecyclerView list, int... posisi) throws Exception {
        majukan(20);
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        for (int pos : posisi) {
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    ((ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i)))
                            .onSwiped(list.findViewHolderForAdapterPosition(pos), ItemTouchHelper.LEFT);
                }
            }
            tungguJaringan();
        }
    }

    /** What a pull on the list does: SwipeRefreshLayout calls its refresh listener. */
    protected static void tarikUntukSegarkan(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    protected static String teks(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the app has no request in flight and its callbacks have run. */
    protected static void tenang() {
        okhttp3.Dispatcher d = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        tunggu(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * The user leaves the screen while its requests are under way: the answers land after the
     * activity is destroyed.
     */
    protected static void tinggalkan(ActivityController<?> layar) throws InterruptedException {
        tungguJaringan();
        layar.pause().stop().destroy();
        tenang();
    }

    /** Waits until the app has no request in flight; the answers wait on the main looper. */
    protected static void tungguJaringan() throws InterruptedException {
        okhttp3.Dispatcher d = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        while (d.runningCallsCount() > 0) Thread.sleep(10);
    }

    /** Calls the stand-in directly, for a test's own setup: form fields as name, value pairs. */
    protected JsonElement api(String endpoint, String... isian) throws Exception {
        Request.Builder req = new Request.Builder().url(server.getBaseUrl() + endpoint);
        if (isian.length > 0) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < isian.length; i += 2) form.add(isian[i], isian[i + 1]);
            req.post(form.build());
        }
        try (okhttp3.Response res = http.newCall(req.build()).execute()) {
            return new Gson().fromJson(res.body().string(), JsonElement.class);
        }
    }

    /** Adds an employee through user.php and returns its id. */
    protected int tambahKaryawan(String nama, String posisi) throws Exception {
        api("user.php", "action", "add", "nama", nama, "posisi", posisi);
        for (JsonElement k : api("user.php").getAsJsonArray()) {
            if (k.getAsJsonObject().get("nama").getAsString().equals(nama)) {
                return k.getAsJsonObject().get("id_user").getAsInt();
            }
        }
        throw new AssertionError("employee not added");
    }

    protected static void sesi(int idUser, String role, String nama) {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(idUser, role, nama.toLowerCase(), nama, "", "", "Staff");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view in the newest dialog. */
    protected static String teksDialog(int id) {
        TextView v = dialog() == null ? null : dialog().findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    protected static void klikDialog(int id) {
        View v = dialog().findViewById(id);
        v.performClick();
    }
}
