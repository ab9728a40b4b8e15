/*
 * Starts in one of two modes. Without a session it waits for the form; login saves the returned
 * user, sends the push token and opens the role's screen. With a session, cekSession sends the
 * stored user id and this device's ANDROID_ID, then opens the main screen or shows the expired
 * dialog. tampilDialogLogout is the shared exit back to this screen and is used from other
 * screens.
 */
package id.melsatec.absensi.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.fcm.FcmService;
import id.melsatec.absensi.model.LoginResponse;
import id.melsatec.absensi.model.SessionResponse;
import id.melsatec.absensi.model.User;
import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Without a saved session it is the login form; with one it asks the server whether
 * this device still holds the session, then opens the role's main screen or says the session
 * ended.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate, which must run before login or cekSession.
     */
    private EditText etUsername, etPassword;
    private SessionManager sessionManager;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sessionManager = new SessionManager(this);
        // Callbacks arrive on the main thread, so the handlers touch views and dialogs directly.
        apiService = ApiClient.getClient().create(ApiService.class);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);

        findViewById(R.id.btnLogin).setOnClickListener(v -> login());

        // The form is already visible and stays usable while the check runs.
        if (sessionManager.isLogin()) {
            cekSession();
        }
    }

    /**
     * The same identifier is sent at login and in the session check. That is how the server ties a
     * session to this device.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void cekSession() {

        apiService.cekSession(String.valueOf(sessionManager.getIdUser()), getAndroidId())
                .enqueue(new Callback<SessionResponse>() {

                    @Override
                    public void onResponse(@NonNull Call<SessionResponse> call,
                                           @NonNull Response<SessionResponse> response) {

                        // A non-2xx reply or an empty body does nothing: the session is kept and
                        // the form stays on screen.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isValid()) {
                                bukaHalamanUtama();
                            } else {
                                tampilSesiBerakhir();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SessionResponse> call,
                                          @NonNull Throwable t) {
                        // The session is kept after a network failure, so the next launch checks
                        // again.
                        DialogHelper.showNetworkError(LoginActivity.this, t);
                    }
                });
    }

    /**
     * The session is dropped when the dialog is closed; this screen is then the login form.
     */
    private void tampilSesiBerakhir() {

        View view = getLayoutInflater().inflate(R.layout.dialog_session_expired, null);

        // Not cancelable, so back or an outside tap cannot close it. Only OK ends the session.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            // The session is cleared before the dialog closes. This screen then behaves as the
            // plain login form.
            sessionManager.logout();
            dialog.dismiss();
        });

        dialog.show();
    }

    private void login() {

        // The password is trimmed, so spaces at either end are not sent.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // The username is checked first, so only one warning shows at a time.
        if (username.isEmpty()) {
            DialogHelper.show(this, DialogHelper.Type.WARNING, "Peringatan",
                    "Username wajib diisi.");
            return;
        }

        if (password.isEmpty()) {
            DialogHelper.show(this, DialogHelper.Type.WARNING, "Peringatan",
                    "Password wajib diisi.");
            return;
        }

        // The device name is the manufacturer and model joined by a space.
        apiService.login(username, password, getAndroidId(), Build.MANUFACTURER + " " + Build.MODEL)
                .enqueue(new Callback<LoginResponse>() {

                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call,
                                           @NonNull Response<LoginResponse> response) {

                        // Success needs an HTTP 2xx reply, a body, and the body's success flag.
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess()) {

                            // On success the user object is used without a null check.
                            User user = response.body().getUser();

                            // The session must exist before the next two calls: simpanToken skips
                            // posting without it, and bukaHalamanUtama reads the role from it.
                            sessionManager.createLoginSession(
                                    user.getIdUser(),
                                    user.getRole(),
                                    user.getUsername(),
                                    user.getNama(),
                                    user.getEmail(),
                                    user.getNo_hp(),
                                    user.getPosisi()
                            );

                            // Sends the current token for the newly logged-in user, which covers
                            // any token that arrived while logged out.
                            FcmService.simpanTokenSaatIni(LoginActivity.this);

                            bukaHalamanUtama();

                        } else {
                            // A non-2xx reply has no parsed body and shows "Login gagal.". A 2xx
                            // reply with success false shows the server's message.
                            DialogHelper.show(LoginActivity.this, DialogHelper.Type.ERROR,
                                    "Login Gagal",
                                    response.body() != null
                                            ? response.body().getMessage()
                                            : "Login gagal.");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                        DialogHelper.showNetworkError(LoginActivity.this, t);
                    }
                });
    }

    private void bukaHalamanUtama() {

        // Any role other than "admin" opens the employee screen.
        Class<?> halaman = "admin".equals(sessionManager.getRole())
                ? AdminMainActivity.class
                : KaryawanMainActivity.class;

        startActivity(new Intent(this, halaman));
        // finish removes the login from the back stack, so back leaves the app instead of
        // returning here.
        finish();
    }

    /**
     * Asks for confirmation, then drops the session and opens the login with the back stack
     * cleared. Used by the employee's profile and the admin's settings.
     */
    public static void tampilDialogLogout(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_logout, null);

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        view.findViewById(R.id.btnBatal).setOnClickListener(v -> dialog.dismiss());

        // Used from different screens, so everything is resolved through the given activity.
        view.findViewById(R.id.btnLogoutDialog).setOnClickListener(v -> {
            dialog.dismiss();
            // The session must be cleared before the login starts; otherwise its onCreate would
            // see a session and run cekSession.
            new SessionManager(activity).logout();
            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
            // return to the screen that logged out.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });

        dialog.show();
    }
}
