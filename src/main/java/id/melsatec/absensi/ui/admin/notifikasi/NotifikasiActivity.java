/*
 * Shows the logged-in user's notifications in a list, lets the user swipe a row left to delete it
 * on the server, and calls readNotifikasi for the same user without acting on the reply. onCreate
 * sets up the list, the swipe handler and the back button, then starts loadNotifikasi and
 * readNotifikasi, both asynchronous. loadNotifikasi fills listNotif and builds the adapter over
 * that same list. hapusNotifikasi reads entries from that list and removes them, so the rows and
 * the list stay matched only while both use that one instance.
 */
package id.melsatec.absensi.ui.admin.notifikasi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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

public class NotifikasiActivity extends AppCompatActivity {
    private RecyclerView recyclerNotifikasi;
    private NotifikasiAdapter adapter;
    /**
     * Holds the rows from the last successful non-empty load, and the adapter is given this same
     * list. It stays null until such a load arrives.
     */
    private List<Notifikasi> listNotif;

    private SessionManager sessionManager;

    /**
     * Shown in place of the list when the server returns no notifications.
     */
    private LinearLayout layoutEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);

        sessionManager = new SessionManager(this);

        layoutEmpty = findViewById(R.id.layoutEmpty);
        recyclerNotifikasi = findViewById(R.id.recyclerNotifikasi);
        recyclerNotifikasi.setLayoutManager(
                new LinearLayoutManager(this));

        // Drag flags are 0 and only LEFT is a swipe direction, so rows can be dismissed but not
        // reordered. onMove returning false means no move is ever applied.
        ItemTouchHelper.SimpleCallback swipeCallback =
                new ItemTouchHelper.SimpleCallback(
                        0,
                        ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            @NonNull RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            int direction) {

                        // This position is read at swipe time to pick the notification; the
                        // later network callbacks find its row again, as other rows may be gone.
                        int position = viewHolder.getAdapterPosition();

                        hapusNotifikasi(position);
                    }
                };

        // Attaching is what routes swipes on this list to the callback; until then onSwiped is
        // never called.
        new ItemTouchHelper(swipeCallback)
                .attachToRecyclerView(recyclerNotifikasi);

        // ✅ WARNA STATUS BAR
        WindowCompat.setDecorFitsSystemWindows(
                getWindow(), true);

        // Asks for dark status bar icons, suited to a light bar background.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);

        @SuppressLint("CutPasteId")
        ImageView btnBack = findViewById(
                R.id.btnBack);

        btnBack.setOnClickListener(v -> {
            finish();
        });


        // Both requests are enqueued without waiting for each other, so nothing fixes which
        // reaches the server first.
        loadNotifikasi();

        ApiService api = ApiClient.getClient().create(ApiService.class);

        // The user id is sent as a string, and both callbacks are empty, so success and failure
        // look the same on screen.
        api.readNotifikasi(String.valueOf(sessionManager.getIdUser())).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<BasicResponse> call, @NonNull Response<BasicResponse> response) {

            }

            @Override
            public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Fetches the user's notifications and switches between the empty view and the list. Only a
     * successful reply with a body changes the views. An HTTP error leaves them as the layout set
     * them, and a network failure is only logged.
     */
    private void loadNotifikasi() {
        Log.d(
                "NOTIF_ADMIN",
                "ID USER = " + sessionManager.getIdUser()
        );
        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.getNotifikasi(String.valueOf(sessionManager.getIdUser())).enqueue(new Callback<NotifikasiResponse>() {

            @Override
            public void onResponse(
                    @NonNull Call<NotifikasiResponse> call,
                    @NonNull Response<NotifikasiResponse> response) {

                Log.d("NOTIF_ADMIN", "SUCCESS = " + response.isSuccessful());

                if (response.body() != null) {
                    // Logs the count whenever a body exists, even on an unsuccessful reply;
                    // getData() must not be null here or size() throws.
                    Log.d("NOTIF_ADMIN", "TOTAL = " + response.body().getData().size());
                }

                if (response.isSuccessful() && response.body() != null) {
                    // An empty data list shows the empty layout and hides the list, and no adapter
                    // is created in this case.
                    if (response.body().getData().isEmpty()) {
                        layoutEmpty.setVisibility(View.VISIBLE);
                        recyclerNotifikasi.setVisibility(View.GONE);
                    } else {
                        layoutEmpty.setVisibility(View.GONE);
                        recyclerNotifikasi.setVisibility(View.VISIBLE);

                        listNotif = response.body().getData();

                        // The adapter is built over listNotif itself, not a copy, so removals made
                        // in hapusNotifikasi are what the adapter sees.
                        adapter = new NotifikasiAdapter(listNotif);
                        recyclerNotifikasi.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<NotifikasiResponse> call, @NonNull Throwable t) {

                Log.e("NOTIF_ADMIN", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Deletes the notification at the swiped position by its id_notifikasi. The entry is taken
     * from listNotif before the request, and each callback looks up its current index with
     * indexOf, which matches by Notifikasi's equals.
     */
    private void hapusNotifikasi(int position) {

        Notifikasi notifikasi = listNotif.get(position);

        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.hapusNotifikasi(
                String.valueOf(notifikasi.id_notifikasi)
        ).enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(
                    @NonNull Call<BasicResponse> call,
                    @NonNull Response<BasicResponse> response) {

                // Example: swipe index 3, then an earlier reply removes index 1; indexOf now gives
                // 2, so the right row is updated.
                int posisi = listNotif.indexOf(notifikasi);

                // A refused delete brings the row back, as a failed call does.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                    // Rebinding the row redraws the item that was swiped off screen back in its
                    // place.
                    adapter.notifyItemChanged(posisi);
                    return;
                }

                // Removing from the shared list before notifyItemRemoved keeps getItemCount equal
                // to the count the adapter announces.
                listNotif.remove(posisi);
                adapter.notifyItemRemoved(posisi);
            }

            @Override
            public void onFailure(
                    @NonNull Call<BasicResponse> call,
                    @NonNull Throwable t) {

                // Same lookup as in onResponse, so a network failure also restores the row at its
                // current index.
                adapter.notifyItemChanged(listNotif.indexOf(notifikasi));
            }
        });
    }
}
