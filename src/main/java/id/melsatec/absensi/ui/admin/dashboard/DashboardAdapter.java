/*
 * Shows a list of Absensi records as rows with name, position, check-in time and two colored
 * badges. The adapter keeps the caller's list instance and reads it on every bind, so whoever
 * changes that list must call a notify method afterwards. Each bind fills the row from one record
 * and passes both the status text and the keterangan text through setBadge, which picks badge and
 * text colors from the text itself.
 */
package id.melsatec.absensi.ui.admin.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Absensi;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.Holder> {

    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read this exact list, so
     * edits made elsewhere only appear after a notify call.
     */
    List<Absensi> list;

    public DashboardAdapter(List<Absensi> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_absensi, parent, false);
        return new Holder(v);
    }

    /**
     * Styles a text view as a colored pill. It takes its own copy of the badge drawable, sets a
     * background color and a matching text color chosen by an exact, case-sensitive match on
     * status, and installs it as the background. A null status returns before anything changes. A
     * value outside the four cases still gets the badge with the resource's own color and keeps
     * whatever text color the recycled view already had.
     */
    private void setBadge(TextView textView, String status, Context context) {

        if (status == null) return;

        // mutate() gives this view its own drawable state, so setColor does not recolor every
        // other badge loaded from the same resource.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.badge).mutate();

        if (drawable != null) {
            switch (status) {
                case "Hadir":
                    drawable.setColor(context.getResources().getColor(R.color.bg_hadir));
                    textView.setTextColor(context.getResources().getColor(R.color.hadir));
                    break;
                case "Sakit":
                    drawable.setColor(context.getResources().getColor(R.color.bg_sakit));
                    textView.setTextColor(context.getResources().getColor(R.color.sakit));
                    break;
                case "Izin":
                    drawable.setColor(context.getResources().getColor(R.color.bg_izin));
                    textView.setTextColor(context.getResources().getColor(R.color.izin));
                    break;
                case "Alfa":
                    drawable.setColor(context.getResources().getColor(R.color.bg_alfa));
                    // Alfa uses plain white text instead of a color resource, drawn on the bg_alfa
                    // background.
                    textView.setTextColor(Color.WHITE);
                    break;
            }
            textView.setBackground(drawable);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int pos) {

        Absensi a = list.get(pos);

        h.nama.setText(a.nama);
        h.posisi.setText(a.posisi);
        // Shows "-" when there is no check-in time, for example a record with waktu_masuk null.
        h.jam.setText(a.waktu_masuk != null ? a.waktu_masuk : "-");

        // STATUS
        h.status.setText(a.status);
        setBadge(h.status, a.status, h.itemView.getContext());

        // KETERANGAN
        h.keterangan.setText(a.keterangan);
        // keterangan goes through the same status palette, so it only gets a colored badge when it
        // holds one of the four status words; a null keterangan gets no styling at all.
        setBadge(h.keterangan, a.keterangan, h.itemView.getContext());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView nama, posisi, jam, status, keterangan;

        public Holder(@NonNull View v) {
            super(v);
            nama = v.findViewById(R.id.nama);
            posisi = v.findViewById(R.id.posisi);
            jam = v.findViewById(R.id.jam);
            status = v.findViewById(R.id.status);
            keterangan = v.findViewById(R.id.keterangan);
        }
    }
}
