/*
 * RecyclerView adapter that lists Karyawan records, showing name, position, username, email and
 * phone on each row, and reports the record of a tapped row to the OnItemClick given by the
 * caller. It keeps the list it is given rather than a copy, so the caller changes that list and
 * then notifies the adapter. Holder looks up a row's TextViews once when the row is inflated, and
 * onBindViewHolder fills them for each position.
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

public class KaryawanAdapter extends RecyclerView.Adapter<KaryawanAdapter.Holder> {

    /**
     * Receives the full Karyawan of the tapped row, not its position.
     */
    public interface OnItemClick {
        void onClick(Karyawan karyawan);
    }

    private final List<Karyawan> list;
    private final OnItemClick listener;

    public KaryawanAdapter(List<Karyawan> list, OnItemClick listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row is inflated with the parent only for layout parameters; attaching it is left to
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_karyawan, parent, false);

        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        Karyawan karyawan = list.get(position);

        holder.nama.setText(karyawan.nama);
        holder.posisi.setText(karyawan.posisi);
        holder.username.setText(karyawan.username);
        holder.email.setText(karyawan.email);
        holder.no_hp.setText(karyawan.no_hp);

        // The listener is set again on every bind, so a recycled row reports the record it shows
        // now rather than the one it showed before.
        holder.itemView.setOnClickListener(view -> listener.onClick(karyawan));
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the row count follows whatever the shared list holds at the
        // time.
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView nama, posisi, username, email, no_hp;

        public Holder(@NonNull View itemView) {
            super(itemView);

            nama = itemView.findViewById(R.id.tvNama);
            // The position text goes into the view with id tvJabatan.
            posisi = itemView.findViewById(R.id.tvJabatan);
            username = itemView.findViewById(R.id.tvUserName);
            email = itemView.findViewById(R.id.tvEmail);
            no_hp = itemView.findViewById(R.id.tvNoHp);
        }
    }
}
