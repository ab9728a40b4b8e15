/*
 * Lists employees from the server with a live name-or-position search, and lets the admin add one
 * and then see the returned login. list holds the last server result and filteredList is what the
 * adapter shows. loadData resets filteredList to all rows; filterSearch rebuilds it from matches.
 * loadData runs on view creation, on each resume, on swipe refresh and after a successful add. A
 * tapped row opens the detail screen with that Karyawan attached to the Intent.
 */
package id.melsatec.absensi.ui.admin.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.CreateUserResponse;
import id.melsatec.absensi.model.Karyawan;
import id.melsatec.absensi.ui.admin.karyawan.DetailKaryawanActivity;
import id.melsatec.absensi.ui.admin.karyawan.KaryawanAdapter;
import id.melsatec.absensi.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KaryawanFragment extends Fragment {

    RecyclerView recyclerView;
    KaryawanAdapter adapter;

    TextView tvJumlahKaryawan;

    ApiService apiService;

    /**
     * The full result of the last successful load and the source filterSearch reads from. The
     * count in tvJumlahKaryawan is its size, not the filtered size.
     */
    List<Karyawan> list = new ArrayList<>();          // dari server
    /**
     * The list the adapter was built with. It is always changed in place, followed by
     * notifyDataSetChanged.
     */
    List<Karyawan> filteredList = new ArrayList<>(); // hasil filter

    LinearLayout btnTambah;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only by swipe refresh. It decides whether a network failure in loadData shows a dialog.
     */
    private boolean isManualRefresh = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(
                R.layout.fragment_karyawan,
                container,
                false
        );

        swipeRefreshLayout =
                view.findViewById(R.id.swipeRefresh);

        // Local, because only the text watcher below reads it.
        EditText etSearch =
                view.findViewById(R.id.etSearch);

        tvJumlahKaryawan = view.findViewById(R.id.tvJumlahKaryawan);

        recyclerView =
                view.findViewById(R.id.recyclerKaryawan);

        btnTambah =
                view.findViewById(R.id.btnTambah);

        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext())
        );

        // 🔎 SEARCH REALTIME
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the already-loaded list locally, with no network request.
                filterSearch(s.toString());
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The flag is set before loadData so a network failure of this request is shown to the
            // user.
            isManualRefresh = true;
            loadData();
        });

        // Row taps are passed to openDetail with the tapped Karyawan.
        adapter = new KaryawanAdapter(
                filteredList,          // ✅ WAJIB filteredList
                this::openDetail
        );

        recyclerView.setAdapter(adapter);

        apiService =
                ApiClient.getClient()
                        .create(ApiService.class);

        // onResume also calls loadData, so the first display sends two requests. Each reply
        // rebuilds both lists the same way.
        loadData();


        btnTambah.setOnClickListener(v -> showAddDialog());

        return view;
    }

    /**
     * On success, copies the body into list, updates the count and resets filteredList to every
     * row. The current search text is not reapplied, so all rows show until the text changes
     * again.
     */
    private void loadData() {
        apiService.getKaryawan()
                .enqueue(new Callback<List<Karyawan>>() {

                    @Override
                    public void onResponse(Call<List<Karyawan>> call,
                                           Response<List<Karyawan>> response) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;
                        if (response.isSuccessful() && response.body() != null) {
                            list.clear();
                            list.addAll(response.body());
                            tvJumlahKaryawan.setText(String.valueOf(list.size()));
                            filteredList.clear();
                            filteredList.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Shown for any error reply, even for automatic loads. Network
                            // failures below show a dialog only for manual refreshes.
                            DialogHelper.show(
                                    requireContext(),
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    "Data karyawan tidak dapat dimuat."
                            );
                        }
                        // Runs after both branches, so the spinner stops on error replies too.
                        swipeRefreshLayout.setRefreshing(false);
                        isManualRefresh = false;
                    }

                    @Override
                    public void onFailure(Call<List<Karyawan>> call, Throwable t) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        Log.e("ERROR_API", "Load Karyawan", t);
                        if (isManualRefresh) {
                            isManualRefresh = false;
                            DialogHelper.showNetworkError(
                                    requireContext(),
                                    t
                            );
                        }
                    }
                });

        Log.d("LOAD_DATA", "API dipanggil");
    }

    // 🔎 HUBUNGKAN KE filteredList
    private void filterSearch(String text) {

        // Case-insensitive substring match on nama or posisi after trimming. For example, "  man "
        // becomes "man" and matches a posisi of "Manager".
        filteredList.clear();

        if (text == null || text.trim().isEmpty()) {
            // Blank or whitespace-only text shows every loaded employee.
            filteredList.addAll(list);
        } else {
            String query = text.trim().toLowerCase();
            for (Karyawan k : list) {
                if (k.nama.toLowerCase().contains(query)
                        || k.posisi.toLowerCase().contains(query)) {
                    filteredList.add(k);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void showAddDialog() {

        // Inflated with no parent because the AlertDialog supplies the window it is shown in.
        View view =
                LayoutInflater.from(getContext())
                        .inflate(
                                R.layout.dialog_karyawan,
                                null
                        );

        EditText etNama =
                view.findViewById(R.id.etNama);

        EditText etPosisi =
                view.findViewById(R.id.etPosisi);

        Button btnSimpan =
                view.findViewById(R.id.btnSimpan);

        Button btnBatal =
                view.findViewById(R.id.btnBatal);

        AlertDialog dialog =
                new AlertDialog.Builder(getContext())
                        .setView(view)
                        .create();

        btnBatal.setOnClickListener(v ->
                dialog.dismiss()
        );

        btnSimpan.setOnClickListener(v -> {

            String nama =
                    etNama.getText()
                            .toString()
                            .trim();

            String posisi =
                    etPosisi.getText()
                            .toString()
                            .trim();

            // Fields are checked in order, name first. The first empty one shows a warning and
            // returns, leaving the add dialog open for correction.
            if (nama.isEmpty()) {

                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.WARNING,
                        "Peringatan",
                        "Nama karyawan wajib diisi."
                );

                return;
            }

            if (posisi.isEmpty()) {

                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.WARNING,
                        "Peringatan",
                        "Posisi karyawan wajib diisi."
                );

                return;
            }

            // The action "add" is sent together with the trimmed name and position.
            apiService.addKaryawan(
                            "add",
                            nama,
                            posisi
                    )
                    .enqueue(new Callback<CreateUserResponse>() {

                        @Override
                        public void onResponse(
                                Call<CreateUserResponse> call,
                                Response<CreateUserResponse> response
                        ) {
                            // fragment bisa sudah dilepas sebelum callback balik
                            if (!isAdded()) return;

                            // An HTTP error, an empty body or success false all count as failure.
                            // The add dialog stays open so the entry can be retried.
                            if (!response.isSuccessful()
                                    || response.body() == null
                                    || !response.body().success) {

                                DialogHelper.show(
                                        requireContext(),
                                        DialogHelper.Type.ERROR,
                                        "Gagal",
                                        "Tidak dapat menambahkan karyawan."
                                );

                                return;
                            }

                            // Closes the form, refreshes the list, then shows the username and
                            // password returned by the server.
                            dialog.dismiss();

                            loadData();

                            showAccountDialog(
                                    response.body().username,
                                    response.body().password
                            );
                        }

                        @Override
                        public void onFailure(
                                Call<CreateUserResponse> call,
                                Throwable t
                        ) {
                            // fragment bisa sudah dilepas sebelum callback balik
                            if (!isAdded()) return;

                            // Always shown here, since adding is always started by the user.
                            DialogHelper.showNetworkError(
                                    requireContext(),
                                    t
                            );
                        }
                    });
        });

        // getWindow can be null, so the rounded background is only applied when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.bg_dialog_radius
            );
        }

        dialog.show();
    }
    /**
     * Shows the returned username and password. The copy button joins them into two lines,
     * "Username: " then "Password: ", with a newline between.
     */
    private void showAccountDialog(String username, String password){

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_account_created,null);

        TextView tvUsername = view.findViewById(R.id.tvUsername);
        TextView tvPassword = view.findViewById(R.id.tvPassword);

        tvUsername.setText(username);
        tvPassword.setText(password);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        view.findViewById(R.id.btnCopy).setOnClickListener(v -> {

            String data = "Username: "+username+"\nPassword: "+password;

            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            // The label "akun" names the clip, and the copied text is the two-line string built
            // above.
            ClipData clip = ClipData.newPlainText("akun", data);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(),"Berhasil disalin", Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());

        if(dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_radius);
        }

        dialog.show();
    }

    /**
     * Passes the tapped Karyawan under the key "karyawan" to DetailKaryawanActivity.
     */
    private void openDetail(Karyawan k) {
        Intent i =
                new Intent(
                        requireContext(),
                        DetailKaryawanActivity.class
                );

        i.putExtra("karyawan", k);

        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches each time the fragment resumes, so the list is reloaded after returning from
        // the detail screen.
        loadData();
    }

}
