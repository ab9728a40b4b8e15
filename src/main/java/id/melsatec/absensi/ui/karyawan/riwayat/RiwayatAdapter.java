/*
 * Shows a list of attendance history rows in a RecyclerView. Each row is inflated from
 * item_riwayat and its views are looked up once in ViewHolder. onBindViewHolder then fills in the
 * date, shift and status and colours the status badge. It shows the note and the in and out times
 * only for a Hadir status. The item's date is rewritten in a long Indonesian form, and the raw
 * text is shown when it can't be parsed.
 */
package id.melsatec.absensi.ui.karyawan.riwayat;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RiwayatAdapter extends RecyclerView.Adapter<RiwayatAdapter.ViewHolder> {

    /**
     * Stored as passed in, not copied; the item count and every bind read this same list.
     */
    private List<RiwayatItem> list;

    public RiwayatAdapter(List<RiwayatItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached here (false) because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_riwayat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Position stays within 0..size-1 because getItemCount reports this list's size.
        RiwayatItem item = list.get(position);

        holder.tvTanggal.setText(formatTanggalIndonesia(item.getTanggal()));
        holder.tvShift.setText("Shift " + item.getShift());
        holder.tvStatus.setText(item.getStatus());

        // Matching here is exact-case, while the visibility check below ignores case. A missing
        // status matches no case.
        switch (String.valueOf(item.getStatus())) {
            case "Hadir":
                holder.tvStatus.setBackgroundResource(R.drawable.bg_hadir);
                holder.tvStatus.setTextColor(Color.parseColor("#15803D")); // hijau tua
                break;
            case "Sakit":
                holder.tvStatus.setBackgroundResource(R.drawable.bg_sakit);
                holder.tvStatus.setTextColor(Color.parseColor("#E53935")); // merah
                break;
            case "Izin":
                holder.tvStatus.setBackgroundResource(R.drawable.bg_izin);
                holder.tvStatus.setTextColor(Color.parseColor("#F57C00")); // oranye
                break;
            case "Alfa":
                holder.tvStatus.setBackgroundResource(R.drawable.bg_alfa);
                holder.tvStatus.setTextColor(Color.parseColor("#FFFFFF")); // putih
                break;
        }

        // ================= HADIR =================
        if ("Hadir".equalsIgnoreCase(item.getStatus())) {

            // Keterangan
            holder.layoutKeterangan.setVisibility(View.VISIBLE);
            holder.tvKeterangan.setText(item.getKeterangan());

            // Divider
            holder.devider.setVisibility(View.VISIBLE);

            // Waktu Masuk / Pulang
            holder.layoutWaktu.setVisibility(View.VISIBLE);

            // A null time is shown as a dash instead of empty text.
            holder.tvMasuk.setText(
                    item.getWaktu_masuk() == null ? "-" : item.getWaktu_masuk()
            );

            holder.tvPulang.setText(
                    item.getWaktu_keluar() == null ? "-" : item.getWaktu_keluar()
            );
        }

        // ================= BUKAN HADIR =================
        else {

            // Rows are recycled, so a holder last bound to a Hadir item would keep its detail
            // sections visible; every non-Hadir bind hides them again.
            holder.layoutKeterangan.setVisibility(View.GONE);
            holder.devider.setVisibility(View.GONE);
            holder.layoutWaktu.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's child views once at creation, so binding doesn't search the view tree each
     * time a row is reused.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTanggal, tvShift, tvMasuk, tvPulang, tvStatus, tvKeterangan;
        LinearLayout layoutKeterangan;
        View devider;
        LinearLayout layoutWaktu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTanggal = itemView.findViewById(R.id.tvTanggal);
            tvShift = itemView.findViewById(R.id.tvShift);
            tvMasuk = itemView.findViewById(R.id.tvMasuk);
            tvPulang = itemView.findViewById(R.id.tvPulang);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvKeterangan = itemView.findViewById(R.id.tvKeterangan);
            layoutKeterangan = itemView.findViewById(R.id.layoutKeterangan);
            devider = itemView.findViewById(R.id.devider);
            layoutWaktu = itemView.findViewById(R.id.layoutWaktu);
        }
    }
    /**
     * Parses the leading yyyy-MM-dd part and renders it with Indonesian names as weekday,
     * two-digit day, full month name and four-digit year. Any failure, including null or
     * unparsable input, returns the input unchanged so the row still shows something.
     */
    private String formatTanggalIndonesia(String tanggal) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = input.parse(tanggal);

            SimpleDateFormat output =
                    new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("id", "ID"));

            return output.format(date);
        } catch (Exception e) {
            return tanggal;
        }
    }
}
