/*
 * Builds its view entirely from SessionManager, with no network load. The edit dialog sends the
 * changed fields to the server, and only after the server accepts them does it write them into the
 * session and refill the page from it. The password row and logout hand off to
 * UbahPasswordActivity and the shared logout dialog.
 */
package id.melsatec.absensi.ui.karyawan.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.ui.admin.pengaturan.UbahPasswordActivity;
import id.melsatec.absensi.ui.login.LoginActivity;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The employee's profile from the session: edit profile, change password and logout.
 */
public class ProfilFragment extends Fragment {

    /**
     * Filled once per view in onCreateView and rewritten by tampilProfil.
     */
    private TextView tvNama, tvPosisi, tvUsername, tvEmail, tvNoHp;
    private SessionManager sessionManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profil, container, false);

        // Created for each view. It reads the same stored session as the rest of the app.
        sessionManager = new SessionManager(requireContext());

        tvNama = view.findViewById(R.id.tvNama);
        tvPosisi = view.findViewById(R.id.tvPosisi);
        tvUsername = view.findViewById(R.id.tvUsername);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvNoHp = view.findViewById(R.id.tvNoHp);

        // The page shows whatever the session holds at the moment the view is created.
        tampilProfil();

        view.findViewById(R.id.menuEditProfil).setOnClickListener(v -> showEditDialog());

        view.findViewById(R.id.menuGantiPassword).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), UbahPasswordActivity.class)));

        // requireActivity is needed because the shared dialog takes an Activity.
        view.findViewById(R.id.btnLogout).setOnClickListener(v ->
                LoginActivity.tampilDialogLogout(requireActivity()));

        return view;
    }

    /**
     * The values are read from the session each time, which is why this method runs again after a
     * successful update.
     */
    private void tampilProfil() {
        tvNama.setText(sessionManager.getNama());
        tvPosisi.setText(sessionManager.getPosisi());
        tvUsername.setText(sessionManager.getUsername());
        tvEmail.setText(sessionManager.getEmail());
        tvNoHp.setText(sessionManager.getNoHp());
    }

    /**
     * Name and username are required. The session, and with it this page and the dashboard
     * greeting, changes only after the server accepts the update.
     */
    private void showEditDialog() {

        // Inflated without a parent because the view becomes the dialog's content.
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_profil, null);

        EditText etNama = view.findViewById(R.id.etNama);
        EditText etUsername = view.findViewById(R.id.etUsername);
        EditText etEmail = view.findViewById(R.id.etEmail);
        EditText etNoHp = view.findViewById(R.id.etNoHp);

        // The form starts from the session values, not from the text on screen.
        etNama.setText(sessionManager.getNama());
        etUsername.setText(sessionManager.getUsername());
        etEmail.setText(sessionManager.getEmail());
        etNoHp.setText(sessionManager.getNoHp());

        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(view).create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        // Cancelling sends nothing, and the session stays as it was.
        view.findViewById(R.id.btnBatal).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.btnSimpan).setOnClickListener(v -> {

            // All four values are trimmed before they are checked and sent.
            String nama = etNama.getText().toString().trim();
            String username = etUsername.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String noHp = etNoHp.getText().toString().trim();

            // Email and phone may be empty and are still sent that way.
            if (nama.isEmpty() || username.isEmpty()) {
                DialogHelper.show(requireContext(), DialogHelper.Type.WARNING, "Peringatan",
                        "Nama dan username wajib diisi.");
                return;
            }

            // The user id is sent as a string, together with all four fields, including any that
            // did not change.
            ApiClient.getClient().create(ApiService.class)
                    .updateProfil(String.valueOf(sessionManager.getIdUser()),
                            nama, username, email, noHp)
                    .enqueue(new Callback<BasicResponse>() {

                        @Override
                        public void onResponse(@NonNull Call<BasicResponse> call,
                                               @NonNull Response<BasicResponse> response) {

                            // Success needs an HTTP 2xx reply, a body, and the body's success
                            // flag.
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().isSuccess()) {

                                // The session is written before the attached check, so it is
                                // updated even if the fragment is already gone.
                                sessionManager.updateProfil(nama, username, email, noHp);
                                // fragment bisa sudah dilepas sebelum callback balik
                                if (!isAdded()) return;
                                // Refilled from the session that was just written.
                                tampilProfil();
                                // The dialog closes only on success. Otherwise it stays open for
                                // another attempt.
                                dialog.dismiss();

                                // Calling requireContext here does not throw, because the isAdded
                                // check has passed.
                                DialogHelper.show(requireContext(), DialogHelper.Type.SUCCESS,
                                        "Berhasil", "Profil berhasil diperbarui.");

                            } else if (isAdded()) {
                                // A 2xx reply with success false shows the server's message. A
                                // non-2xx reply has no parsed body and falls back to the generic
                                // text.
                                DialogHelper.show(requireContext(), DialogHelper.Type.ERROR,
                                        "Gagal",
                                        response.body() != null
                                                ? response.body().getMessage()
                                                : "Profil gagal diperbarui.");
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<BasicResponse> call,
                                              @NonNull Throwable t) {
                            // If the fragment is detached, the failure is dropped without a
                            // message.
                            if (isAdded()) DialogHelper.showNetworkError(requireContext(), t);
                        }
                    });
        });

        dialog.show();
    }
}
