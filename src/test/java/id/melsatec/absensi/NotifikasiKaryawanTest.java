/*
 * Covers the employee's notification list. Admin actions on Budi's account (an absence record
 * added through absensi.php and a password reset) become notifications for him. He reaches the
 * list from KaryawanMainActivity's notification icon. Opening the list marks the notifications
 * read, and a left swipe removes one row, including when two rows are swiped back to back.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;
import id.melsatec.absensi.ui.karyawan.notifikasi.NotifikasiActivityKaryawan;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotifikasiKaryawanTest extends UjiDasar {

    @Test
    public void adminActionsAreListedMarkedReadAndSwipedAway() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        // Adds a "Sakit" record for today and then resets the password, giving two notifications;
        // the newer reset is listed first.
        api("absensi.php", "action", "add", "id_user", String.valueOf(budi),
                "tanggal", LocalDate.now().toString(), "status", "Sakit");
        api("reset_password.php", "id_user", String.valueOf(budi));

        sesi(budi, "karyawan", "Budi");
        KaryawanMainActivity main = Robolectric.setupActivity(KaryawanMainActivity.class);
        main.findViewById(R.id.ivNotification).performClick();
        NotifikasiActivityKaryawan a = Robolectric.buildActivity(NotifikasiActivityKaryawan.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerNotifikasi);
        tenang();

        // There are two rows: the reset with the lock icon and the attendance entry with the
        // check-circle icon.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Password Direset", teks(baris(list, 0), R.id.tvJudul));
        assertEquals(R.drawable.ic_lock, shadowOf(((ImageView) baris(list, 0).findViewById(R.id.imgIcon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_circle, shadowOf(((ImageView) baris(list, 1).findViewById(R.id.imgIcon))
                .getDrawable()).getCreatedFromResId());
        // Opening the list marked both notifications read on the server.
        assertEquals(0, api("get_unread_notifikasi.php?id_user=" + budi).getAsJsonObject().get("total").getAsInt());

        // Swiping row 1 removes the attendance notice and keeps the reset notice.
        geser(list, 1);
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Password Direset", teks(baris(list, 0), R.id.tvJudul));
    }

    @Test
    public void twoQuickSwipesRemoveTheirOwnRows() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        // i picks both the status and the date: Sakit today, Izin yesterday, Alfa two days ago.
        String[] status = {"Sakit", "Izin", "Alfa"};
        for (int i = 0; i < 3; i++) {
            api("absensi.php", "action", "add", "id_user", String.valueOf(budi), "status", status[i],
                    "tanggal", LocalDate.now().minusDays(i).toString());
        }
        sesi(budi, "karyawan", "Budi");
        NotifikasiActivityKaryawan a = Robolectric.setupActivity(NotifikasiActivityKaryawan.class);
        RecyclerView list = a.findViewById(R.id.recyclerNotifikasi);
        tenang();

        // Sakit was added first and sits in row 2, the row not swiped, so its message must be the
        // one left.
        geser(list, 0, 1);
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(teks(baris(list, 0), R.id.tvPesan).endsWith("sebagai Sakit."));
    }
}
