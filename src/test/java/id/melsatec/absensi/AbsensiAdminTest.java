/*
 * Drives the admin attendance page against the test server: records are seeded through the API,
 * then the list is checked for date grouping, text search, date filtering and manual entry.
 * saringTanggal and pilihKaryawan open the date picker and the employee picker the same way each
 * time, so the main test only passes a date or a position. The filter persists between steps, so
 * each step clears or closes it before the next one counts rows.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.ui.admin.AdminMainActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AbsensiAdminTest extends UjiDasar {

    @Test
    public void listGroupsByDateSearchesFiltersAndAddsManually() throws Exception {
        int budi = tambahKaryawan("Budi", "Kasir");
        int sari = tambahKaryawan("Sari", "Koki");
        LocalDate hariIni = LocalDate.now();
        LocalDate kemarin = hariIni.minusDays(1);
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(budi));
        api("absensi.php", "action", "add", "id_user", String.valueOf(sari), "tanggal", kemarin.toString(), "status", "Izin");
        // Budi's second record is two days back, so there are three distinct dates: today (Budi's
        // check-in), yesterday (Sari, Izin) and two days ago (Budi, Sakit).
        api("absensi.php", "action", "add", "id_user", String.valueOf(budi), "tanggal", hariIni.minusDays(2).toString(), "status", "Sakit");

        sesi(1, "admin", "Administrator");
        AdminMainActivity activity = Robolectric.setupActivity(AdminMainActivity.class);
        View page = halaman(activity, R.id.navAbsensi, 2);
        RecyclerView list = page.findViewById(R.id.recyclerAbsensi);

        // Newest date first, each date under its own header.
        tunggu(() -> list.getAdapter().getItemCount() == 6);
        // Six items are three dates, each with one header and one record; the headers sit at
        // positions 0, 2 and 4 and share view type 0.
        for (int i = 0; i < 6; i += 2) assertEquals(0, list.getAdapter().getItemViewType(i));
        // Position 3 is the record under the second header, which is yesterday, so it must be
        // Sari.
        assertEquals("Sari", teks(baris(list, 3), R.id.tvNama));
        // Position 1 is today's only record, Budi's check-in, which the page labels Terlambat.
        assertEquals("Terlambat", teks(baris(list, 1), R.id.tvKeterangan));

        ((EditText) page.findViewById(R.id.etSearch)).setText("izin");
        // The count is asserted right after setText with no wait, and lowercase "izin" still
        // matches Sari's Izin record, leaving her date header and her row.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) page.findViewById(R.id.etSearch)).setText("");

        saringTanggal(page, kemarin);
        tunggu(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sari", teks(baris(list, 0), R.id.tvNama));
        page.findViewById(R.id.btnClearFilter).performClick();
        // Clearing the filter brings back all six items at once.
        assertEquals(6, list.getAdapter().getItemCount());

        // Closing the filter row shows every date again, though nothing changed on the server.
        majukan(300);
        saringTanggal(page, kemarin);
        tunggu(() -> list.getAdapter().getItemCount() == 1);
        // A second tap on btnFilter closes the filter row, and the list must return to six items
        // without any server change.
        page.findViewById(R.id.btnFilter).performClick();
        tenang();
        assertEquals(6, list.getAdapter().getItemCount());

        page.findViewById(R.id.btnTambahAbsen).performClick();
        // The form's root view is kept because later message dialogs replace what dialog()
        // returns, while the same form is reused for the next submits.
        View form = dialog().findViewById(R.id.tvSelectedKaryawan).getRootView();
        tenang();
        form.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Silakan pilih karyawan terlebih dahulu.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        // Budi already has today's record: the server refuses a second one.
        pilihKaryawan(form, 0);
        ((CheckBox) form.findViewById(R.id.cbSakit)).setChecked(true);
        form.findViewById(R.id.btnSimpan).performClick();
        tunggu(() -> "Gagal".equals(teksDialog(R.id.tvTitle)));
        assertEquals("Absensi Budi pada tanggal tersebut sudah ada.", teksDialog(R.id.tvMessage));
        dialog().dismiss();

        // The Sakit box is still checked from the previous attempt, so the record saved for Sari
        // is Sakit.
        pilihKaryawan(form, 1);
        form.findViewById(R.id.btnSimpan).performClick();
        tunggu(() -> "Berhasil".equals(teksDialog(R.id.tvTitle)));
        // Seven items: Sari's new record joins Budi's under today's header, and the assertion
        // expects it at position 2, after Budi's row at 1.
        tunggu(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Sakit", teks(baris(list, 2), R.id.tvStatus));
    }

    private void saringTanggal(View page, LocalDate tanggal) {
        page.findViewById(R.id.btnFilter).performClick();
        page.findViewById(R.id.etFilterTanggal).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog counts months from zero, so LocalDate's month 3 (March) is passed as 2.
        picker.updateDate(tanggal.getYear(), tanggal.getMonthValue() - 1, tanggal.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void pilihKaryawan(View form, int pos) {
        // Opens the employee list, taps the row at pos and advances 100 ms before reading the
        // form; the assertion fixes position 0 as Budi and position 1 as Sari.
        form.findViewById(R.id.layoutPilihKaryawan).performClick();
        baris(dialog().findViewById(R.id.recyclerKaryawan), pos).performClick();
        majukan(100);
        assertEquals(pos == 0 ? "Budi" : "Sari", teks(form, R.id.tvSelectedKaryawan));
    }
}
