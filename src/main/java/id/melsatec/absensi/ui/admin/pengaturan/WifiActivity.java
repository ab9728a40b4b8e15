/*
 * Manages the list of allowed WiFi networks through the server. loadWifi replaces the shared list
 * and refreshes the adapter. Add, edit and delete each send one request whose reply goes through
 * hasil, which reloads the list on success. The add form lives in the activity layout. Edit and
 * delete use dialogs built by buatDialog, and those dialogs stay open until a request succeeds.
 */
package id.melsatec.absensi.ui.admin.pengaturan;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.WifiModel;
import id.melsatec.absensi.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The office WiFi networks on which employees may check in: list, add (typed or detected from the
 * current connection), edit and delete.
 */
public class WifiActivity extends AppCompatActivity {

    /**
     * Fields of the add form, which deteksiWifi fills and a successful add clears.
     */
    private EditText etNetworkSSID, etBSSID;
    private TextView tvWifiCount;

    /**
     * The adapter holds this instance; loads clear and refill it.
     */
    private final List<WifiModel> list = new ArrayList<>();
    /**
     * Inner adapter that reads the activity's list directly.
     */
    private WifiAdapter adapter;

    /**
     * Created once in onCreate and reused by every request on this screen.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_absensi);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);

        etNetworkSSID = findViewById(R.id.etNetworkSSID);
        etBSSID = findViewById(R.id.etBSSID);
        tvWifiCount = findViewById(R.id.tvWifiCount);

        RecyclerView recyclerWifi = findViewById(R.id.recyclerWifi);
        recyclerWifi.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WifiAdapter();
        recyclerWifi.setAdapter(adapter);

        // Callbacks run on the main thread, as set in ApiClient, so they update views directly.
        apiService = ApiClient.getClient().create(ApiService.class);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        findViewById(R.id.btnDetectNetwork).setOnClickListener(v -> deteksiWifi());

        findViewById(R.id.btnSaveNetwork).setOnClickListener(v -> {

            String ssid = etNetworkSSID.getText().toString().trim();
            String bssid = etBSSID.getText().toString().trim();

            // isKosong has already shown the warning when it returns true.
            if (isKosong(ssid, bssid)) return;

            // The action string "add" selects the operation. Passing a null dialog makes hasil
            // clear the form on success.
            apiService.tambahWifi("add", ssid, bssid)
                    .enqueue(hasil("WiFi berhasil ditambahkan.", null));
        });

        // The first load. Later loads happen only after a successful change.
        loadWifi();
    }

    private void loadWifi() {

        apiService.getWifi().enqueue(new Callback<List<WifiModel>>() {

            @Override
            public void onResponse(@NonNull Call<List<WifiModel>> call,
                                   @NonNull Response<List<WifiModel>> response) {

                // A failed load leaves the previous rows on screen.
                if (response.isSuccessful() && response.body() != null) {
                    list.clear();
                    list.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // For example, three networks show "3 WiFi terdaftar".
                    tvWifiCount.setText(list.size() + " WiFi terdaftar");
                } else {
                    DialogHelper.show(WifiActivity.this, DialogHelper.Type.ERROR,
                            "Gagal", "Data WiFi tidak dapat dimuat.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<WifiModel>> call, @NonNull Throwable t) {
                DialogHelper.showNetworkError(WifiActivity.this, t);
            }
        });
    }

    /**
     * Fills the add form from the phone's current WiFi connection. The SSID comes quoted from
     * WifiManager, so the quotes are dropped.
     */
    private void deteksiWifi() {

        // The application context is used to get the WiFi service.
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // A null BSSID is treated as having no WiFi connection, and the form is left unchanged.
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            DialogHelper.show(this, DialogHelper.Type.WARNING, "Peringatan",
                    "Perangkat tidak terhubung ke WiFi.");
            return;
        }

