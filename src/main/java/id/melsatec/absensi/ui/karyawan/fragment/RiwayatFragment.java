/*
 * Shows one month of the session user's attendance history as a list, with summary counts, fetched
 * from the server for a chosen month and status. The status chips, the month spinner, the clear
 * button, swipe-to-refresh and onResume each set or reuse the shared fields statusFilter and
 * bulanFilter, then call loadRiwayat, which sends both values with the request. updateFilterChip
 * repaints the chips from statusFilter, and expand and collapse animate the height of the filter
 * panel. Error dialogs appear only when isManualRefresh was set by a swipe, so failed automatic
 * loads show nothing.
 */
package id.melsatec.absensi.ui.karyawan.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.ui.karyawan.riwayat.RiwayatAdapter;
import id.melsatec.absensi.ui.karyawan.riwayat.RiwayatResponse;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiwayatFragment extends Fragment {

    private TextView chipSemua, chipTepat, chipTelat, chipIzin, chipSakit, chipAlfa;
    /**
     * Sent to the server as the status filter and read by updateFilterChip to pick the highlighted
     * chip; a chip lights up only for one of the six strings the chip listeners assign.
     */
    private String statusFilter = "Semua";
    /**
     * Set only by the swipe listener and cleared by the callback that handles the reply; it
     * decides whether a failed load shows a dialog.
     */
    private boolean isManualRefresh = false;
    /**
     * Makes the spinner listener ignore its first onItemSelected call, so the selection applied in
     * initSpinnerBulan does not start a second load.
     */
    private boolean firstLoad = true;
    private int bulanFilter; // bulan saat ini (1-12)
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout btnFilter;
    private RecyclerView recyclerRiwayat;
    private TextView tvTotalHadir, tvIzin, tvSakit, tvAlfa, tvTelat;
    private LinearLayout layoutFilter, btnClearFilter;
    private Spinner spBulan;

    public RiwayatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riwayat, container, false);
        sessionManager = new SessionManager(requireContext());
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3; this must be set before the
        // first loadRiwayat call further down.
        bulanFilter = Calendar.getInstance().get(Calendar.MONTH) + 1;
        btnFilter = view.findViewById(R.id.btnFilter);
        recyclerRiwayat = view.findViewById(R.id.recyclerRiwayat);
        tvTotalHadir = view.findViewById(R.id.tvTotalHadir);
        tvIzin = view.findViewById(R.id.tvIzin);
        tvSakit = view.findViewById(R.id.tvSakit);
        tvAlfa = view.findViewById(R.id.tvAlfa);
        tvTelat = view.findViewById(R.id.tvTelat);
        recyclerRiwayat.setLayoutManager(new LinearLayoutManager(requireContext()));
        layoutFilter = view.findViewById(R.id.layoutFilter);
        btnClearFilter = view.findViewById(R.id.btnClearFilter);
        spBulan = view.findViewById(R.id.spBulan);
        chipSemua = view.findViewById(R.id.chipSemua);
        chipTepat = view.findViewById(R.id.chipTepat);
        chipTelat = view.findViewById(R.id.chipTelat);
        chipIzin = view.findViewById(R.id.chipIzin);
        chipSakit = view.findViewById(R.id.chipSakit);
        chipAlfa = view.findViewById(R.id.chipAlfa);
        // Each chip sets statusFilter, repaints all six chips, then reloads; replies to requests
        // made under an earlier filter are dropped inside loadRiwayat.
        chipSemua.setOnClickListener(v -> {
            statusFilter = "Semua";
            updateFilterChip();
            loadRiwayat();
        });
        chipTepat.setOnClickListener(v -> {
            statusFilter = "Tepat Waktu";
            updateFilterChip();
            loadRiwayat();
        });
        chipTelat.setOnClickListener(v -> {
            statusFilter = "Terlambat";
            updateFilterChip();
            loadRiwayat();
        });
        chipIzin.setOnClickListener(v -> {
            statusFilter = "Izin";
            updateFilterChip();
            loadRiwayat();
        });
        chipSakit.setOnClickListener(v -> {
            statusFilter = "Sakit";
            updateFilterChip();
            loadRiwayat();
        });
        chipAlfa.setOnClickListener(v -> {
            statusFilter = "Alfa";
            updateFilterChip();
            loadRiwayat();
        });
        btnFilter.setOnClickListener(v -> {
            // GONE is the toggle state: the panel expands only from GONE, and any other visibility
            // collapses it.
            if (layoutFilter.getVisibility() == View.GONE) {
                expand(layoutFilter);
            } else {
                collapse(layoutFilter);
            }
        });
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH); // 0-11
        // The zero-based month index is used directly as the spinner position; initSpinnerBulan
        // selects bulanFilter - 1 again once its adapter is attached.
        spBulan.setSelection(currentMonth);
        btnClearFilter.setOnClickListener(v -> {
            // reset status
            statusFilter = "Semua";
            // reset bulan ke bulan ini
            Calendar now = Calendar.getInstance();
            bulanFilter = now.get(Calendar.MONTH) + 1; // 1-12
            // Spinner positions are zero-based, so month 12 maps to index 11.
            spBulan.setSelection(bulanFilter - 1);

            // update UI filter status
            updateFilterChip();
            // tutup panel filter
            collapse(layoutFilter);
            loadRiwayat();
        });
        swipeRefresh.setOnRefreshListener(() -> {
            // Marks this load as started by the user, so a failure shows a dialog.
            isManualRefresh = true;
            loadRiwayat();
        });
        // The first load uses the current month set above and the default status "Semua".
        loadRiwayat();
        initSpinnerBulan();
        updateFilterChip();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRiwayat();   // reload setiap fragment muncul
    }

    /**
     * Requests history for the session user with the current month and status, then fills the five
     * summary labels and replaces the list adapter. The month and status are copied into locals
     * first, so the callback can compare what was asked for with the fields as they are when the
     * reply arrives.
     */
    private void loadRiwayat() {
        int idUser = sessionManager.getIdUser();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        int bulanDiminta = bulanFilter;
        String statusDiminta = statusFilter;
        api.getRiwayatKaryawan(String.valueOf(idUser), bulanFilter, statusFilter)
                .enqueue(new Callback<RiwayatResponse>() {
                    @Override
                    public void onResponse(Call<RiwayatResponse> call, Response<RiwayatResponse> response) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;
                        // A reply for a month or status that is no longer selected is dropped.
                        if (bulanDiminta != bulanFilter || !statusDiminta.equals(statusFilter)) return;
                        // Runs before the success check, so the refresh indicator stops for both
                        // good and bad replies.
                        swipeRefresh.setRefreshing(false);
                        // Read and then cleared at once, so one swipe leads to at most one dialog.
                        boolean manual = isManualRefresh;
                        isManualRefresh = false;
                        if (response.isSuccessful() && response.body() != null) {
                            RiwayatResponse data = response.body();
                            // Only the Hadir count gets a text suffix; the other four are shown as
                            // bare numbers.
                            tvTotalHadir.setText(data.getSummary().getHadir() + " Hadir");
                            tvIzin.setText(String.valueOf(data.getSummary().getIzin()));
                            tvSakit.setText(String.valueOf(data.getSummary().getSakit()));
                            tvAlfa.setText(String.valueOf(data.getSummary().getAlfa()));
                            tvTelat.setText(String.valueOf(data.getSummary().getTelat()));
                            // A new adapter for each reply replaces the whole list instead of
                            // updating rows.
                            RiwayatAdapter adapter = new RiwayatAdapter(data.getData());
                            recyclerRiwayat.setAdapter(adapter);
                        } else {
                            // Non-success replies and empty bodies are silent unless the load came
                            // from a swipe.
                            if (manual) {
                                DialogHelper.show(
                                        requireContext(),
                                        DialogHelper.Type.ERROR,
                                        "Gagal",
                                        "Riwayat absensi tidak dapat dimuat."
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RiwayatResponse> call, Throwable t) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;
                        swipeRefresh.setRefreshing(false); // WAJIB untuk semua kasus

                        // The network error dialog shows only for swipe-started loads, and the
                        // flag is cleared before it shows.
                        if (isManualRefresh) {
                            isManualRefresh = false;
                            DialogHelper.showNetworkError(requireContext(), t);
                        }
                    }
                });
    }

    /**
     * Measures the view at the parent's exact width with unbounded height to get its full height,
     * then animates the layout height from 0 to that value over 250 ms. The height is set to 0
     * before VISIBLE so the panel does not appear at full size for a frame.
     */
    private void expand(final View view) {
        // Using the parent's current width makes the text wrap as it will on screen, so the
        // measured height matches the final layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);

        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(250);

        animator.addUpdateListener(anim -> {
            // Each frame writes the height into the layout params and calls requestLayout, because
            // changing the params alone does not trigger a new layout pass.
            view.getLayoutParams().height = (int) anim.getAnimatedValue();
            view.requestLayout();
        });

        animator.start();
    }

    /**
     * Animates from the last measured height down to 0 over 200 ms, then sets GONE, which is the
     * state the btnFilter toggle checks.
     */
    private void collapse(final View view) {
        int initialHeight = view.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(200);

        animator.addUpdateListener(anim -> {
            view.getLayoutParams().height = (int) anim.getAnimatedValue();
            view.requestLayout();
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only at the end, so the panel shrinks visibly first; its height
                // stays 0, and expand measures it afresh next time.
                view.setVisibility(View.GONE);
            }
        });

        animator.start();
    }

    /**
     * Resets all six chips to inactive, then highlights the one matching statusFilter; a value
     * outside the six cases leaves every chip inactive.
     */
    private void updateFilterChip() {

        resetChip(chipSemua);
        resetChip(chipTepat);
        resetChip(chipTelat);
        resetChip(chipIzin);
        resetChip(chipSakit);
        resetChip(chipAlfa);

        switch (statusFilter) {

            case "Semua":
                activeChip(chipSemua);
                break;

            case "Tepat Waktu":
                activeChip(chipTepat);
                break;

            case "Terlambat":
                activeChip(chipTelat);
                break;

            case "Izin":
                activeChip(chipIzin);
                break;

            case "Sakit":
                activeChip(chipSakit);
                break;

            case "Alfa":
                activeChip(chipAlfa);
                break;
        }
    }

    private void activeChip(TextView chip) {

        chip.setBackgroundResource(R.drawable.filter_active_background);
        chip.setTextColor(getResources().getColor(android.R.color.white));

    }

    private void resetChip(TextView chip) {

        chip.setBackgroundResource(R.drawable.filter_inactive_background);
        chip.setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * The twelve month names are in calendar order, so position + 1 equals the month number sent
     * to the server.
     */
    private void initSpinnerBulan() {
        String[] bulanList = {
                "Januari", "Februari", "Maret",
                "April", "Mei", "Juni",
                "Juli", "Agustus", "September",
                "Oktober", "November", "Desember"
        };
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_spinner_item,
                        bulanList);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spBulan.setAdapter(adapter);
        // Selects the month already in bulanFilter, which is the current month at startup.
        spBulan.setSelection(bulanFilter - 1);
        spBulan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
                if (firstLoad) {
                    firstLoad = false;
                    return;
                }
                // Position 0 is January, so picking "Maret" at index 2 sets bulanFilter to 3 and
                // reloads.
                bulanFilter = position + 1;
                loadRiwayat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
