/*
 * Changes the logged-in user's password. Each of the three fields has an eye icon that switches it
 * between masked and plain text, and each field's state is kept in its own boolean. Saving first
 * checks the inputs in a fixed order and stops at the first error. It then sends the user id with
 * the old and new passwords. The screen closes only after the server reports success; any other
 * outcome shows a dialog.
 */
package id.melsatec.absensi.ui.admin.pengaturan;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UbahPasswordActivity extends AppCompatActivity {

    private ImageView btnBack;
    private EditText etPasswordLama, etPasswordBaru, etKonfirmasiPassword;

    private LinearLayout btnBatal, btnSimpan;

    private ImageView ivPasswordLama, ivPasswordBaru, ivKonfirmasiPassword;
    /**
     * All three flags start false, so the first tap on each icon shows that field's text.
     */
    private boolean showPasswordLama = false;
    private boolean showPasswordBaru = false;
    private boolean showKonfirmasi = false;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(true);

        sessionManager = new SessionManager(this);

        initView();

        ivPasswordLama.setOnClickListener(v ->
                togglePassword(etPasswordLama, ivPasswordLama, 1));

        ivPasswordBaru.setOnClickListener(v ->
                togglePassword(etPasswordBaru, ivPasswordBaru, 2));

        ivKonfirmasiPassword.setOnClickListener(v ->
                togglePassword(etKonfirmasiPassword, ivKonfirmasiPassword, 3));

        btnBack.setOnClickListener(v -> finish());

        btnBatal.setOnClickListener(v -> finish());

        btnSimpan.setOnClickListener(v -> simpanPassword());
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);

        etPasswordLama = findViewById(R.id.etPasswordLama);
        etPasswordBaru = findViewById(R.id.etPasswordBaru);
        etKonfirmasiPassword = findViewById(R.id.etKonfirmasiPassword);

        ivPasswordLama = findViewById(R.id.ivPasswordLama);
        ivPasswordBaru = findViewById(R.id.ivPasswordBaru);
        ivKonfirmasiPassword = findViewById(R.id.ivKonfirmasiPassword);

        btnBatal = findViewById(R.id.btnBatal);
        btnSimpan = findViewById(R.id.btnSimpan);
    }

    /**
     * type picks which flag flips: 1 is the old password, 2 the new one, 3 the confirmation. Any
     * other value flips no flag, leaves isVisible false and masks the field.
     */
    private void togglePassword(EditText etPassword,
                                ImageView imageView,
                                int type) {

        boolean isVisible = false;

        switch (type) {
            case 1:
                showPasswordLama = !showPasswordLama;
                isVisible = showPasswordLama;
                break;

            case 2:
                showPasswordBaru = !showPasswordBaru;
                isVisible = showPasswordBaru;
                break;

            case 3:
                showKonfirmasi = !showKonfirmasi;
                isVisible = showKonfirmasi;
                break;
        }

        if (isVisible) {
            // With no transformation method the text is shown as typed.
            etPassword.setTransformationMethod(null);
            imageView.setImageResource(R.drawable.ic_password_show);
        } else {
            etPassword.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            imageView.setImageResource(R.drawable.ic_password_hide);
        }

        // Puts the cursor back after the last character once the display mode has been switched.
        etPassword.setSelection(etPassword.getText().length());
    }

    /**
     * All three fields are read trimmed, so leading and trailing spaces are neither counted nor
     * sent.
     */
    private void simpanPassword() {

        String oldPassword =
                etPasswordLama.getText().toString().trim();

        String newPassword =
                etPasswordBaru.getText().toString().trim();

        String confirmPassword =
                etKonfirmasiPassword.getText().toString().trim();

        // Checks run in order and return at the first failure, so only one field shows an error at
        // a time.
        if (oldPassword.isEmpty()) {
            etPasswordLama.setError("Password lama wajib diisi");
            return;
        }

        if (newPassword.isEmpty()) {
            etPasswordBaru.setError("Password baru wajib diisi");
            return;
        }

        // Length is counted after trimming: " abcdefg " becomes "abcdefg", which has 7 characters
        // and is rejected.
        if (newPassword.length() < 8) {
            etPasswordBaru.setError("Minimal 8 karakter");
            return;
        }

        // Compared exactly, case included, with both sides already trimmed; an empty confirmation
        // fails here because the new password cannot be empty by now.
        if (!newPassword.equals(confirmPassword)) {
            etKonfirmasiPassword.setError("Konfirmasi password tidak sama");
            return;
        }

        // The old password is only checked for being non-empty here; it is sent along for the
        // server to judge.
        ApiService api = ApiClient.getClient().create(ApiService.class);

        api.gantiPassword(
                String.valueOf(sessionManager.getIdUser()),
                oldPassword,
                newPassword
        ).enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(@NonNull Call<BasicResponse> call,
                                   @NonNull Response<BasicResponse> response) {

                // Three outcomes. Success closes the screen from the dialog's callback, and a body
                // with success false shows the server's message. An HTTP error or an empty body
                // shows a generic server error.
                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().isSuccess()) {

                        DialogHelper.show(
                                UbahPasswordActivity.this,
                                DialogHelper.Type.SUCCESS,
                                "Berhasil",
                                "Password berhasil diubah.",
                                () -> finish()
                        );

                    } else {

                        DialogHelper.show(
                                UbahPasswordActivity.this,
                                DialogHelper.Type.ERROR,
                                "Gagal",
                                response.body().getMessage()
                        );

                    }

                } else {

                    DialogHelper.show(
                            UbahPasswordActivity.this,
                            DialogHelper.Type.ERROR,
                            "Server Error",
                            "Terjadi kesalahan pada server."
                    );

                }

            }

            @Override
            public void onFailure(@NonNull Call<BasicResponse> call,
                                  @NonNull Throwable t) {

                // A network failure leaves the entered passwords in place, so saving can be
                // retried.
                DialogHelper.showNetworkError(
                        UbahPasswordActivity.this,
                        t
                );

            }
        });

    }

}
