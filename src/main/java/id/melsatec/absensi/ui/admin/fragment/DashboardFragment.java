/*
 * Shows the attendance dashboard: three animated counters, a pie chart and a list filtered by
 * status tabs. loadDashboardGlobal fetches the "semua" summary and redraws only when the server's
 * lastUpdate differs from lastUpdateCache. On a change it also calls loadData with currentFilter
 * to refill the list the adapter shows. A Handler repeats that poll every five seconds between
 * onResume and onPause. Pull-to-refresh clears the cache first, and only that manual refresh shows
 * a network-error dialog on failure. Tabs set currentFilter before requesting their list, so
 * replies for a tab that is no longer selected can be dropped.
 */
package id.melsatec.absensi.ui.admin.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.Absensi;
import id.melsatec.absensi.model.DashboardResponse;
import id.melsatec.absensi.ui.admin.dashboard.DashboardAdapter;
import id.melsatec.absensi.ui.admin.pengaturan.WifiActivity;
import id.melsatec.absensi.utils.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends Fragment {

    private TextView tvDate;
    private SwipeRefreshLayout swipeRefresh;

    private PieChart pieChart;
    private TextView tvHadir, tvIzin, tvSakit;

    private RecyclerView recyclerView;

    /**
     * The six filter tabs. updateUI resets exactly these, so a new tab must also be added to its
     * array or it would keep its active style.
     */
    private TextView FbtnTepatWaktu, FbtnSemua, FbtnAlfa,
            FbtnIzin, FbtnTerlambat, FbtnSakit;

    private DashboardAdapter adapter;

    /**
     * loadData clears and refills this same instance, then notifies the adapter built from it in
     * onCreateView.
     */
    private final List<Absensi> list = new ArrayList<>();

    private ApiService apiService;

    /**
     * The selected tab's filter string. Callbacks in loadData compare their own filter against it,
     * so it must be assigned before loadData is called.
     */
    private String currentFilter = "semua";
    private String currentTanggal;

    /**
     * lastUpdate of the last response that was drawn. The skip check in loadDashboardGlobal
     * compares against it, and forceRefresh clears it.
     */
    private String lastUpdateCache = "";
    private final Handler handler = new Handler();
    /**
     * Milliseconds, as postDelayed expects, so polls are five seconds apart.
     */
    private static final int REFRESH_INTERVAL = 5_000;
    private static final String TAG = "DASHBOARD";
    /**
     * Reschedules itself after each run, so the chain continues until removeCallbacks. The delay
     * counts from posting, not from a reply, so a slow request can still be in flight when the
     * next one starts.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadDashboardGlobal();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    private LinearLayout btnWifiAbsensi;
    /**
     * Set only by forceRefresh and cleared by the next reply of either kind. Only while it is true
     * does onFailure show a dialog, so background polls fail with a log entry alone.
     */
    private boolean isManualRefresh = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(
                R.layout.fragment_dashboard,
                container,
                false
        );

        // =========================
        // BIND VIEW
        // =========================

        tvDate       = view.findViewById(R.id.tvDate);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        pieChart = view.findViewById(R.id.pieChart);

        tvHadir  = view.findViewById(R.id.tvHadir);
        tvIzin   = view.findViewById(R.id.tvIzin);
        tvSakit  = view.findViewById(R.id.tvSakit);

        recyclerView = view.findViewById(R.id.recyclerView);

        FbtnSemua = view.findViewById(R.id.FbtnSemua);
        FbtnTepatWaktu = view.findViewById(R.id.FbtnTepatWaktu);
        FbtnTerlambat  = view.findViewById(R.id.FbtnTerlambat);
        FbtnIzin       = view.findViewById(R.id.FbtnIzin);
        FbtnSakit      = view.findViewById(R.id.FbtnSakit);
        FbtnAlfa       = view.findViewById(R.id.FbtnAlfa);

        btnWifiAbsensi = view.findViewById(R.id.btnWifiAbsensi);

        swipeRefresh.setColorSchemeResources(
                R.color.primary
        );

        // =========================
        // RECYCLERVIEW
        // default kosong - diisi setelah loadDashboardGlobal()
        // =========================

        recyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext())
        );

        // The adapter starts with the empty list and is filled once the first loadDashboardGlobal
        // reply triggers loadData.
        adapter = new DashboardAdapter(list);

        recyclerView.setAdapter(adapter);


        // =========================
        // CARD ANIMATION
        // =========================

        animateCard(view.findViewById(R.id.cardHadir));
        // Each card starts at 80% scale and fully transparent, then grows and fades in over 400
        // ms.
        animateCard(view.findViewById(R.id.cardIzin));
        animateCard(view.findViewById(R.id.cardSakit));

        // =========================
        // DATE
        // =========================

        Date todayDate = new Date();

        // The Indonesian locale gives Indonesian day and month names for the full weekday, day,
        // month and year pattern.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(
                        "EEEE, dd MMMM yyyy",
                        new Locale("id", "ID")
                );

        String todayText =
                dateFormat.format(todayDate);

        // Uppercases only the first character, so a result beginning with "s" starts with "S"; the
        // formatted date is never empty, so substring(0, 1) cannot fail.
        todayText =
                todayText.substring(0, 1).toUpperCase() +
                        todayText.substring(1);

        tvDate.setText(todayText);

        // =========================
        // API SERVICE
        // =========================

        apiService = ApiClient
                .getClient()
                .create(ApiService.class);

        // Pull-to-refresh goes through forceRefresh, so it bypasses the lastUpdate cache.
        swipeRefresh.setOnRefreshListener(this::forceRefresh);

        btnWifiAbsensi.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), WifiActivity.class))
        );

        // Each tab assigns currentFilter before loadData. Reversing the order would make the
        // reply's filter differ from currentFilter, and the reply would be dropped.
        FbtnSemua.setOnClickListener(v -> {
            currentFilter = "semua";
            updateUI(FbtnSemua);
            loadData(currentFilter);
        });

        FbtnTepatWaktu.setOnClickListener(v -> {
            currentFilter = "Tepat Waktu";
            updateUI(FbtnTepatWaktu);
            loadData(currentFilter);
        });

        FbtnTerlambat.setOnClickListener(v -> {
            currentFilter = "Terlambat";
            updateUI(FbtnTerlambat);
            loadData(currentFilter);
        });

        FbtnIzin.setOnClickListener(v -> {
            currentFilter = "Izin";
            updateUI(FbtnIzin);
            loadData(currentFilter);
        });

        FbtnSakit.setOnClickListener(v -> {
            currentFilter = "Sakit";
            updateUI(FbtnSakit);
            loadData(currentFilter);
        });

        FbtnAlfa.setOnClickListener(v -> {
            currentFilter = "Alfa";
            updateUI(FbtnAlfa);
            loadData(currentFilter);
        });

        // default aktif
        currentFilter = "semua";
        // Only styles the default tab. The list itself is fetched by loadData once
        // loadDashboardGlobal sees a new lastUpdate.
        updateUI(FbtnSemua);

        // onResume also posts the poll right away. When both replies carry the same lastUpdate,
        // the later one is skipped by the cache check.
        loadDashboardGlobal();

        return view;
    }
    /**
     * Clears the cache so the next reply is not skipped as unchanged, and marks the request as
     * manual so a failure is reported in a dialog.
     */
    private void forceRefresh() {
        isManualRefresh = true;
        lastUpdateCache = "";
        loadDashboardGlobal();
    }
    // =========================
