/*
 * Covers the admin recap page (page 3). A date chosen in a DatePickerDialog selects its month, or
 * its Monday-to-Sunday week after btnMinggu is tapped. The page shows the employee count, the
 * average attendance and per-employee totals. The PDF button opens rekap_pdf.php for the same
 * filter in a viewer.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.admin.AdminMainActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RekapAdminTest extends UjiDasar {

    @Test
    public void monthAndWeekOfAChosenDateWithTotalsAndTheirPdf() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        int sari = tambahKaryawan("Sari", "Koki");
        // Budi gets the first two records (Hadir, Sakit) and Sari the last two (Alfa on the 4th,
        // Izin on the 20th).
        String[][] catatan = {{"2026-03-02", "Hadir"}, {"2026-03-03", "Sakit"}, {"2026-03-04", "Alfa"}, {"2026-03-20", "Izin"}};
        for (int i = 0; i < catatan.length; i++) {
            api("absensi.php", "action", "add", "id_user", String.valueOf(i < 2 ? budi : sari),
                    "tanggal", catatan[i][0], "status", catatan[i][1]);
        }

        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        View page = halaman(activity, R.id.navRekap, 3);
        RecyclerView list = page.findViewById(R.id.recyclerRekap);
        tenang();

        page.findViewById(R.id.layoutTanggalFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so 2 is March.
        picker.updateDate(2026, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tenang();
        // Moves the looper clock on so that delayed work posted by the page runs before the
        // checks.
        majukan(1300);
        assertEquals("04/03/2026", teks(page, R.id.tvTanggalFilter));
        assertEquals("2", teks(page, R.id.tvTotalKaryawan));
        // For March, one Hadir out of four records gives 25%; row 1 is Sari, with her one Izin.
        assertEquals("25%", teks(page, R.id.tvRataHadir));
        assertEquals("Izin 1", teks(baris(list, 1), R.id.tvIzin));

        // The week of 4 March 2026 runs from Monday 2 to Sunday 8: Sari's leave on the 20th drops out.
        page.findViewById(R.id.btnMinggu).performClick();
        tenang();
        majukan(1300);
        // The week keeps three records, one of them Hadir: 1/3 shows as 33%.
        assertEquals("33%", teks(page, R.id.tvRataHadir));
        assertEquals("Izin 0", teks(baris(list, 1), R.id.tvIzin));

        page.findViewById(R.id.btnDownloadPDF).performClick();
        Intent buka = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buka.getAction());
        // The URL carries filter=minggu and the chosen date in ISO form.
        assertEquals(server.getBaseUrl() + "rekap_pdf.php?filter=minggu&tanggal=2026-03-04",
                buka.getDataString());
        // Downloads the file from the server and checks that it starts with the "%PDF" header.
        try (InputStream pdf = new URL(buka.getDataString()).openStream()) {
            assertTrue(new String(pdf.readNBytes(5)).startsWith("%PDF"));
        }
    }
}
