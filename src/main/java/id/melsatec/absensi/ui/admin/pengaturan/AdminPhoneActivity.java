/*
 * Edits the admin's phone number. It loads the current number into a text field, sends the trimmed
 * value on save, and closes the screen only after the server reports success. onCreate creates
 * apiService before loadData and before the save listener is set, and both load and save use it.
 * Errors are shown in dialogs: an HTTP error or bad body gets a message dialog, and a network
 * failure gets the network error dialog.
 */
package id.melsatec.absensi.ui.admin.pengaturan;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.AdminModel;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.utils.DialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminPhoneActivity extends AppCompatActivity {

    private EditText etNoHp;
    private ImageView btnBack;
    private LinearLayout btnBatal;
    private LinearLayout btnSimpan;

    /**
     * One Retrofit service shared by the load request and the save request.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_phone);

        // Fits content inside the system bars and asks for dark status bar icons.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(),
                        getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(true);

        initView();

        // Created before loadData, which enqueues a request with it straight away.
        apiService = ApiClient.getClient().create(ApiService.class);

        loadData();

        btnBack.setOnClickListener(v -> finish());
        btnBatal.setOnClickListener(v -> finish());
        btnSimpan.setOnClickListener(v -> simpan());
    }

    private void initView() {
        etNoHp = findViewById(R.id.etNoHp);
        btnBack = findViewById(R.id.btnBack);
        btnBatal = findViewById(R.id.btnBatal);
        btnSimpan = findViewById(R.id.btnSimpan);
    }

    /**
     * Fills the field from the server. Any unsuccessful reply or empty body shows an error dialog
     * instead and leaves the field as the layout set it.
     */
    private void loadData() {
        apiService.getAdmin().enqueue(new Callback<AdminModel>() {
            @Override
            public void onResponse(@NonNull Call<AdminModel> call,
                                   @NonNull Response<AdminModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    etNoHp.setText(response.body().no_hp);
                } else {
                    DialogHelper.show(AdminPhoneActivity.this,
                            DialogHelper.Type.ERROR,
                            "Gagal",
                            "Data admin tidak dapat dimuat.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<AdminModel> call,
                                  @NonNull Throwable t) {
                DialogHelper.showNetworkError(AdminPhoneActivity.this, t);
            }
        });
    }

    /**
     * Checks the number and saves it. The only check is emptiness after trimming, so a field of
     * spaces counts as empty. Any other text is sent exactly as trimmed.
     */
    private void simpan() {
        String noHp = etNoHp.getText().toString().trim();

        if (noHp.isEmpty()) {
            etNoHp.setError("Nomor handphone wajib diisi");
            return;
        }

        // The action string "update_phone" is passed to the API method along with the number.
        apiService.updateAdminPhone("update_phone", noHp)
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BasicResponse> call,
                                           @NonNull Response<BasicResponse> response) {
                        // Success needs all three: HTTP success, a body, and the body's own
                        // success flag. Only then does the dialog's callback close the screen.
                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().isSuccess()) {
                            DialogHelper.show(AdminPhoneActivity.this,
                                    DialogHelper.Type.SUCCESS,
                                    "Berhasil",
                                    "Nomor admin berhasil diperbarui.",
                                    () -> finish());
                        } else {
                            DialogHelper.show(AdminPhoneActivity.this,
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    response.body() != null
                                            ? response.body().getMessage()
                                            : "Gagal memperbarui nomor admin.");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BasicResponse> call,
                                          @NonNull Throwable t) {
                        // A network failure keeps the screen and the typed number, so saving can
                        // be tried again.
                        DialogHelper.showNetworkError(AdminPhoneActivity.this, t);
                    }
                });
    }
}
