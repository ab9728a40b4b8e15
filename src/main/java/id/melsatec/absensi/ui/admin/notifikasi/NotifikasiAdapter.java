/*
 * Binds each notification to a card showing a title, a message, a relative time, a background that
 * marks unread items, and an icon chosen from its type. It keeps the list it is given rather than
 * a copy, so the activity changes rows by editing that list and then notifying this adapter.
 */
package id.melsatec.absensi.ui.admin.notifikasi;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.model.Notifikasi;
import id.melsatec.absensi.utils.TimeUtils;

import java.util.List;

public class NotifikasiAdapter
        extends RecyclerView.Adapter<NotifikasiAdapter.Holder> {

    /**
     * The caller's own list, so getItemCount and binding always follow its current contents.
     */
    private final List<Notifikasi> list;

    public NotifikasiAdapter(List<Notifikasi> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifikasi_admin, parent, false);
        return new Holder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(
            @NonNull Holder holder,
            int position) {

        Notifikasi n = list.get(position);

        holder.tvJudul.setText(n.judul);
        holder.tvPesan.setText(n.pesan);

        holder.tvWaktu.setText(
                TimeUtils.getTimeAgo(n.created_at)
        );

        // Hidden first because holders are recycled. A row reused from a rekap item would
        // otherwise keep its visible button.
        holder.btnAction.setVisibility(View.GONE);

        // is_read 0 gets the unread background; any other value gets the plain card.
        if (n.is_read == 0) {
            holder.layoutCard.setBackgroundResource(R.drawable.bg_notif_unread);
        } else {
            holder.layoutCard.setBackgroundResource(R.drawable.bg_card);
        }

        // A switch on a String compares with equals, so a null tipe throws NullPointerException
        // here.
        switch (n.tipe) {

            case "absensi_masuk":
                holder.imgIcon.setImageResource(R.drawable.ic_clock);
                break;

            case "terlambat":
                holder.imgIcon.setImageResource(R.drawable.ic_warning);
                break;

            // Both rekap types share the history icon and show the action button with the same
            // label; no click listener is set on the button here.
            case "rekap_mingguan":
                holder.imgIcon.setImageResource(R.drawable.ic_history);

                holder.btnAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText("Lihat Rekap");

                break;

            case "rekap_bulanan":
                holder.imgIcon.setImageResource(R.drawable.ic_history);

                holder.btnAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText("Lihat Rekap");

                break;

            // Any other type gets the generic notification icon.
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
     * Looks up the card's views once per inflated item, so binding does not repeat the
     * findViewById lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        TextView tvJudul;
        TextView tvPesan;
        TextView tvWaktu;
        TextView tvAction;

        LinearLayout btnAction;
        LinearLayout layoutCard;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvJudul = itemView.findViewById(R.id.tvJudul);
            tvPesan = itemView.findViewById(R.id.tvPesan);
            tvWaktu = itemView.findViewById(R.id.tvWaktu);
            tvAction = itemView.findViewById(R.id.tvAction);
            btnAction = itemView.findViewById(R.id.btnAction);
            layoutCard = itemView.findViewById(R.id.layoutCard);
        }
    }
}
