/*
 * Shows one employee record handed over through the launching Intent, and lets an admin edit its
 * name and position, reset its password, clear its registered device, or delete it through
 * ApiService. onCreate binds the views, builds the API service, reads the Karyawan extra and fills
 * the screen through loadData, then wires each action button to a dialog. Password reset, device
 * reset and deletion each pass through two dialogs, and only the second one starts the
 * asynchronous Retrofit call. The karyawan field is the shared state: a successful edit or device
 * reset writes back into it and refreshes the views, so the screen reflects the server change
 * without reloading the record.
 */
package id.melsatec.absensi.ui.admin.karyawan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.Karyawan;
import id.melsatec.absensi.utils.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailKaryawanActivity extends AppCompatActivity {

    private ImageView btnBack;

    private TextView tvNama, tvPosisi, tvUsername, tvEmail, tvNoHp;

    private LinearLayout btnEdit, btnResetPassword, btnResetDevice, btnHapus;

    /**
     * Record on display, set once in onCreate from the Intent extra and changed in place after a
     * successful edit or device reset so later dialogs and loadData use the new values.
     */
    private Karyawan karyawan;

    /**
     * Filled either with device_name and the formatted registration time, or with placeholders
     * when no device is registered; resetDevice writes the same placeholders directly.
     */
    private TextView tvDeviceName;
    private TextView tvDeviceRegistered;

    /**
     * Created in onCreate; every network action on this screen goes through this one instance.
     */
    private ApiService apiService;

    /**
     * Turns a server timestamp of the form yyyy-MM-dd HH:mm:ss into day, full month name, year and
     * hours:minutes. A null value or any other shape makes parse throw, and the catch hands back
     * the input unchanged, so the caller gets the raw text instead of an exception.
     */
    private String formatTanggal(String tanggal) {
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
            );

            // The id-ID locale makes MMMM produce Indonesian month names whatever language the
            // device uses.
            SimpleDateFormat outputFormat = new SimpleDateFormat(
                    "dd MMMM yyyy HH:mm",
                    new Locale("id", "ID")
            );

            // parse reads only as much of the string as the pattern needs; text that does not
            // match throws a ParseException, which lands in the catch below.
            Date date = inputFormat.parse(tanggal);

            return outputFormat.format(date);

        } catch (Exception e) {
            return tanggal;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_karyawan);

        // Keeps the content laid out below the system bars and asks for dark status-bar icons,
        // which suit a light background.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(),
                getWindow().getDecorView()
        );

        controller.setAppearanceLightStatusBars(true);

        // The view fields must be bound before loadData and the click listeners below touch them.
        initView();

        apiService = ApiClient.getClient().create(ApiService.class);

        // The extra under key "karyawan" must hold a serialized Karyawan; when it is missing,
        // loadData is skipped and the views keep their layout defaults.
        karyawan = (Karyawan) getIntent().getSerializableExtra("karyawan");

        if (karyawan != null) {
            loadData();
        }

        btnBack.setOnClickListener(v -> finish());

        btnEdit.setOnClickListener(v -> showEditDialog());

        btnResetPassword.setOnClickListener(v -> showResetPasswordDialog());

        btnResetDevice.setOnClickListener(v -> showResetDeviceDialog());

        btnHapus.setOnClickListener(v -> showDeleteDialog());
    }

    /**
     * Looks up each view once; every id here must exist in activity_detail_karyawan.
     */
    private void initView() {

        btnBack = findViewById(R.id.btnBack);

        tvNama = findViewById(R.id.tvNama);
        tvPosisi = findViewById(R.id.tvPosisi);
        tvUsername = findViewById(R.id.tvUsername);
        tvEmail = findViewById(R.id.tvEmail);
        tvNoHp = findViewById(R.id.tvNoHp);

        tvDeviceName = findViewById(R.id.tvDeviceName);
        tvDeviceRegistered = findViewById(R.id.tvDeviceRegistered);

        btnEdit = findViewById(R.id.btnEdit);
        btnResetPassword = findViewById(R.id.btnResetPassword);
        btnResetDevice = findViewById(R.id.btnResetDevice);
        btnHapus = findViewById(R.id.btnHapus);
    }

    /**
     * Copies the record's fields into the views; it is called again after a successful edit to
     * repaint from the updated record.
     */
    private void loadData() {

        tvNama.setText(karyawan.nama);
        tvPosisi.setText(karyawan.posisi);
        tvUsername.setText(karyawan.username);
        tvEmail.setText(karyawan.email);
        tvNoHp.setText(karyawan.no_hp);

        // A null or whitespace-only device_id counts as no device, so device_name and
        // device_registered_at are then ignored even if they hold values.
        if (karyawan.device_id == null || karyawan.device_id.trim().isEmpty()) {

            tvDeviceName.setText("Belum Terdaftar");
            tvDeviceRegistered.setText("-");

        } else {

            tvDeviceName.setText(karyawan.device_name);
            tvDeviceRegistered.setText(formatTanggal(karyawan.device_registered_at));
        }
    }

    /**
     * The form is prefilled from the record; the update itself is sent only when the update button
     * is pressed.
     */
    private void showEditDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_edit_karyawan, null);

        EditText etNama = view.findViewById(R.id.etNama);
        EditText etPosisi = view.findViewById(R.id.etPosisi);

        etNama.setText(karyawan.nama);
        etPosisi.setText(karyawan.posisi);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        // Sends action "update" with the user id and the trimmed fields. The dialog is dismissed
        // only on success, so an error or a network failure leaves it open with the typed values
        // for another try.
        view.findViewById(R.id.btnUpdate).setOnClickListener(v -> {

            apiService.updateKaryawan(
                    "update",
                    karyawan.id_user,
                    etNama.getText().toString().trim(),
                    etPosisi.getText().toString().trim()
            ).enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                    if (response.isSuccessful()) {

                        // The fields are read again when the response arrives and copied into the
                        // record, then loadData repaints every field from it.
                        karyawan.nama = etNama.getText().toString().trim();
                        karyawan.posisi = etPosisi.getText().toString().trim();

                        loadData();

                        dialog.dismiss();

                        DialogHelper.show(
                                DetailKaryawanActivity.this,
                                DialogHelper.Type.SUCCESS,
                                "Berhasil",
                                "Data karyawan berhasil diperbarui."
                        );

                    } else {

                        DialogHelper.show(
                                DetailKaryawanActivity.this,
                                DialogHelper.Type.ERROR,
                                "Gagal",
                                "Data karyawan gagal diperbarui."
                        );
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    DialogHelper.showNetworkError(DetailKaryawanActivity.this, t);
                }
            });
        });

        view.findViewById(R.id.btnBatal).setOnClickListener(v -> dialog.dismiss());

        // The window is null-checked before its background is set to the rounded dialog drawable.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        dialog.show();
    }

    /**
     * First step of the password reset: it only asks for confirmation and shows the fixed new
     * password, and sends no request.
     */
    private void showResetPasswordDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        tvMessage.setText("Reset password untuk " + karyawan.nama + "?");

        tvMessageSecond.setText(
                "Password baru akan menjadi:\n" +
                        "12345678"
        );

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        // The first dialog is dismissed before the confirmation opens, so only one of them is on
        // screen at a time.
        btnReset.setOnClickListener(v -> {

            dialog.dismiss();

            showConfirmResetDialog();
        });

        dialog.show();
    }

    /**
     * Second step, reusing the same layout with new texts; only this dialog's button reaches
     * resetPassword.
     */
    private void showConfirmResetDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        btnReset.setText("Reset");

        tvMessage.setText("Password akan direset!");

        tvMessageSecond.setText(
                "Pastikan informasi password baru sudah disimpan."
        );

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        // resetPassword only enqueues the call, so the dialog closes at once and the outcome
        // appears later in a separate DialogHelper dialog.
        btnReset.setOnClickListener(v -> {

            resetPassword();

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Counts as success only when the HTTP status is successful, the body is non-null and its
     * isSuccess is true; anything else shows the error dialog, and transport failures go to
     * showNetworkError. No local state changes here.
     */
    private void resetPassword() {

        apiService.resetPassword(karyawan.id_user)
                .enqueue(new Callback<BasicResponse>() {

                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().isSuccess()) {

                            DialogHelper.show(
                                    DetailKaryawanActivity.this,
                                    DialogHelper.Type.SUCCESS,
                                    "Berhasil",
                                    "Password berhasil direset.\n\n" +
                                            "Password baru: 12345678"
                            );

                        } else {

                            DialogHelper.show(
                                    DetailKaryawanActivity.this,
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    "Reset password gagal."
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        DialogHelper.showNetworkError(DetailKaryawanActivity.this, t);
                    }
                });
    }

    /**
     * First step of the device reset, built on the password-reset layout with different texts; no
     * request is sent from here.
     */
    private void showResetDeviceDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        tvMessage.setText("Reset perangkat untuk " + karyawan.nama + "?");

        tvMessageSecond.setText(
                "Perangkat yang terdaftar akan dihapus."
        );

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        btnReset.setOnClickListener(v -> {

            dialog.dismiss();

            showConfirmResetDeviceDialog();
        });

        dialog.show();
    }

    /**
     * Second step of the device reset; only its confirm button calls resetDevice.
     */
    private void showConfirmResetDeviceDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        tvMessage.setText("Perangkat akan dihapus!");

        tvMessageSecond.setText(
                "Pengguna harus login kembali menggunakan perangkat baru."
        );

        btnReset.setText("Reset");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        btnReset.setOnClickListener(v -> {

            resetDevice();

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Uses the same three-part success check as resetPassword. On success it clears the three
     * device fields in the record and shows the same placeholders loadData uses for an
     * unregistered device, so the screen and the record agree without a reload.
     */
    private void resetDevice() {

        apiService.resetDevice(karyawan.id_user)
                .enqueue(new Callback<BasicResponse>() {

                    @Override
                    public void onResponse(Call<BasicResponse> call,
                                           Response<BasicResponse> response) {

                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().isSuccess()) {

                            karyawan.device_id = null;
                            karyawan.device_name = null;
                            karyawan.device_registered_at = null;

                            tvDeviceName.setText("Belum Terdaftar");
                            tvDeviceRegistered.setText("-");

                            DialogHelper.show(
                                    DetailKaryawanActivity.this,
                                    DialogHelper.Type.SUCCESS,
                                    "Berhasil",
                                    "Perangkat berhasil direset."
                            );

                        } else {

                            DialogHelper.show(
                                    DetailKaryawanActivity.this,
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    "Reset perangkat gagal."
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        DialogHelper.showNetworkError(DetailKaryawanActivity.this, t);
                    }
                });
    }

    /**
     * First step of deletion, using dialog_delete_karyawan, whose confirm button still carries the
     * id btnReset.
     */
    private void showDeleteDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_delete_karyawan, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        tvMessage.setText("Hapus Karyawan");

        tvMessageSecond.setText(
                "yakin ingin menghapus data " +
                        karyawan.nama +
                        "?\n\n" +
                        "Data yang dihapus tidak dapat dikembalikan."
        );

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        btnReset.setOnClickListener(v -> {

            dialog.dismiss();

            showConfirmDeleteDialog();
        });

        dialog.show();
    }

    /**
     * Second step of deletion; its confirm button is relabelled and is the only path to
     * deleteKaryawan.
     */
    private void showConfirmDeleteDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_delete_karyawan, null);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvMessageSecond = view.findViewById(R.id.tvMessageSecond);
        Button btnBatal = view.findViewById(R.id.btnBatal);
        Button btnReset = view.findViewById(R.id.btnReset);

        tvMessage.setText("Konfirmasi Hapus");

        tvMessageSecond.setText(
                "Semua data karyawan akan dihapus secara permanen.\n\nLanjutkan?"
        );

        btnReset.setText("Hapus");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        btnBatal.setOnClickListener(v -> dialog.dismiss());

        btnReset.setOnClickListener(v -> {

            deleteKaryawan();

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Sends action "delete" with the user id. With a Void callback only the HTTP status decides
     * the outcome. On success finish is handed to DialogHelper.show as its follow-up action, so
     * the activity is not closed directly here.
     */
    private void deleteKaryawan() {

        apiService.deleteKaryawan("delete", karyawan.id_user)
                .enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                        // The early return keeps a failed response from also reaching the success
                        // dialog.
                        if (!response.isSuccessful()) {
                            DialogHelper.show(
                                    DetailKaryawanActivity.this,
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    "Karyawan gagal dihapus."
                            );
                            return;
                        }

                        DialogHelper.show(
                                DetailKaryawanActivity.this,
                                DialogHelper.Type.SUCCESS,
                                "Berhasil",
                                "Karyawan berhasil dihapus.",
                                () -> finish()
                        );
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        DialogHelper.showNetworkError(DetailKaryawanActivity.this, t);
                    }
                });
    }
}
