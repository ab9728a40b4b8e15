/*
 * Lists attendance records from the server, grouped under date headers, with a text search, a
 * single-date filter and a dialog to add a record. loadData fetches all records and rebuilds two
 * lists: listBackup holds the full grouped result and list holds what the adapter shows, which
 * filterData and filterTanggal rebuild from listBackup. While the fragment is resumed, a
 * main-thread handler calls loadData every five seconds unless a search is active, and a rebuild
 * happens only when the server's lastUpdate differs from lastUpdateCache. The add dialog loads
 * employees, checks the input, posts the new record and then reloads.
 */
package id.melsatec.absensi.ui.admin.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.Absensi;
import id.melsatec.absensi.model.AbsensiItem;
import id.melsatec.absensi.model.AbsensiResponse;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.Karyawan;
import id.melsatec.absensi.ui.admin.absensi.AbsensiAdapter;
import id.melsatec.absensi.ui.admin.absensi.StickyHeaderDecoration;
import id.melsatec.absensi.ui.admin.karyawan.SelectKaryawanDialogAdapter;
import id.melsatec.absensi.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbsensiFragment extends Fragment {

    /**
     * Bound to the main looper, so the polling runnable and the UI work it starts run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The lastUpdate value the lists were last built from; loadData skips the rebuild when the
     * server sends the same value. Setting it to empty forces the next response with a non-null
     * lastUpdate to rebuild.
     */
    private String lastUpdateCache = "";
    /**
     * Set only by swipe-to-refresh, so a network failure shows an error dialog for a refresh the
     * user started but stays silent during background polling.
     */
    private boolean isManualRefresh = false;
    /**
     * While true, every rebuild in loadData reapplies filterTanggal with tanggalFilter, so polling
     * does not drop the chosen date.
     */
    private boolean isFilteringTanggal = false;
    /**
     * Zero-padded yyyy-MM-dd string built by the filter date picker and compared exactly against
     * Absensi.tanggal.
     */
    private String tanggalFilter = "";
    /**
     * Opens the view with an animation from height 0 to its natural height. It measures the view
     * at the parent's exact width with unbounded height to get the height the content needs, then
     * sets the height to 0 before making it visible so it does not show at full size for a frame.
     * When the animation ends, the layout height stays at that measured pixel value.
     */
    private void expand(View view) {

        view.measure(
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED
        );

        int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);

        animator.setDuration(250);

        animator.addUpdateListener(animation -> {

            view.getLayoutParams().height =
                    (int) animation.getAnimatedValue();

            view.requestLayout();
        });

        animator.start();
    }

    /**
     * Shrinks the view from its last measured height to 0 over 200 ms. The visibility only becomes
     * GONE when the animation ends, so the view still reports VISIBLE while it is shrinking.
     */
    private void collapse(View view) {

        ValueAnimator animator =
                ValueAnimator.ofInt(view.getMeasuredHeight(), 0);

        animator.setDuration(200);

        animator.addUpdateListener(animation -> {

            view.getLayoutParams().height =
                    (int) animation.getAnimatedValue();

            view.requestLayout();
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is the state the filter button checks, so its next click opens the panel
                // again.
                view.setVisibility(View.GONE);
            }
        });

        animator.start();
    }

    private ApiService apiService;
    private RecyclerView recyclerView;
    private AbsensiAdapter adapter;
    EditText etSearch;
    LinearLayout btnFilter, layoutFilterTanggal;
    EditText etFilterTanggal;
    /**
     * Filled by loadKaryawan each time the add dialog opens; the picker reads it, so it can be
     * empty or hold the previous result if the request has not returned yet.
     */
    private final List<Karyawan> karyawanList = new ArrayList<>();
    /**
     * The employee chosen in the open add dialog; reset to null on every open so Simpan demands a
     * new choice.
     */
    private Karyawan selectedKaryawan;
    /**
     * Date sent with a new record, as yyyy-MM-dd. It is set to today when the add dialog opens and
     * when the filter date field is tapped, and replaced by the add dialog's date picker.
     */
    private String tanggalDb = "";
    /**
     * True while the search box holds non-blank text; the polling runnable skips loadData then, so
     * a rebuild cannot replace the search results.
     */
    private boolean isSearching = false;
    /**
     * The list the adapter shows; it must be changed in place, because the adapter holds this
     * instance.
     */
    private final List<AbsensiItem> list = new ArrayList<>();
    /**
     * Full grouped result of the last rebuild; the source for both filters and for clearing them.
     */
    private final List<AbsensiItem> listBackup = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Each run schedules itself again 5000 ms later, so polling continues until onPause removes
     * it. Every tick sends a request, but the response only changes the lists when lastUpdate
     * differs.
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            Log.d("ABSENSI_REFRESH","AUTO REFRESH CHECK");

            if (!isSearching) {
                loadData();
            }

            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.d("ABSENSI_REFRESH","onResume");

        // Starts the loop right away; the runnable keeps rescheduling itself from then on.
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("ABSENSI_REFRESH","onPause");

        // Removing the pending run ends the loop; without it the runnable would keep calling
        // loadData while the fragment is off screen.
        handler.removeCallbacks(refreshRunnable);
    }
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.fragment_absensi,
                container,
                false
        );

        // SEARCH
        etSearch = v.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as not searching, which matches the empty check in
                // filterData.
                isSearching = !s.toString().trim().isEmpty();
                // Every keystroke rebuilds list from listBackup, so typing never loses records.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // RECYCLER
        recyclerView = v.findViewById(R.id.recyclerAbsensi);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);

        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext())
        );

        // The adapter gets the same list instance, so every clear or addAll on list below is
        // followed by notifyDataSetChanged.
        adapter = new AbsensiAdapter(list);

        recyclerView.setAdapter(adapter);
        // The sticky headers read from the adapter and rely on the TYPE_HEADER items in list.
        recyclerView.addItemDecoration(
                new StickyHeaderDecoration(adapter)
        );

        apiService = ApiClient
                .getClient()
                .create(ApiService.class);

        // BUTTON TAMBAH
        LinearLayout btnTambahAbsen = v.findViewById(R.id.btnTambahAbsen);

        btnTambahAbsen.setOnClickListener(view -> showAddAbsensiDialog());

        btnFilter = v.findViewById(R.id.btnFilter);
        layoutFilterTanggal = v.findViewById(R.id.layoutFilterTanggal);
        etFilterTanggal = v.findViewById(R.id.etFilterTanggal);

        btnFilter.setOnClickListener(view -> {
            // GONE means the panel is closed, so this click opens it; otherwise it closes the
            // panel and drops the date filter.
            if (layoutFilterTanggal.getVisibility() == View.GONE) {

                expand(layoutFilterTanggal);

            } else {

                collapse(layoutFilterTanggal);

                etFilterTanggal.setText("");
                tanggalFilter = "";
                isFilteringTanggal = false;

                // Clearing the cache makes the reload rebuild the unfiltered list even when the
                // server data has not changed.
                lastUpdateCache = "";
                loadData();
            }
        });

        etFilterTanggal.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            // Resets tanggalDb to today; the filter itself only uses tanggalFilter.
            tanggalDb = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getContext(),
                    (datePicker, year, month, dayOfMonth) -> {
                        // The picker's month is zero-based, so 1 is added first; month 2 and day 5
                        // give the filter string "-03-05" at the end and the display string
                        // "05-03-" at the start.
                        month = month + 1;
                        String isoDate = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", dayOfMonth);
                        String displayDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", month) + "-" + year;
                        etFilterTanggal.setText(displayDate);
                        tanggalFilter = isoDate;
                        isFilteringTanggal = true;
                        // Applies the filter right away from listBackup; because
                        // isFilteringTanggal is now true, loadData reapplies it after later
                        // rebuilds.
                        filterTanggal(isoDate);
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show();
        });

        View btnClear = v.findViewById(R.id.btnClearFilter);

        // Restores the full list straight from listBackup without a server request, unlike closing
        // the panel with btnFilter, which reloads.
        btnClear.setOnClickListener(view -> {
            collapse(layoutFilterTanggal);
            etFilterTanggal.setText("");
            tanggalFilter = "";
            isFilteringTanggal = false;

            list.clear();
            list.addAll(listBackup);

            adapter.notifyDataSetChanged();
        });

        // The flag is set before the request so a failure of this refresh shows an error dialog.
        swipeRefresh.setOnRefreshListener(() -> {

            isManualRefresh = true;

            loadData();
        });

        // First load; apiService has to be created above before this call, since loadData uses it.
        loadData();

        return v;
    }
    /**
     * Fetches all records. On a changed lastUpdate it rebuilds list as a header followed by
     * records, adding a header only when tanggal differs from the previous record's, so the
     * grouping follows the order the server sends. For example the tanggal sequence A, A, B gives
     * header A, two records, header B, one record. A null lastUpdate always skips the rebuild.
     */
    private void loadData() {
        apiService.getAbsensi()
                .enqueue(new Callback<AbsensiResponse>() {
                    @Override
                    public void onResponse(Call<AbsensiResponse> call, Response<AbsensiResponse> response) {

                        // Stops the spinner and clears the manual flag for any HTTP response,
                        // error codes included.
                        swipeRefresh.setRefreshing(false);
                        isManualRefresh = false;

                        Log.d(
                                "ABSENSI_RESPONSE",
                                "Code = " + response.code()
                        );

                        // An error code or empty body leaves both lists as they were and shows no
                        // dialog.
                        if (!response.isSuccessful() || response.body() == null) {

                            return;
                        }

                        // The rebuild below runs only when the server value is non-null and
                        // differs from lastUpdateCache; otherwise this poll changes nothing.
                        AbsensiResponse result = response.body();
                        Log.d(
                                "ABSENSI_REFRESH",
                                "SERVER=" + result.lastUpdate +
                                        " CACHE=" + lastUpdateCache
                        );
                        // AUTO REFRESH CHECK
                        if (result.lastUpdate != null &&
                                !result.lastUpdate.equals(lastUpdateCache)) {

                            Log.d("ABSENSI_REFRESH", "UPDATE UI");

                            // Stored before the rebuild so later polls that return the same value
                            // are skipped.
                            lastUpdateCache = result.lastUpdate;

                            list.clear();
                            listBackup.clear();

                            String lastTanggal = "";

                            for (Absensi a : result.data) {

                                if (a.tanggal != null &&
                                        !a.tanggal.equals(lastTanggal)) {

                                    lastTanggal = a.tanggal;

                                    AbsensiItem header =
                                            new AbsensiItem(AbsensiItem.TYPE_HEADER);

                                    header.tanggal = a.tanggal;

                                    list.add(header);
                                }

                                AbsensiItem item =
                                        new AbsensiItem(AbsensiItem.TYPE_ABSENSI);

                                item.absensi = a;

                                list.add(item);
                            }

                            // listBackup receives the same item objects as list, so both lists
                            // share the items.
                            listBackup.addAll(list);
                            // With a date filter active, filterTanggal rebuilds list from the new
                            // listBackup and notifies the adapter itself; otherwise the full list
                            // is shown.
                            if (isFilteringTanggal) {
                                filterTanggal(tanggalFilter);
                            } else {
                                adapter.notifyDataSetChanged();

                                Log.d("AUTO_REFRESH", "Data berubah, refresh UI");
                            }

                        } else {

                            Log.d("ABSENSI_REFRESH", "SKIP");
                        }
                    }
                    @Override
                    public void onFailure(
                            Call<AbsensiResponse> call,
                            Throwable t
                    ) {

                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;

                        // The spinner is stopped here as well, because onResponse does not run
                        // when the request fails.
                        swipeRefresh.setRefreshing(false);

                        Log.e(
                                "ABSENSI",
                                "Load Absensi",
                                t
                        );

                        // HANYA TAMPIL DIALOG SAAT REFRESH MANUAL
                        if (isManualRefresh) {

                            // Cleared so that later polling failures stay silent.
                            isManualRefresh = false;

                            DialogHelper.showNetworkError(
                                    requireContext(),
                                    t
                            );
                        }
                    }
                });
    }

    /**
     * Builds and shows the add dialog: today as the default date, an employee picker fed by
     * karyawanList, three checkboxes of which at most one stays checked, and a Simpan button that
     * checks the input and posts through tambahAbsensi. Leaving all boxes unchecked saves the
     * record as Hadir.
     */
    private void showAddAbsensiDialog() {
        selectedKaryawan = null;

        View view = LayoutInflater.from(getContext())
                .inflate(
                        R.layout.dialog_add_absensi,
                        null
                );

        // VIEW
        TextView tvSelectedKaryawan =
                view.findViewById(R.id.tvSelectedKaryawan);

        LinearLayout layoutPilihKaryawan =
                view.findViewById(R.id.layoutPilihKaryawan);

        EditText etTanggal =
                view.findViewById(R.id.etTanggal);

        LinearLayout layoutTanggal =
                view.findViewById(R.id.layoutTanggal);

        Calendar calendar = Calendar.getInstance();
        // tanggalDb holds yyyy-MM-dd for the request while etTanggal shows dd-MM-yyyy; both come
        // from the same Calendar, so they name the same day.
        tanggalDb =
                calendar.get(Calendar.YEAR) + "-" +
                        String.format(
                                "%02d",
                                calendar.get(Calendar.MONTH) + 1
                        ) + "-" +
                        String.format(
                                "%02d",
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );
        etTanggal.setText(
                String.format(
                        "%02d",
                        calendar.get(Calendar.DAY_OF_MONTH)
                ) + "-" +
                        String.format(
                                "%02d",
                                calendar.get(Calendar.MONTH) + 1
                        ) + "-" +
                        calendar.get(Calendar.YEAR)
        );

        CheckBox cbSakit =
                view.findViewById(R.id.cbSakit);

        CheckBox cbIzin =
                view.findViewById(R.id.cbIzin);

        CheckBox cbAlfa =
                view.findViewById(R.id.cbAlfa);

        LinearLayout btnSimpan =
                view.findViewById(R.id.btnSimpan);

        LinearLayout btnBatal =
                view.findViewById(R.id.btnBatal);

        // DIALOG UTAMA
        AlertDialog dialog =
                new AlertDialog.Builder(getContext())
                        .setView(view)
                        .create();

        // This transparent background is replaced by bg_dialog_radius just before show, so the
        // later call is the one that takes effect.
        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
        }

        // LOAD KARYAWAN
        loadKaryawan();

        // PILIH KARYAWAN
        layoutPilihKaryawan.setOnClickListener(v -> {

            // karyawanList is filled by an asynchronous request, so a tap before loadKaryawan
            // returns lands here instead of opening an empty picker.
            if (karyawanList.isEmpty()) {

                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.INFO,
                        "Informasi",
                        "Belum ada data karyawan."
                );

                return;
            }

            View pilihView =
                    LayoutInflater.from(getContext()).inflate(
                            R.layout.dialog_pilih_karyawan,
                            null
                    );

            RecyclerView recyclerKaryawan =
                    pilihView.findViewById(R.id.recyclerKaryawan);

            recyclerKaryawan.setLayoutManager(
                    new LinearLayoutManager(getContext())
            );

            AlertDialog dialogKaryawan =
                    new AlertDialog.Builder(getContext())
                            .setView(pilihView)
                            .create();

            // Picking a row stores the employee, shows its name in black and closes only the
            // picker, leaving the add dialog open.
            recyclerKaryawan.setAdapter(
                    new SelectKaryawanDialogAdapter(
                            karyawanList,
                            karyawan -> {

                                selectedKaryawan = karyawan;

                                tvSelectedKaryawan.setText(
                                        karyawan.nama
                                );

                                tvSelectedKaryawan.setTextColor(
                                        getResources().getColor(
                                                android.R.color.black
                                        )
                                );

                                dialogKaryawan.dismiss();
                            }
                    )
            );

            if (dialogKaryawan.getWindow() != null) {

                dialogKaryawan.getWindow()
                        .setBackgroundDrawableResource(
                                R.drawable.bg_dialog_radius
                        );
            }

            dialogKaryawan.show();
        });

        // TANGGAL
        View.OnClickListener openDatePicker = v -> {

            // Each opening starts the picker at today, not at the date already chosen.
            Calendar now = Calendar.getInstance();

            DatePickerDialog datePickerDialog =
                    new DatePickerDialog(
                            getContext(),
                            (datePicker,
                             year,
                             month,
                             dayOfMonth) -> {

                                // Zero-based picker month, shifted before formatting.
                                month = month + 1;

                                // tanggalDb keeps yyyy-MM-dd for the request while the field shows
                                // dd-MM-yyyy.
                                tanggalDb = year + "-" +
                                        String.format("%02d", month) + "-" +
                                        String.format("%02d", dayOfMonth);

                                String displayDate =
                                        String.format("%02d", dayOfMonth) + "-" +
                                                String.format("%02d", month) + "-" +
                                                year;

                                etTanggal.setText(displayDate);
                            },
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );

            datePickerDialog.show();
        };

        // Tapping the row or the field itself opens the same picker.
        layoutTanggal.setOnClickListener(openDatePicker);
        etTanggal.setOnClickListener(openDatePicker);

        // CHECKBOX SINGLE SELECT
        cbSakit.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {

                    // Only a check clears the other two; their listeners then fire with isChecked
                    // false and do nothing, so there is no loop. Unchecking the checked box leaves
                    // none checked, which Simpan reads as Hadir.
                    if (isChecked) {

                        cbIzin.setChecked(false);
                        cbAlfa.setChecked(false);
                    }
                }
        );

        cbIzin.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {

                    if (isChecked) {

                        cbSakit.setChecked(false);
                        cbAlfa.setChecked(false);
                    }
                }
        );

        cbAlfa.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {

                    if (isChecked) {

                        cbSakit.setChecked(false);
                        cbIzin.setChecked(false);
                    }
                }
        );

        // BATAL
        btnBatal.setOnClickListener(v ->
                dialog.dismiss()
        );

        // SIMPAN
        btnSimpan.setOnClickListener(v -> {

            // VALIDASI KARYAWAN
            if (selectedKaryawan == null) {

                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.WARNING,
                        "Peringatan",
                        "Silakan pilih karyawan terlebih dahulu."
                );

                return;
            }

            // VALIDASI TANGGAL
            if (etTanggal.getText()
                    .toString()
                    .trim()
                    .isEmpty()) {

                // etTanggal starts with today's date, so this warning only shows if the field has
                // been emptied.
                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.WARNING,
                        "Peringatan",
                        "Silakan pilih tanggal."
                );

                return;
            }

            // AMBIL STATUS MANUAL
            String status = "Hadir";

            // Checked boxes are read in the order Sakit, Izin, Alfa; if none is checked the status
            // stays Hadir.
            if (cbSakit.isChecked()) {

                status = "Sakit";

            } else if (cbIzin.isChecked()) {

                status = "Izin";

            } else if (cbAlfa.isChecked()) {

                status = "Alfa";
            }

                // REQUEST API
                apiService.tambahAbsensi(
                                "add",

                                String.valueOf(
                                        selectedKaryawan.id_user
                                ),
                                tanggalDb,
                                status
                        )
                        .enqueue(
                                new Callback<BasicResponse>() {

                                    @Override
                                    public void onResponse(
                                            Call<BasicResponse> call,
                                            Response<BasicResponse> response
                                    ) {
                                        // fragment bisa sudah dilepas sebelum callback balik
                                        if (!isAdded()) return;

                                        // Success needs an HTTP success code, a body, and
                                        // isSuccess true in that body; anything else keeps the
                                        // dialog open.
                                        if (
                                                response.isSuccessful()
                                                        &&
                                                        response.body() != null
                                                        &&
                                                        response.body()
                                                                .isSuccess()
                                        ) {

                                            dialog.dismiss();

                                            // Reloads after closing the dialog; the shown list
                                            // changes only if the server reports a new lastUpdate.
                                            loadData();

                                            DialogHelper.show(
                                                    requireContext(),
                                                    DialogHelper.Type.SUCCESS,
                                                    "Berhasil",
                                                    "Data absensi berhasil disimpan."
                                            );

                                        } else {

                                            // Shows the server's message when there is a body,
                                            // otherwise a fixed text.
                                            DialogHelper.show(
                                                    requireContext(),
                                                    DialogHelper.Type.ERROR,
                                                    "Gagal",
                                                    response.body() != null
                                                            ?
                                                            response.body()
                                                                    .getMessage()
                                                            :
                                                            "Gagal menyimpan data absensi."
                                            );
                                        }
                                    }

                                    @Override
                                    public void onFailure(
                                            Call<BasicResponse> call,
                                            Throwable t
                                    ) {
                                        // fragment bisa sudah dilepas sebelum callback balik
                                        if (!isAdded()) return;

                                        DialogHelper.showNetworkError(
                                                requireContext(),
                                                t
                                        );
                                    }
                                }
                        );
            });

        // BACKGROUND DIALOG
        if (dialog.getWindow() != null) {

            // Replaces the transparent background set earlier, just before the dialog is shown.
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.bg_dialog_radius
            );
        }

        dialog.show();
    }

    /**
     * Replaces karyawanList with the server's employees; it runs each time the add dialog opens.
     * On an error code or a failed request the previous contents stay, and a dialog reports the
     * problem.
     */
    private void loadKaryawan() {

        apiService.getKaryawan()
                .enqueue(new Callback<List<Karyawan>>() {

                    @Override
                    public void onResponse(
                            Call<List<Karyawan>> call,
                            Response<List<Karyawan>> response
                    ) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;

                        if (
                                response.isSuccessful()
                                        &&
                                        response.body() != null
                        ) {

                            // Cleared only after a usable body arrives, so a failed reload keeps
                            // the old list.
                            karyawanList.clear();

                            karyawanList.addAll(
                                    response.body()
                            );

                        } else {

                            DialogHelper.show(
                                    requireContext(),
                                    DialogHelper.Type.ERROR,
                                    "Gagal",
                                    "Data karyawan tidak dapat dimuat."
                            );
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<List<Karyawan>> call,
                            Throwable t
                    ) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;

                        DialogHelper.showNetworkError(
                                requireContext(),
                                t
                        );
                    }
                });
    }
    /**
     * Rebuilds list from listBackup for a search. A blank keyword restores everything; otherwise
     * nama, posisi and status are matched by lowercase substring, and a header is added only for
     * dates that have at least one match. For example "sak" matches status "Sakit", giving that
     * record under its date header and leaving out dates with no match. The keyword is lowercased
     * but not trimmed, so leading or trailing spaces are part of the match.
     */
    private void filterData(String keyword) {

        list.clear();

        // JIKA SEARCH KOSONG
        if (keyword.trim().isEmpty()) {

            list.addAll(listBackup);

        } else {

            keyword = keyword.toLowerCase();

            String lastTanggal = "";

            for (AbsensiItem item : listBackup) {

                // Old headers are skipped, because new ones are made only for dates that still
                // have matching records.
                if (item.type != AbsensiItem.TYPE_ABSENSI) {
                    continue;
                }

                Absensi a = item.absensi;

                if (
                        a.nama.toLowerCase().contains(keyword)
                                ||
                                a.posisi.toLowerCase().contains(keyword)
                                ||
                                a.status.toLowerCase().contains(keyword)
                ) {

                    if (a.tanggal != null && !a.tanggal.equals(lastTanggal)) {

                        lastTanggal = a.tanggal;

                        AbsensiItem header =
                                new AbsensiItem(
                                        AbsensiItem.TYPE_HEADER
                                );

                        header.tanggal = a.tanggal;

                        list.add(header);
                    }

                    // The matched item object from listBackup is reused rather than copied.
                    list.add(item);
                }
            }
        }

        adapter.notifyDataSetChanged();

        Log.d(
                "ABSENSI_REFRESH",
                "Recycler Data = " + list.size()
        );
    }

    /**
     * Keeps only records whose tanggal equals the given string exactly and adds no headers, giving
     * a flat list for one date. A record with null tanggal never matches.
     */
    private void filterTanggal(
            String tanggalFilter
    ) {

        list.clear();

        for (AbsensiItem item : listBackup) {

            if (
                    item.type ==
                            AbsensiItem.TYPE_HEADER
            ) {
                // Headers carry no absensi, so they are skipped before item.absensi is read.
                continue;
            }

            if (
                    tanggalFilter.equals(
                            item.absensi.tanggal
                    )
            ) {

                list.add(item);
            }
        }

        adapter.notifyDataSetChanged();

        Log.d(
                "ABSENSI_REFRESH",
                "Recycler Data = " +
                        list.size()
        );
    }
}
