/*
 * Checks the admin dashboard's counters and today's list. A seeded check-in and a leave record set
 * the counts, and the status buttons filter the list. A later server change must appear after a
 * poll without losing the chosen filter, and pull-to-refresh against a stopped server must show a
 * connection-error dialog.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.melsatec.absensi.ui.admin.AdminMainActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardAdminTest extends UjiDasar {

    @Test
    public void todaysCountsAndListFollowFiltersAndPolling() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        int sari = tambahKaryawan("Sari", "Koki");
        String hariIni = LocalDate.now().toString();
        // Budi checks in and Sari is recorded as Izin for today, which gives two rows, Hadir 1 and
        // Izin 1.
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(budi));
        api("absensi.php", "action", "add", "id_user", String.valueOf(sari), "tanggal", hariIni, "status", "Izin");

        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView tvHadir = activity.findViewById(R.id.tvHadir);
        TextView tvSakit = activity.findViewById(R.id.tvSakit);

        tunggu(() -> list.getAdapter().getItemCount() == 2);
        majukan(1000);
        assertEquals("1", tvHadir.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvIzin)).getText().toString());

        // The Terlambat filter keeps only Budi, whose check-in counts as late.
        activity.findViewById(R.id.FbtnTerlambat).performClick();
        tunggu(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Budi", teks(baris(list, 0), R.id.nama));
        assertEquals("Terlambat", teks(baris(list, 0), R.id.keterangan));

        activity.findViewById(R.id.FbtnIzin).performClick();
        // The check is on the name rather than the count, since after this filter the list still
        // holds exactly one row.
        tunggu(() -> "Sari".equals(teks(baris(list, 0), R.id.nama)));

        // A change on the server reaches the screen with the next poll, under the chosen filter.
        int tono = tambahKaryawan("Tono", "Satpam");
        // Tono's Sakit record is added directly on the server, with no action on the screen.
        api("absensi.php", "action", "add", "id_user", String.valueOf(tono), "tanggal", hariIni, "status", "Sakit");
        // The clock jumps 5000 ms, then each check advances a further 100 ms until the Sakit
        // counter reads 1.
        majukan(5000);
        tunggu(() -> {
            majukan(100);
            return "1".equals(tvSakit.getText().toString());
        });
        // Row 0 is still Sari: the poll updated the counts but kept the Izin filter, so Tono's
        // Sakit row stays hidden.
        assertEquals("Sari", teks(baris(list, 0), R.id.nama));
    }

    @Test
    public void pullToRefreshReportsAnUnreachableServer() throws Exception {
        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        tunggu(() -> true);
        // The server is stopped only after the first load, so only the pull-to-refresh request
        // fails.
        server.stop();

        tarikUntukSegarkan(swipe);
        tunggu(() -> dialog() != null && dialog().isShowing());
        assertEquals("Koneksi Gagal", teksDialog(R.id.tvTitle));
    }
}
