/*
 * Covers admin notifications. Employee check-ins posted to absen_karyawan.php become unread
 * notifications for admin user 1, which AdminMainActivity shows as a badge count and
 * NotifikasiActivity lists. Opening the list marks them all read on the server, and a left swipe
 * deletes a row from both the adapter and the server. The second test checks that two quick swipes
 * each remove their own row.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.admin.notifikasi.NotifikasiActivity;

import java.time.LocalTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotifikasiAdminTest extends UjiDasar {

    /**
     * Reads admin 1's unread total straight from the server, so the check does not depend on the
     * UI.
     */
    private int belumDibaca() throws Exception {
        return api("get_unread_notifikasi.php?id_user=1").getAsJsonObject().get("total").getAsInt();
    }

    @Test
    public void checkInsReachTheBadgeAndTheListWhichMarksReadAndSwipesAway() throws Exception {
        // Budi checks in at the default 07:30. The clock is then moved to 06:55 for Sari, so the
        // two notifications get different icons.
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(tambahKaryawan("Budi", "Kasir")));
        jam = LocalTime.of(6, 55);
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(tambahKaryawan("Sari", "Koki")));

        sesi(1, "admin", "Administrator");
        ActivityController<AdminMainActivity> admin = Robolectric.buildActivity(AdminMainActivity.class).setup();
        TextView badge = admin.get().findViewById(R.id.tvBadgeNotif);
        // The badge is filled by an asynchronous request, so tunggu polls until it becomes
        // visible.
        tunggu(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        admin.get().findViewById(R.id.ivNotification).performClick();
        // The activity is built from the intent fired by the notification icon, so it receives
        // whatever that tap sends, as it would in the app.
        NotifikasiActivity notif = Robolectric.buildActivity(NotifikasiActivity.class,
                shadowOf(admin.get()).getNextStartedActivity()).setup().get();
        RecyclerView list = notif.findViewById(R.id.recyclerNotifikasi);
        tunggu(() -> list.getAdapter() != null);
        tenang();
        // Loading the list has already told the server to mark everything read.
        assertEquals(0, belumDibaca());

        // Row 0 is Sari's 06:55 check-in with the clock icon; row 1, Budi's 07:30 check-in,
        // carries the warning icon.
        View sari = baris(list, 0);
        assertEquals("Sari absen masuk pukul 06:55 (Shift Pagi)", teks(sari, R.id.tvPesan));
        assertEquals(R.drawable.ic_clock, shadowOf(((ImageView) sari.findViewById(R.id.imgIcon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_warning, shadowOf(((ImageView) baris(list, 1).findViewById(R.id.imgIcon))
                .getDrawable()).getCreatedFromResId());

        // Swiping row 0 deletes it on the server as well, leaving one notification in both places.
        geser(list, 0);
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, api("get_notifikasi.php?id_user=1").getAsJsonObject().getAsJsonArray("data").size());

        notif.finish();
        // Pausing and resuming the main screen makes it reload the badge, which hides once nothing
        // is unread.
        admin.pause().resume();
        tunggu(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void twoQuickSwipesRemoveTheirOwnRows() throws Exception {
        // Three check-ins at the default 07:30 give three rows.
        for (String nama : new String[]{"Budi", "Sari", "Tono"}) {
            api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(tambahKaryawan(nama, "Kasir")));
        }
        sesi(1, "admin", "Administrator");
        NotifikasiActivity notif = Robolectric.setupActivity(NotifikasiActivity.class);
        RecyclerView list = notif.findViewById(R.id.recyclerNotifikasi);
        tenang();

        // Rows 0 and 1 are swiped before any answer is handled. If the second swipe were resolved
        // against a list already shortened by the first, it would remove the wrong row and Budi's
        // would not be the one left.
        geser(list, 0, 1);
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        // Budi's notification was posted first and sits in row 2, so it is the one that survives.
        assertEquals("Budi absen masuk pukul 07:30 (Shift Pagi)", teks(baris(list, 0), R.id.tvPesan));
    }
}
