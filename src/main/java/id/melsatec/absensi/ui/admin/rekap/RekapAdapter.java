/*
 * Binds recap rows to the item_rekap layout. The activity owns the list, and its changes show only
 * after that owner notifies this adapter.
 */
package id.melsatec.absensi.ui.admin.rekap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Rekap;

import java.util.List;

/**
 * One row per employee with the counts of the recap period. Keeps the caller's list by reference.
 */
public class RekapAdapter extends RecyclerView.Adapter<RekapAdapter.Holder> {

    /**
     * Held by reference, not copied, so a caller that changes the list must call a notify method
     * itself.
     */
    private final List<Rekap> list;

    /**
     * The list must not be null, because getItemCount reads its size.
     */
    public RekapAdapter(List<Rekap> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rekap, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        Rekap r = list.get(position);

        // Each count is shown with its label, so hadir 20 becomes "Hadir 20"; izin, sakit and alfa
        // follow the same pattern.
        h.tvNama.setText(r.nama);
        h.tvHadir.setText("Hadir " + r.hadir);
        h.tvIzin.setText("Izin " + r.izin);
        h.tvSakit.setText("Sakit " + r.sakit);
        h.tvAlfa.setText("Alfa " + r.alfa);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the row's views once for reuse.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView tvNama, tvHadir, tvIzin, tvSakit, tvAlfa;

        Holder(@NonNull View v) {
            super(v);
            tvNama = v.findViewById(R.id.tvNama);
            tvHadir = v.findViewById(R.id.tvHadir);
            tvIzin = v.findViewById(R.id.tvIzin);
            tvSakit = v.findViewById(R.id.tvSakit);
            tvAlfa = v.findViewById(R.id.tvAlfa);
        }
    }
}
