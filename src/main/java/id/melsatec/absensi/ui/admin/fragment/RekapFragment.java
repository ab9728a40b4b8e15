/*
 * Shows an admin's attendance recap. It fetches Rekap rows from the API for a period ("bulan" or
 * "minggu") and a date, fills a RecyclerView, and works out an employee count and an average
 * attendance percentage for two animated statistic cards. Every refresh goes through loadData: the
 * first setup, the date picker, the two filter buttons, swipe-to-refresh and a 5-second polling
 * loop all call it. The fields filter, tanggalFilter, firstLoad and lastUpdateCache connect these
 * callers. Forced loads always replace the list, while polling replaces it only when the server's
 * lastUpdate changes. Polling runs only between onResume and onPause.
 */
package id.melsatec.absensi.ui.admin.fragment;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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
import id.melsatec.absensi.model.Rekap;
import id.melsatec.absensi.model.RekapResponse;
import id.melsatec.absensi.ui.admin.rekap.RekapAdapter;
import id.melsatec.absensi.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RekapFragment extends Fragment {

    private RecyclerView recyclerRekap;
    private RekapAdapter adapter;
    /**
     * The adapter gets this same list object, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old rows.
     */
    private final List<Rekap> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;

    private TextView btnBulan, btnMinggu;
    private LinearLayout btnDownloadPDF;
    /**
     * The period is sent both to getRekap and to the PDF URL, and the code only ever assigns
     * "bulan" or "minggu". updateButtonState treats every value other than "bulan" as the second
     * position.
     */
    private String filter = "bulan";
    /**
     * This is the date in server format, padded year-month-day. It is set to today in onCreateView
     * before the first load, so no request goes out with it empty.
     */
    private String tanggalFilter = "";
    private TextView tvTanggalFilter;

    private ApiService apiService;

    // statistik card
    private TextView tvTotalKaryawan, tvRataHadir;
    /**
     * Callers set this back to true before a user-driven reload, so the next successful reply
     * replaces the list even when its lastUpdate matches the cache.
     */
    private boolean firstLoad = true;
    private View sliderBackground;
    /**
     * This holds the lastUpdate value of the reply that was last applied, and polling replies are
     * compared against it.
     */
    private String lastUpdateCache = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and
     * refreshRunnable runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each run sends a non-forced load and then posts itself again 5000 ms later, so a single post
     * keeps the loop going until onPause removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("REKAP_REFRESH", "AUTO REFRESH CHECK");
            loadData(false); // 🔥 cek ringan, tidak reload paksa
            handler.postDelayed(this, 5000); // 🔄 setiap 5 detik
        }
    };

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rekap, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // ================= RECYCLER =================
        recyclerRekap = view.findViewById(R.id.recyclerRekap);
        // ================= FILTER TANGGAL =================
        tvTanggalFilter = view.findViewById(R.id.tvTanggalFilter);
        LinearLayout layoutTanggalFilter = view.findViewById(R.id.layoutTanggalFilter);
        tvTotalKaryawan = view.findViewById(R.id.tvTotalKaryawan);
        tvRataHadir = view.findViewById(R.id.tvRataHadir);
        btnBulan = view.findViewById(R.id.btnBulan);
        btnMinggu = view.findViewById(R.id.btnMinggu);
        sliderBackground = view.findViewById(R.id.sliderBackground);
        btnDownloadPDF = view.findViewById(R.id.btnDownloadPDF);

        btnDownloadPDF.setOnClickListener(v -> downloadPdf());

        // The service must exist before the loadData call at the end of this method and before any
        // listener fires.
        apiService = ApiClient.getClient().create(ApiService.class);

        recyclerRekap.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RekapAdapter(list);
        recyclerRekap.setAdapter(adapter);

        // Swipe-to-refresh is enabled only when the list cannot scroll further up, so dragging
        // down in the middle of the list scrolls it instead of reloading.
        recyclerRekap.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                swipeRefresh.setEnabled(!recyclerView.canScrollVertically(-1));
            }
        });

        swipeRefresh.setOnRefreshListener(() -> {
            Log.d("SWIPE_REFRESH", "REFRESH DIPANGGIL");
            loadData(true);
        });

        // default = hari ini
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, which is why 1 is added, and %02d pads to two digits, so
        // month index 2 and day 7 become "-03-07". The label below shows the same date in
        // dd/MM/yyyy form.
        tanggalFilter = calendar.get(Calendar.YEAR)
                + "-"
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                + "-"
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        tvTanggalFilter.setText(
                String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                        + "/"
                        + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                        + "/"
                        + calendar.get(Calendar.YEAR)
        );

        layoutTanggalFilter.setOnClickListener(v -> {

            // The picker always opens at the day captured when the view was created, not at the
            // date the user picked last.
            DatePickerDialog dialog = new DatePickerDialog(
                    getContext(),
                    (datePicker, year, month, dayOfMonth) -> {

                        tanggalFilter =
                                year + "-" +
                                        String.format("%02d", month + 1) + "-" +
                                        String.format("%02d", dayOfMonth);

                        tvTanggalFilter.setText(
                                String.format("%02d", dayOfMonth)
                                        + "/"
                                        + String.format("%02d", month + 1)
                                        + "/"
                                        + year
                        );

                        System.out.println("FILTER = " + filter);
                        System.out.println("TANGGAL = " + tanggalFilter);

                        // Setting firstLoad forces the reply for the new date to replace the list
                        // whatever its lastUpdate says.
                        firstLoad = true;
                        loadData(true);
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            dialog.show();
        });

        // ================= BUTTON =================
        btnBulan.setOnClickListener(v -> {
            filter = "bulan";
            updateButtonState();
            firstLoad = true;
            loadData(true);
        });

        btnMinggu.setOnClickListener(v -> {
            filter = "minggu";
            updateButtonState();
            firstLoad = true;
            loadData(true);
        });

        // The initial button look is set before the first forced load.
        updateButtonState();
        loadData(true);

        return view;
    }

    // ================= BUTTON STATE =================
    private void updateButtonState() {

        if ("bulan".equals(filter)) {

            sliderBackground.animate()
                    .translationX(0)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            btnBulan.setTextColor(Color.parseColor("#6B4226"));
            btnMinggu.setTextColor(Color.parseColor("#6B7280"));

            btnBulan.setBackgroundResource(R.drawable.bg_filter_active);
            btnMinggu.setBackground(null);

        } else {

            // The slider moves right by btnBulan's width so that it lands on btnMinggu. Before
            // layout that width is 0, and the slider then stays where it is.
            float x = btnBulan.getWidth();

            sliderBackground.animate()
                    .translationX(x)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            btnMinggu.setTextColor(Color.parseColor("#6B4226"));
            btnBulan.setTextColor(Color.parseColor("#6B7280"));

            btnMinggu.setBackgroundResource(R.drawable.bg_filter_active);
            btnBulan.setBackground(null);
        }
    }

    // ================= UPDATE STATISTIK =================
    private void updateStatistik() {

        // Each Rekap row counts as one employee.
        int totalKaryawan = list.size();

        int totalHadir = 0;
        int totalHari = 0;

        for (Rekap r : list) {
            totalHadir += r.hadir;
            totalHari += (r.hadir + r.izin + r.sakit + r.alfa);
        }

        // This is an integer percentage rounded down: 17 hadir out of 20 counted days gives
        // 1700/20 = 85. An empty list, or one where every count is zero, gives 0 instead of
        // dividing by zero.
        int rata = totalHari > 0
                ? (totalHadir * 100) / totalHari
                : 0;

        // 🔥 ANIMASI
        animateNumber(tvTotalKaryawan, totalKaryawan, false);
        animateNumber(tvRataHadir, rata, true);
    }

    // ================= LOAD DATA =================
    private void loadData(boolean forceRefresh) {

        // The filter and date are captured when the request is sent, so the callback can tell
        // whether the user has changed either one since.
        String filterDiminta = filter, tanggalDiminta = tanggalFilter;
        apiService.getRekap(filter, tanggalFilter).enqueue(new Callback<RekapResponse>() {

            @Override
            public void onResponse(Call<RekapResponse> call,
                                   Response<RekapResponse> response) {
                // fragment bisa sudah dilepas sebelum callback balik
                if (!isAdded()) return;

                // The refresh spinner is cleared on every reply, including stale ones that are
                // dropped just after.
                swipeRefresh.setRefreshing(false);

                // A reply for a filter or date that is no longer selected is dropped.
                if (!filterDiminta.equals(filter) || !tanggalDiminta.equals(tanggalFilter)) return;

                if (response.isSuccessful() && response.body() != null) {

                    RekapResponse res = response.body();

                    // 🔥 LOGIC AUTO + REFRESH
                    if (forceRefresh || firstLoad || (
                            res.lastUpdate != null &&
                                    !res.lastUpdate.equals(lastUpdateCache)
                    )) {

                        // This may store null; in that case the next non-null lastUpdate will
                        // always count as a change.
                        lastUpdateCache = res.lastUpdate;
                        firstLoad = false;

                        list.clear();
                        list.addAll(res.data);
                        adapter.notifyDataSetChanged();

                        updateStatistik();
                    }

                } else {
                    // The error dialog appears only for forced loads, so failed 5-second polls
                    // stay silent.
                    if (forceRefresh) {
                        DialogHelper.show(
                                requireContext(),
                                DialogHelper.Type.ERROR,
                                "Gagal",
                                "Data rekap tidak dapat dimuat."
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<RekapResponse> call, Throwable t) {
                // fragment bisa sudah dilepas sebelum callback balik
                if (!isAdded()) return;

                swipeRefresh.setRefreshing(false);
                Log.e("REKAP_ERROR", "Load Rekap", t);

                // The same rule applies here: network failures show a dialog only for user-driven
                // loads and are otherwise just logged.
                if (forceRefresh) {
                    DialogHelper.showNetworkError(requireContext(), t);
                }
            }
        });
    }

    /**
     * Every call starts a new 1200 ms count from 0 up to value, so each statistics update replays
     * the animation from zero.
     */
    private void animateNumber(TextView textView, int value, boolean isPercent) {

        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(1200);

        animator.addUpdateListener(animation -> {

            int val = (int) animation.getAnimatedValue();

            if (isPercent) {
                textView.setText(val + "%");
            } else {
                textView.setText(String.valueOf(val));
            }
        });

        animator.start();
    }

    private void downloadPdf() {

        // The path is appended straight to the Retrofit base URL, which Retrofit requires to end
        // in a slash. The query values are the same filter and date that the list uses.
        String url = ApiClient.getClient().baseUrl() + "rekap_pdf.php"
                + "?filter=" + filter
                + "&tanggal=" + tanggalFilter;

        // startActivity throws when no installed app can handle ACTION_VIEW for this URL; that
        // case ends up in the error dialog.
        try {
            android.content.Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(url)
            );
            startActivity(intent);
        } catch (Exception e) {
            DialogHelper.show(
                    requireContext(),
                    DialogHelper.Type.ERROR,
                    "Gagal",
                    "Tidak dapat membuka file PDF."
            );
        }
    }

    // ================= LIFECYCLE =================
    @Override
    public void onResume() {
        super.onResume();
        // Removing pending runs before posting keeps exactly one loop alive. The post runs at
        // once, so every resume triggers an immediate non-forced load on top of the forced load
        // from onCreateView.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
        Log.d("REKAP_REFRESH", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests already sent can still call back after this, and the isAdded checks in loadData
        // cover the case where the fragment has been detached by then.
        handler.removeCallbacks(refreshRunnable);
        Log.d("REKAP_REFRESH", "onPause");
    }
}