        // Every double quote is removed, so "\"Kantor\"" becomes Kantor, and quotes inside the
        // name are removed as well.
        etNetworkSSID.setText(wifiInfo.getSSID().replace("\"", ""));
        etBSSID.setText(wifiInfo.getBSSID());
    }

    private boolean isKosong(String ssid, String bssid) {

        // Both values are required. Trimming has already happened, so input that is only spaces
        // counts as empty.
        if (ssid.isEmpty() || bssid.isEmpty()) {
            DialogHelper.show(this, DialogHelper.Type.WARNING, "Peringatan",
                    "SSID dan BSSID wajib diisi.");
            return true;
        }
        return false;
    }

    /**
     * Shared answer of add, edit and delete: on success the form dialog (if any) closes, the list
     * reloads and the message shows; otherwise the server's message shows.
     */
    private Callback<BasicResponse> hasil(String pesanBerhasil, AlertDialog dialog) {

        return new Callback<BasicResponse>() {

            @Override
            public void onResponse(@NonNull Call<BasicResponse> call,
                                   @NonNull Response<BasicResponse> response) {

                // Success needs an HTTP 2xx reply, a body, and the body's own success flag.
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {

                    // With a dialog, only the dialog closes and the add form keeps its text.
                    // Without one, the add form is cleared.
                    if (dialog != null) {
                        dialog.dismiss();
                    } else {
                        etNetworkSSID.setText("");
                        etBSSID.setText("");
                    }

                    // The reload is asynchronous, so the success dialog may appear before the list
                    // updates.
                    loadWifi();

                    DialogHelper.show(WifiActivity.this, DialogHelper.Type.SUCCESS,
                            "Berhasil", pesanBerhasil);

                } else {
                    // A 2xx reply with success false shows the server's message. A non-2xx reply
                    // has no parsed body and gets the generic text.
                    DialogHelper.show(WifiActivity.this, DialogHelper.Type.ERROR, "Gagal",
                            response.body() != null
                                    ? response.body().getMessage()
                                    : "Permintaan gagal diproses.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {
                DialogHelper.showNetworkError(WifiActivity.this, t);
            }
        };
    }

    private AlertDialog buatDialog(View view) {

        // Shared by the edit and delete dialogs. Only the cancel button is wired here; each caller
        // wires its own action button.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        view.findViewById(R.id.btnBatal).setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }

    private void showEditDialog(WifiModel wifi) {

        // Inflated without a parent because the view becomes the dialog's content.
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_wifi, null);

        EditText etSSID = view.findViewById(R.id.etSSID);
        EditText etBSSIDEdit = view.findViewById(R.id.etBSSID);

        // Prefilled with the row's current values.
        etSSID.setText(wifi.ssid);
        etBSSIDEdit.setText(wifi.bssid);

        AlertDialog dialog = buatDialog(view);

        // After a warning or a failed request the dialog stays open, so the input can be corrected
        // and sent again.
        view.findViewById(R.id.btnSimpan).setOnClickListener(v -> {

            String ssid = etSSID.getText().toString().trim();
            String bssid = etBSSIDEdit.getText().toString().trim();

            if (isKosong(ssid, bssid)) return;

            // The row's id_wifi identifies which network is updated.
            apiService.editWifi("update", wifi.id_wifi, ssid, bssid)
                    .enqueue(hasil("WiFi berhasil diperbarui.", dialog));
        });

        dialog.show();
    }

    private void showDeleteDialog(WifiModel wifi) {

        View view = getLayoutInflater().inflate(R.layout.dialog_delete_wifi, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // For example, an SSID of Kantor reads "Hapus WiFi Kantor?".
        tvMessage.setText("Hapus WiFi " + wifi.ssid + "?");

        AlertDialog dialog = buatDialog(view);

        // Tapping the button sends the delete at once. The dialog closes only when hasil sees
        // success.
        view.findViewById(R.id.btnHapus).setOnClickListener(v ->
                apiService.deleteWifi("delete", wifi.id_wifi)
                        .enqueue(hasil("WiFi berhasil dihapus.", dialog)));

        dialog.show();
    }

    class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wifi, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            // Reads the activity's list, which loadWifi clears and refills before calling
            // notifyDataSetChanged.
            WifiModel wifi = list.get(position);

            holder.tvSSID.setText(wifi.ssid);
            holder.tvBSSID.setText(wifi.bssid);

            // Listeners are set again on every bind because recycled holders would otherwise keep
            // a previous row's network.
            holder.btnEdit.setOnClickListener(v -> showEditDialog(wifi));
            holder.btnDelete.setOnClickListener(v -> showDeleteDialog(wifi));
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it is 0 until the first load succeeds.
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {

            TextView tvSSID, tvBSSID;
            View btnEdit, btnDelete;

            Holder(@NonNull View v) {
                super(v);
                tvSSID = v.findViewById(R.id.tvSSID);
                tvBSSID = v.findViewById(R.id.tvBSSID);
                btnEdit = v.findViewById(R.id.btnEdit);
                btnDelete = v.findViewById(R.id.btnDelete);
            }
        }
    }
}
