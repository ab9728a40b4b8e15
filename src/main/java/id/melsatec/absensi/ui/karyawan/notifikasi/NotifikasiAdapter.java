/*
 * Binds each Notifikasi to an item_notifikasi row with its title, message, a relative time from
 * TimeUtils, a card background chosen by read state and an icon chosen by type. The list is kept
 * by reference, so whoever changes it must then call the adapter's notify methods.
 */
package id.melsatec.absensi.ui.karyawan.notifikasi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Notifikasi;
import id.melsatec.absensi.utils.TimeUtils;

import java.util.List;

public class NotifikasiAdapter extends RecyclerView.Adapter<NotifikasiAdapter.Holder> {

    /**
     * This list is not copied; NotifikasiActivityKaryawan removes items from this same instance.
     */
    private final List<Notifikasi> list;

    public NotifikasiAdapter(List<Notifikasi> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifikasi, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        Notifikasi notif = list.get(position);

        holder.tvJudul.setText(notif.judul);
        holder.tvPesan.setText(notif.pesan);

        holder.tvWaktu.setText(
                TimeUtils.getTimeAgo(notif.created_at)
        );

        // ubah warna jika belum dibaca
        if (notif.is_read == 0) {

            holder.layoutCard.setBackgroundResource(R.drawable.bg_notif_unread);

        } else {

            holder.layoutCard.setBackgroundResource(R.drawable.bg_card);

        }

        // Two known types get their own icons, and any other type falls back to the generic
        // notification icon.
        switch (notif.tipe) {

            case "absensi_manual":
                holder.imgIcon.setImageResource(R.drawable.ic_check_circle);
                break;

            case "reset_password":
                holder.imgIcon.setImageResource(R.drawable.ic_lock);
                break;

            default:
                holder.imgIcon.setImageResource(R.drawable.ic_notification);
                break;

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding a row reuses them.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView tvJudul, tvPesan, tvWaktu;
        LinearLayout layoutCard;
        ImageView imgIcon;

        Holder(View v) {
            super(v);

            imgIcon = v.findViewById(R.id.imgIcon);
            tvJudul = v.findViewById(R.id.tvJudul);
            tvPesan = v.findViewById(R.id.tvPesan);
            tvWaktu = v.findViewById(R.id.tvWaktu);
            layoutCard = v.findViewById(R.id.layoutCard);
        }
    }
}
