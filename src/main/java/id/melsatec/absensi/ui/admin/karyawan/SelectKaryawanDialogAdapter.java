/*
 * RecyclerView adapter for a selection list that shows each Karyawan's name and position. Tapping
 * a row plays a short press animation and then hands the record to OnClick.onSelect. Like
 * KaryawanAdapter, it keeps the caller's list and sets a new click listener each time a row is
 * bound, so the callback always gets the record currently bound to that row.
 */
package id.melsatec.absensi.ui.admin.karyawan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Karyawan;

import java.util.List;

public class SelectKaryawanDialogAdapter
        extends RecyclerView.Adapter<SelectKaryawanDialogAdapter.Holder> {

    /**
     * Called once per tap, after the press animation, with the chosen record.
     */
    public interface OnClick {
        void onSelect(Karyawan karyawan);
    }

    private final List<Karyawan> list;
    private final OnClick listener;

    public SelectKaryawanDialogAdapter(List<Karyawan> list, OnClick listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_karyawan, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        // Only name and position are shown on this row; the other record fields are not bound
        // here.
        Karyawan k = list.get(position);

        holder.nama.setText(k.nama);
        holder.posisi.setText(k.posisi);

        // On a tap the row first shrinks to 96 percent over 80 ms. When that ends it snaps to
        // scale zero with no duration and calls onSelect, so the selection arrives about 80 ms
        // after the tap.
        holder.itemView.setOnClickListener(view -> {

            view.animate()
                    .scaleX(0.96f)
                    .scaleY(0.96f)
                    .setDuration(80)
                    .withEndAction(() -> {

                        view.animate()
                                .scaleX(0f)
                                .scaleY(0f)
                                .setDuration(0)
                                .start();

                        // Runs inside the end action, so the caller's handling starts only after
                        // the shrink has finished and the row has been collapsed.
                        listener.onSelect(k);

                    }).start();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static because it holds only view references and needs nothing from the adapter instance.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView nama;
        TextView posisi;

        Holder(@NonNull View v) {
            super(v);

            nama = v.findViewById(R.id.tvNama);
            posisi = v.findViewById(R.id.tvPosisi);
        }
    }
}