// LOAD GLOBAL + CACHE LASTUPDATE
// =========================

    private void loadDashboardGlobal() {

        Log.d("DASHBOARD_REFRESH", "AUTO REFRESH CHECK");

        // Always requests "semua", so counters and chart cover every status whatever tab is
        // selected. The tab's rows come from the separate loadData call.
        apiService.getDashboard("semua", currentTanggal)
                .enqueue(new Callback<DashboardResponse>() {

                    @Override
                    public void onResponse(
                            Call<DashboardResponse> call,
                            Response<DashboardResponse> response
                    ) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;

                        // Runs for every response, also unsuccessful, unchanged or without
                        // lastUpdate, so the spinner always stops.
                        if (swipeRefresh != null) {
                            // Stops the spinner before any early return below, so an error reply,
                            // a null lastUpdate or a skipped reply still ends the refresh
                            // animation.
                            swipeRefresh.setRefreshing(false);
                        }

                        // Cleared on every reply, so a later failing automatic poll does not show
                        // a dialog.
                        isManualRefresh = false;

                        if (response.isSuccessful() && response.body() != null) {

                            Log.d("DASHBOARD_RESPONSE", "Code = " + response.code());

                            DashboardResponse data = response.body();

                            // With no lastUpdate nothing is drawn, and counters, chart and list
                            // keep their previous values.
                            if (data.lastUpdate == null) return;

                            Log.d("DASHBOARD_REFRESH",
                                    "SERVER=" + data.lastUpdate +
                                            " CACHE=" + lastUpdateCache);

                            // CACHE CHECK
                            if (data.lastUpdate.equals(lastUpdateCache)) {
                                Log.d("DASHBOARD_REFRESH", "SKIP");
                                return;
                            }

                            Log.d("DASHBOARD", "Dashboard Response | lastUpdate=" + data.lastUpdate + " | cache=" + lastUpdateCache);

                            // Stored before drawing. If two polls both return the same value X,
                            // the first redraws and sets the cache to X, and the second logs SKIP.
                            // Drawing then restarts the counters, replaces the chart and refetches
                            // the list for currentFilter.
                            lastUpdateCache = data.lastUpdate;

                            // UPDATE CARD
                            animateNumber(tvHadir, data.hadir);
                            animateNumber(tvIzin, data.izin);
                            animateNumber(tvSakit, data.sakit);

                            // UPDATE PIECHART
                            setPieChart(
                                    data.hadir,
                                    data.izin,
                                    data.sakit
                            );

                            // FILTERED RECYCLERVIEW
                            loadData(currentFilter);

                            Log.d("DASHBOARD_REFRESH", "UPDATE UI");
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<DashboardResponse> call,
                            Throwable t
                    ) {
                        // fragment bisa sudah dilepas sebelum callback balik
                        if (!isAdded()) return;

                        Log.e("API_ERROR", t.getMessage(), t);

                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }

                        if (isManualRefresh) {
                            isManualRefresh = false;
                            DialogHelper.showNetworkError(
                                    requireContext(), t
                            );
                        }
                    }
                });
    }
    // =========================
    // LOAD FILTERED LIST
    // =========================

    private void loadData(String filter) {
        // Fetches one filter's rows. Only a reply whose filter still equals currentFilter replaces
        // the list. For example, after tapping Izin and then Sakit, a late Izin reply fails the
        // equality check and is dropped.
        Log.d(TAG, "loadData() filter=" + filter);

        apiService.getDashboard(filter, currentTanggal)
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call,
                                           Response<DashboardResponse> response) {
                        // A reply for a filter that is no longer selected is dropped.
                        if (!filter.equals(currentFilter)) return;
                        if (response.isSuccessful() && response.body() != null) {
                            // Replaces the contents in place rather than appending, so each
                            // accepted reply shows exactly that filter's rows.
                            list.clear();
                            list.addAll(response.body().data);
                            adapter.notifyDataSetChanged();

                            Log.d(TAG, "Recycler Data = " +
                                    response.body().data.size());
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        // A failure only logs, so the list keeps whatever it showed before.
                        Log.e(TAG, "Load Dashboard Error", t);
                    }
                });
    }

    // =========================
    // UPDATE ALL UI
    // =========================

    private void updateDashboard(DashboardResponse data) {

        animateNumber(tvHadir, data.hadir);
        animateNumber(tvIzin, data.izin);
        animateNumber(tvSakit, data.sakit);
        setPieChart(data.hadir, data.izin, data.sakit);

        list.clear();
        list.addAll(data.data);
        adapter.notifyDataSetChanged();

        Log.d("DASHBOARD","updateDashboard()");
    }

    // =====================================================
    // PIE CHART
    // =====================================================

    private void setPieChart(
            int hadir,
            int izin,
            int sakit
    ) {

        // Builds three slices in the fixed order Hadir, Izin, Sakit. The colours are added in the
        // same order, so colour i belongs to entry i and reordering one list without the other
        // mislabels slices.
        List<PieEntry> pieEntries =
                new ArrayList<>();

        pieEntries.add(
                new PieEntry(hadir, "Hadir")
        );

        pieEntries.add(
                new PieEntry(izin, "Izin")
        );

        pieEntries.add(
                new PieEntry(sakit, "Sakit")
        );

        // The empty label leaves the data set without a legend title.
        PieDataSet dataSet =
                new PieDataSet(pieEntries, "");

        ArrayList<Integer> colors =
                new ArrayList<>();

        colors.add(
                getResources().getColor(
                        R.color.chart_hadir
                )
        );

        colors.add(
                getResources().getColor(
                        R.color.chart_izin
                )
        );

        colors.add(
                getResources().getColor(
                        R.color.chart_sakit
                )
        );

        dataSet.setColors(colors);

        dataSet.setValueTextColor(
                Color.WHITE
        );

        PieData data =
                new PieData(dataSet);

        pieChart.setData(data);

        // Forces the chart to redraw with the new data.
        pieChart.invalidate();
    }

    // =====================================================
    // FILTER UI
    // =====================================================

    private void updateUI(TextView active) {

        // Resets all six tabs to the inactive background and dark text, then marks the given one.
        // The argument is expected to be one of these six.
        TextView[] tabs = {

                FbtnSemua,
                FbtnTepatWaktu,
                FbtnTerlambat,
                FbtnIzin,
                FbtnSakit,
                FbtnAlfa

        };

        for (TextView btn : tabs) {

            btn.setBackgroundResource(
                    R.drawable.filter_inactive_background
            );

            btn.setTextColor(
                    Color.parseColor(
                            "#1B1B24"
                    )
            );
        }

        active.setBackgroundResource(
                R.drawable.filter_active_background
        );

        active.setTextColor(Color.WHITE);
    }

    // =====================================================
    // ANIMATED NUMBER
    // =====================================================

    private void animateNumber(
            TextView target,
            int value
    ) {

        // Counts from 0 to value over 1000 ms, so every redraw restarts the counter from 0; a
        // value of 12 shows 0 up to 12.
        ValueAnimator animator =
                ValueAnimator.ofInt(
                        0,
                        value
                );

        animator.setDuration(1000);

        animator.addUpdateListener(
                animation ->
                        target.setText(
                                String.valueOf(
                                        animation.getAnimatedValue()
                                )
                        )
        );

        animator.start();
    }
    // =========================
// LIFECYCLE CLEANUP
// =========================

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");

        // Drops any pending poll so it cannot run after this view's widgets are gone.
        handler.removeCallbacks(refreshRunnable);

        super.onDestroyView();
    }
    // =====================================================
    // CARD ANIMATION
    // =====================================================

    private void animateCard(
            View card
    ) {

        card.setScaleX(0.8f);

        card.setScaleY(0.8f);

        card.setAlpha(0f);

        card.animate()

                .scaleX(1f)

                .scaleY(1f)

                .alpha(1f)

                .setDuration(400)

                .start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting keeps repeated resumes from starting a second chain. post runs
        // the first poll immediately rather than after five seconds.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);

        Log.d("DASHBOARD_REFRESH", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling while the fragment is not resumed. Requests already sent still reply, and
        // their callbacks in loadDashboardGlobal return early when the fragment is no longer
        // added.
        handler.removeCallbacks(refreshRunnable);

        Log.d("DASHBOARD_REFRESH", "onPause");
    }
}
