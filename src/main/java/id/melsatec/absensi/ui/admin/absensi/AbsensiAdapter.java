/*
 * Renders a flat list of AbsensiItem as date header rows and attendance cards. getItemViewType
 * returns each item's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder by the same test, so one type value decides both layout and binding. Header
 * rows show tanggal reformatted by formatTanggal, and cards show name, position, times, shift and
 * a status badge, with the detail section only for Hadir. isHeader and getHeaderTitle let
 * StickyHeaderDecoration find and draw section headers from the same list.
 */
package id.melsatec.absensi.ui.admin.absensi;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Absensi;
import id.melsatec.absensi.model.AbsensiItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The list mixes header rows (TYPE_HEADER, using tanggal) and attendance rows (any other type,
 * using absensi). The list is held by reference.
 */
public class AbsensiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AbsensiItem> list;

    public AbsensiAdapter(List<AbsensiItem> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    // 🔥 FORMAT TANGGAL (yyyy-MM-dd -> hari • tanggal bulan tahun)
    private String formatTanggal(String input) {
        // Parses yyyy-MM-dd text and formats it in the Indonesian locale as weekday, bullet,
        // two-digit day, full month name and four-digit year, then uppercases the first character.
        // Any exception, such as text that does not parse, returns the input unchanged.
        try {

            SimpleDateFormat inputFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date d = inputFormat.parse(input);

            SimpleDateFormat output =
                    new SimpleDateFormat("EEEE • dd MMMM yyyy", new Locale("id", "ID"));

            String hasil = output.format(d);

            return hasil.substring(0,1).toUpperCase() + hasil.substring(1);

        } catch (Exception e) {
            return input;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any viewType other than TYPE_HEADER gets the attendance layout. The casts in
        // onBindViewHolder rely on this same split.
        if (viewType == AbsensiItem.TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_tanggal, parent, false);
            return new HeaderHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_riwayat_absensi, parent, false);
            return new AbsensiHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The item's type picks the branch here, matching the layout chosen in onCreateViewHolder,
        // so the cast below fits the holder.
        AbsensiItem item = list.get(position);

        if (item.type == AbsensiItem.TYPE_HEADER) {

            HeaderHolder h = (HeaderHolder) holder;

            h.tvTanggal.setText(formatTanggal(item.tanggal));

        } else {

            AbsensiHolder h = (AbsensiHolder) holder;
            Absensi a = item.absensi;

            h.tvNama.setText(a.nama);
            h.tvJabatan.setText(a.posisi);

            // A null time shows as "-".
            h.tvMasuk.setText(a.waktu_masuk == null ? "-" : a.waktu_masuk);

            h.tvPulang.setText(
                    a.waktu_keluar == null ? "-" : a.waktu_keluar
            );

            // A shift of 1 shows as "Shift 1"; a null shift shows "-".
            h.tvShift.setText(a.shift == null ? "-" : "Shift " + a.shift);

            // 🔥 STATUS
            String status = a.status == null ? "" : a.status.trim();

            // A null status shows as empty text and skips the colour switch below.
            h.tvStatus.setText(status);

            if (a.status != null) {
                // Matching is exact and case-sensitive, and only these four values restyle the
                // badge.
                switch (a.status) {
                    case "Hadir":
                        h.tvStatus.setBackgroundResource(R.drawable.bg_hadir);
                        h.tvStatus.setTextColor(Color.parseColor("#15803D"));
                        break;
                    case "Izin":
                        h.tvStatus.setBackgroundResource(R.drawable.bg_izin);
                        h.tvStatus.setTextColor(Color.parseColor("#F57C00"));
                        break;
                    case "Sakit":
                        h.tvStatus.setBackgroundResource(R.drawable.bg_sakit);
                        h.tvStatus.setTextColor(Color.parseColor("#E53935"));
                        break;
                    case "Alfa":
                        h.tvStatus.setBackgroundResource(R.drawable.bg_alfa);
                        h.tvStatus.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                }
            }

            // 🔥 TAMPILKAN DETAIL HANYA UNTUK HADIR
            if ("Hadir".equalsIgnoreCase(status)) {

                // Both branches set all three detail views, so a recycled holder never keeps the
                // previous row's visibility.
                h.layoutKeterangan.setVisibility(View.VISIBLE);
                h.layoutWaktu.setVisibility(View.VISIBLE);
                h.devider.setVisibility(View.VISIBLE);

                h.tvKeterangan.setText(a.keterangan);

                h.tvMasuk.setText(a.waktu_masuk == null ? "-" : a.waktu_masuk);

                h.tvPulang.setText(
                        a.waktu_keluar == null ? "-" : a.waktu_keluar
                );

            } else {

                // 🔥 SEMBUNYIKAN UNTUK NON-HADIR
                h.layoutKeterangan.setVisibility(View.GONE);
                h.layoutWaktu.setVisibility(View.GONE);
                h.devider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows and cards together.
        return list.size();
    }

    /**
     * Looks up the card's views once per inflate, so binding needs no lookups.
     */
    static class AbsensiHolder extends RecyclerView.ViewHolder {

        TextView tvNama, tvJabatan, tvMasuk, tvPulang,
                tvShift, tvStatus, tvKeterangan;

        LinearLayout layoutKeterangan, layoutWaktu;
        View devider;

        public AbsensiHolder(View itemView) {
            super(itemView);

            tvNama = itemView.findViewById(R.id.tvNama);
            tvJabatan = itemView.findViewById(R.id.tvJabatan);
            tvMasuk = itemView.findViewById(R.id.tvMasuk);
            tvPulang = itemView.findViewById(R.id.tvPulang);
            tvShift = itemView.findViewById(R.id.tvShift);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvKeterangan = itemView.findViewById(R.id.tvKeterangan);

            layoutKeterangan = itemView.findViewById(R.id.layoutKeterangan);
            layoutWaktu = itemView.findViewById(R.id.layoutWaktu);
            devider = itemView.findViewById(R.id.devider);
        }
    }

    /**
     * Holds only the date text view of a header row.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tvTanggal;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvTanggal = itemView.findViewById(R.id.tvTanggal);
        }
    }

    /**
     * Used by StickyHeaderDecoration; pos must be a valid index into the list.
     */
    public boolean isHeader(int pos) {
        return list.get(pos).type == AbsensiItem.TYPE_HEADER;
    }

    /**
     * Returns the formatted tanggal of the item at position, which the decoration passes as a
     * header row's index.
     */
    public String getHeaderTitle(int position) {
        return formatTanggal(list.get(position).tanggal);
    }
}
