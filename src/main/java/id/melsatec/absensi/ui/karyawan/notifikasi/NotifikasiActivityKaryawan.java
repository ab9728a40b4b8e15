/*
 * Lists the session user's notifications, deletes one when its row is swiped left, and asks the
 * server on open to mark the user's notifications as read. loadNotifikasi fetches the list and
 * either shows the empty layout or passes that same list object to a new NotifikasiAdapter.
 * hapusNotifikasi deletes by id on the server and then edits the shared list, so the adapter's
 * positions stay in step with it. The result of the read request is only logged.
 */
package id.melsatec.absensi.ui.karyawan.notifikasi;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.Notifikasi;
import id.melsatec.absensi.model.NotifikasiResponse;
import id.melsatec.absensi.utils.SessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifikasiActivityKaryawan extends AppCompatActivity {

    private RecyclerView recyclerNotifikasi;
    /**
     * The same list instance the adapter holds; each change to it is followed by a notify call on
     * adapter.
     */
    private List<Notifikasi> listNotif;
    private LinearLayout layoutEmpty;
    private NotifikasiAdapter adapter;
    private SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_karyawan);
        sessionManager = new SessionManager(this);

        layoutEmpty = findViewById(R.id.layoutEmpty);
        recyclerNotifikasi = findViewById(R.id.recyclerNotifikasi);
        recyclerNotifikasi.setLayoutManager(new LinearLayoutManager(this));

        // SWIPE DELETE
        ItemTouchHelper.SimpleCallback swipeCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(RecyclerView r, RecyclerView.ViewHolder v,
                                          RecyclerView.ViewHolder t) {
                        // Reordering is turned off, so every move is refused.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder v, int direction) {

                        // The position is captured now to pick the notification; the asynchronous
                        // callbacks find its row again, as other rows may be gone by then.
                        int position = v.getAdapterPosition();
                        hapusNotifikasi(position);
                    }
                };

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerNotifikasi);

        // Content is laid out inside the system bars, and the status bar uses dark icons to suit a
        // light background.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        windowInsetsController.setAppearanceLightStatusBars(true);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        // The list load and the mark-as-read request are sent one after the other without waiting,
        // so their replies can arrive in either order.
        loadNotifikasi();
        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.readNotifikasi(String.valueOf(sessionManager.getIdUser()))
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        Log.d("READ_NOTIF", "SUCCESS");
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        Log.e("READ_NOTIF", String.valueOf(t.getMessage()));
                    }
                });
    }

    private void loadNotifikasi() {

        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.getNotifikasi("" + sessionManager.getIdUser())
                .enqueue(new Callback<NotifikasiResponse>() {
                    @Override
                    public void onResponse(Call<NotifikasiResponse> call,
                                           Response<NotifikasiResponse> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            // With an empty list the empty layout shows and the RecyclerView
                            // hides; listNotif and adapter are left unchanged, and there are no
                            // rows to swipe.
                            if (response.body().getData().isEmpty()) {

                                layoutEmpty.setVisibility(LinearLayout.VISIBLE);
                                recyclerNotifikasi.setVisibility(RecyclerView.GONE);

                            } else {

                                layoutEmpty.setVisibility(LinearLayout.GONE);
                                recyclerNotifikasi.setVisibility(RecyclerView.VISIBLE);

                                // The adapter keeps this reference, so later removals from
                                // listNotif change what the adapter shows.
                                listNotif = response.body().getData();
                                adapter = new NotifikasiAdapter(listNotif);
                                recyclerNotifikasi.setAdapter(adapter);
                            }
                        }
                    }

                    // A network failure leaves both views as they are.
                    @Override
                    public void onFailure(Call<NotifikasiResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Deletes on the server, then removes the row of that notification locally. position must be a
     * valid index into listNotif when the row is swiped.
     */
    private void hapusNotifikasi(int position) {

        // The notification object is taken before the call, so the callbacks work from the object
        // and not from an index that may have shifted.
        Notifikasi notif = listNotif.get(position);

        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.hapusNotifikasi(String.valueOf(notif.id_notifikasi))
                .enqueue(new Callback<BasicResponse>() {

                    @Override
                    public void onResponse(Call<BasicResponse> call,
                                           Response<BasicResponse> response) {

                        // indexOf finds the row's current position, since rows removed in the
                        // meantime may have moved it.
                        int posisi = listNotif.indexOf(notif);

                        // A refused delete brings the row back, as a failed call does.
                        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                            // Rebinding the swiped row brings it back into view after
                            // ItemTouchHelper slid it away.
                            adapter.notifyItemChanged(posisi);
                            return;
                        }

                        // hapus dari list lokal
                        listNotif.remove(posisi);

                        // The list is changed first, then the adapter is notified, so the
                        // adapter's count matches the list during the removal animation.
                        adapter.notifyItemRemoved(posisi);

                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {

                        // After a network failure the swiped row is rebound at its current
                        // position, which brings it back.
                        adapter.notifyItemChanged(listNotif.indexOf(notif));

                    }
                });
    }
}
