/*
 * Covers the employee history page (page 1). By default it shows the current month with summary
 * counts. btnFilter reveals a month spinner, status chips narrow the list, and btnClearFilter
 * returns to the current month with all statuses.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RiwayatKaryawanTest extends UjiDasar {

    @Test
    public void monthAndStatusFiltersWithTheMonthsSummary() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        // A check-in at the default 07:30 counts as one Hadir and one late arrival, labelled
        // "Terlambat".
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(budi));
        LocalDate hariIni = LocalDate.now();
        // Next month, with December (12) wrapping to January (1); records there stay out of the
        // default view.
        int bulanLain = hariIni.getMonthValue() % 12 + 1;
        // Days 05, 06 and 07 of that month get two Sakit records and one Alfa.
        for (String[] c : new String[][]{{"05", "Sakit"}, {"06", "Alfa"}, {"07", "Sakit"}}) {
            api("absensi.php", "action", "add", "id_user", String.valueOf(budi), "status", c[1],
                    "tanggal", String.format("%d-%02d-%s", hariIni.getYear(), bulanLain, c[0]));
        }

        sesi(budi, "karyawan", "Budi");
        KaryawanMainActivity activity = Robolectric.setupActivity(KaryawanMainActivity.class);
        View page = halaman(activity, R.id.navRiwayat, 1);
        RecyclerView list = page.findViewById(R.id.recyclerRiwayat);
        tenang();
        assertEquals("1 Hadir", teks(page, R.id.tvTotalHadir));
        assertEquals("1", teks(page, R.id.tvTelat));
        assertEquals("Terlambat", teks(baris(list, 0), R.id.tvKeterangan));

        page.findViewById(R.id.btnFilter).performClick();
        // Lets the filter panel finish appearing before the spinner is used.
        majukan(300);
        ((Spinner) page.findViewById(R.id.spBulan)).setSelection(bulanLain - 1);
        majukan(20);
        tenang();
        assertEquals("0 Hadir", teks(page, R.id.tvTotalHadir));
        assertEquals("2", teks(page, R.id.tvSakit));
        assertEquals("1", teks(page, R.id.tvAlfa));
        assertEquals(3, list.getAdapter().getItemCount());
        // Absence rows hide the check-in and check-out time block.
        assertEquals(View.GONE, baris(list, 0).findViewById(R.id.layoutWaktu).getVisibility());

        // The chip narrows the list to the single Alfa record.
        page.findViewById(R.id.chipAlfa).performClick();
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alfa", teks(baris(list, 0), R.id.tvStatus));

        // Clearing brings back the current month's one Hadir row and resets the spinner to this
        // month.
        page.findViewById(R.id.btnClearFilter).performClick();
        tenang();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hadir", teks(baris(list, 0), R.id.tvStatus));
        assertEquals(hariIni.getMonthValue() - 1, ((Spinner) page.findViewById(R.id.spBulan)).getSelectedItemPosition());
    }
}
