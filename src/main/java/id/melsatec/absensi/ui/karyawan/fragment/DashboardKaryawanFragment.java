/*
 * Dashboard screen for an employee that shows a greeting, today's date, this month's attendance
 * counts and today's check-in and check-out state, and sends check-in and check-out requests to
 * the server. Three asynchronous checks run from onViewCreated, from onResume and from the
 * swipe-to-refresh handler: the WiFi check, the today-attendance check and the monthly summary.
 * The WiFi check sets the wifiValid flag, which the main button's click handler reads. The
 * attendance check sets the button's label, which picks whether a click sends a check-in or a
 * check-out. Because both checks also enable or disable the same button, whichever response
 * arrives last decides whether it is enabled.
 */
package id.melsatec.absensi.ui.karyawan.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.AdminModel;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.CekAbsensiResponse;
import id.melsatec.absensi.model.SummaryKaryawanResponse;
import id.melsatec.absensi.ui.karyawan.dashboard.WifiResponse;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds every view reference found in onViewCreated; the helper methods below read these fields
 * directly, so none of them can run before onViewCreated has assigned them.
 */
public class DashboardKaryawanFragment extends Fragment {

    private TextView tvGreeting;
    private TextView tvNamaKaryawan;
    /**
     * Source of the user id and display name; it is created before tampilGreeting runs, because
     * tampilGreeting reads the name from it.
     */
    private SessionManager sessionManager;

    private TextView tvHadirBulanIni;
    private TextView tvTerlambatBulanIni;
    private LinearLayout btnAbsenMasuk;
    private ImageView imgAbsen;
    private TextView tvAbsen;
    private TextView tvJamMasuk;
    private TextView tvJamPulang;
    private TextView tvStatusMasuk;
    private TextView tvStatusPulang;
    private TextView tvTanggalHariIni;
    private TextView tvWifiStatus;
    private ImageView imgWifiStatus;
    private LinearLayout badgeNetworkStatus;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shift name copied from the latest attendance response; it stays empty until that response
     * arrives.
     */
    private String shiftHariIni = "";

    /**
     * The loading dialog currently shown by a check-in or check-out; showLoadingDialog replaces
     * this reference each time, and the request callbacks dismiss it.
     */
    private AlertDialog loadingDialog;

    /**
     * Result of the most recent WiFi check; the click handler refuses to send attendance while it
     * is false, even if the button is enabled.
     */
    private boolean wifiValid = false;
    /**
     * Built once in onViewCreated and used only by the WhatsApp permission button; the other
     * requests each build their own service from ApiClient.
     */
    private ApiService apiService;

    /**
     * Marks the network as a registered office WiFi, enables the main button at full opacity and
     * switches the badge icon, text and background to the valid style.
     */
    private void tampilWifiValid() {

        wifiValid = true;

        btnAbsenMasuk.setEnabled(true);
        btnAbsenMasuk.setAlpha(1f);

        tvWifiStatus.setText("WiFi Terdaftar");
        imgWifiStatus.setImageResource(R.drawable.ic_wifi);

        imgWifiStatus.setColorFilter(
                Color.parseColor("#16A34A")
        );

        tvWifiStatus.setTextColor(
                Color.parseColor("#16A34A")
        );

        badgeNetworkStatus.setBackgroundResource(
                R.drawable.bg_badge_wifi_valid
        );
    }

    /**
     * Connected to a WiFi that the server did not accept: clears wifiValid, dims the button to
     * half opacity and shows the warning badge.
     */
    private void tampilWifiTidakValid() {

        wifiValid = false;

        btnAbsenMasuk.setEnabled(false);
        btnAbsenMasuk.setAlpha(0.5f);

        tvWifiStatus.setText("WiFi Tidak Terdaftar");
        imgWifiStatus.setImageResource(R.drawable.ic_wifi_off);

        imgWifiStatus.setColorFilter(
                Color.parseColor("#D97706")
        );

        tvWifiStatus.setTextColor(
                Color.parseColor("#D97706")
        );

        badgeNetworkStatus.setBackgroundResource(
                R.drawable.bg_badge_wifi_warning
        );
    }

    /**
     * Used both when no BSSID can be read and when the WiFi check request fails, so a network
     * error looks the same as having no WiFi connection.
     */
    private void tampilWifiTidakTerhubung() {

        wifiValid = false;

        btnAbsenMasuk.setEnabled(false);
        btnAbsenMasuk.setAlpha(0.5f);

        tvWifiStatus.setText("Tidak Terhubung WiFi");
        imgWifiStatus.setImageResource(R.drawable.ic_wifi_off);

        imgWifiStatus.setColorFilter(
                Color.parseColor("#DC2626")
        );

        tvWifiStatus.setTextColor(
                Color.parseColor("#DC2626")
        );

        badgeNetworkStatus.setBackgroundResource(
                R.drawable.bg_badge_no_network
        );
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(
                R.layout.fragment_dashboard_karyawan,
                container,
                false
        );

    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {

        super.onViewCreated(view, savedInstanceState);

        // The WiFi badge views are looked up first, because cekWifiTerdaftar can call the
        // tampilWifi methods synchronously when no BSSID is available.
        swipeRefresh = view.findViewById(
                R.id.swipeRefresh
        );

        badgeNetworkStatus = view.findViewById(
                R.id.badgeNetworkStatus
        );

        tvWifiStatus = view.findViewById(
                R.id.tvWifiStatus
        );

        imgWifiStatus = view.findViewById(
                R.id.imgWifiStatus
        );

        // requireContext is valid here because onViewCreated runs only while the fragment is
        // attached.
        sessionManager = new SessionManager(requireContext());

        tvGreeting =
                view.findViewById(R.id.tvGreeting);

        tvNamaKaryawan =
                view.findViewById(R.id.tvNamaKaryawan);

        // Runs before the remaining views are found; it needs only tvGreeting, tvNamaKaryawan and
        // sessionManager, which are all assigned above.
        tampilGreeting();

        tvHadirBulanIni =
                view.findViewById(R.id.tvHadirBulanIni);

        tvTerlambatBulanIni =
                view.findViewById(R.id.tvTerlambatBulanIni);

        btnAbsenMasuk =
                view.findViewById(R.id.btnAbsenMasuk);

        imgAbsen =
                view.findViewById(R.id.imgAbsen);

        tvAbsen =
                view.findViewById(R.id.tvAbsen);

        tvJamMasuk =
                view.findViewById(R.id.tvJamMasuk);

        tvJamPulang =
                view.findViewById(R.id.tvJamPulang);

        tvStatusMasuk =
                view.findViewById(R.id.tvStatusMasuk);

        tvStatusPulang =
                view.findViewById(R.id.tvStatusPulang);

        tvTanggalHariIni =
                view.findViewById(R.id.tvTanggalHariIni);

        // Created before the WhatsApp listener is set, because that listener reads apiService when
        // it is clicked.
        apiService =
                ApiClient.getClient()
                        .create(ApiService.class);

        // The three checks start only after every view field is assigned, because their callbacks
        // write to those fields.
        tampilTanggalHariIni();

        cekWifiTerdaftar();

        cekAbsensiHariIni();

        loadSummaryKaryawan();

        LinearLayout btnIzinWhatsapp =
                view.findViewById(R.id.btnIzinWhatsapp);

        // Loads the admin record on each click and opens a WhatsApp chat link with a prefilled
        // permission message for the admin's phone number.
        btnIzinWhatsapp.setOnClickListener(v -> {

            apiService
                    .getAdmin()
                    .enqueue(new Callback<AdminModel>() {

                        @Override
                        public void onResponse(
                                Call<AdminModel> call,
                                Response<AdminModel> response
                        ) {
                            // fragment bisa sudah dilepas sebelum callback balik
                            if (!isAdded()) return;

                            // An HTTP error or an empty body both fall through to the generic
                            // "cannot load" error dialog below.
                            if (
                                    response.isSuccessful() &&
                                            response.body() != null
                            ) {

                                String noHpAdmin =
                                        response.body().no_hp;

                                // A null, empty or whitespace-only number stops here with an info
                                // dialog, so no link with an empty number is opened.
                                if (
                                        noHpAdmin == null ||
                                        noHpAdmin.trim().isEmpty()
                                ) {

                                    DialogHelper.show(
                                            requireContext(),
                                            DialogHelper.Type.INFO,
                                            "Informasi",
                                            "Nomor WhatsApp admin belum dikonfigurasi."
                                    );

                                    return;
                                }

                                // The %0A pairs are percent-encoded line feeds, so the message
                                // shows two blank-line breaks: after the greeting and before the
                                // closing line.
                                String pesan =
                                        "Halo Admin," +
                                                "%0A%0A" +
                                                "Saya " +
                                                sessionManager.getNama() +
                                                " ingin mengajukan izin tidak masuk kerja hari ini." +
                                                "%0A%0A" +
                                                "Terima kasih.";

                                // Builds a wa.me link from the admin number and the message;
                                // ACTION_VIEW hands it to whatever app handles that URL.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "https://wa.me/" +
                                                noHpAdmin +
                                                "?text=" +
                                                pesan
                                        )
                                );

                                startActivity(intent);

                            } else {

                                // Reached when the request returned a non-2xx status or an empty
                                // body.
                                DialogHelper.show(
                                        requireContext(),
                                        DialogHelper.Type.ERROR,
                                        "Gagal",
                                        "Data admin tidak dapat dimuat."
                                );
                            }

                        }

                        @Override
                        public void onFailure(
                                Call<AdminModel> call,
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

        });

        // One button does both actions; the WiFi flag is checked first, so a button enabled by
        // setModeMasuk or setModePulang still cannot send attendance from an unregistered network.
        btnAbsenMasuk.setOnClickListener(v -> {

            if (!wifiValid) {

                DialogHelper.show(
                        requireContext(),
                        DialogHelper.Type.WARNING,
                        "WiFi Tidak Valid",
                        "Absensi hanya dapat dilakukan menggunakan WiFi kantor yang telah terdaftar."
                );

                return;
            }

            // The action is chosen from the label that setModeMasuk or setModePulang last wrote;
            // any other label, such as the finished state, matches neither branch and the click
            // does nothing.
            if (
                    tvAbsen.getText()
                            .toString()
                            .equals("Absen Masuk")
            ) {

                absenMasuk();

            } else if (
                    tvAbsen.getText()
                            .toString()
                            .equals("Absen Pulang")
            ) {

                absenPulang();
            }

        });

        // Pull-to-refresh reruns the same three checks as screen start.
        swipeRefresh.setOnRefreshListener(
                () -> refreshDashboard()
        );

    }

    /**
     * Reads the current BSSID and asks the server whether it is registered; the response decides
     * between the valid and the not-valid badge.
     */
    private void cekWifiTerdaftar() {

        String bssid = getCurrentBSSID();

        // A null BSSID means no WiFi connection info was read, so no request is sent and the
        // not-connected state is shown.
        if (bssid == null) {

            tampilWifiTidakTerhubung();

            return;
        }

        // Only the BSSID goes to the server; the SSID is read below for logging only.
        ApiClient.getClient()
                .create(ApiService.class)
                .cekWifi(bssid)
                .enqueue(new Callback<WifiResponse>() {

                    @Override
                    public void onResponse(
                            Call<WifiResponse> call,
                            Response<WifiResponse> response
                    ) {

                        if (
                                response.isSuccessful()
                                        && response.body() != null
                        ) {

                            // The server's wifi_valid flag alone decides; an unsuccessful response
                            // or empty body changes nothing, so the badge and wifiValid keep their
                            // previous values.
                            if (response.body().isWifi_valid()) {
                                tampilWifiValid();
                            } else {
                                tampilWifiTidakValid();
                            }
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<WifiResponse> call,
                            Throwable t
                    ) {

                        // A failed request also clears wifiValid, so attendance stays blocked
                        // while the server cannot be reached.
                        tampilWifiTidakTerhubung();
                    }
                });
    }

    /**
     * Returns the BSSID of the current WiFi connection from the application context's WifiManager,
     * or null when no connection info is available.
     */
    private String getCurrentBSSID() {

        WifiManager wifiManager =
                (WifiManager)
                        requireContext()
                                .getApplicationContext()
                                .getSystemService(
                                        Context.WIFI_SERVICE
                                );

        WifiInfo wifiInfo =
                wifiManager.getConnectionInfo();

        // Without connection info there is no BSSID to check, so null is returned and the caller
        // shows the not-connected state.
        if (wifiInfo == null) {

            Log.d(
                "WIFI_DEBUG",
                    "wifiInfo NULL"
            );            return null;
        }

        String ssid = wifiInfo.getSSID();

        String bssid = wifiInfo.getBSSID();

        Log.d(
            "WIFI_DEBUG",
                "SSID = " + ssid
        );

        Log.d(
                "WIFI_DEBUG",
                "BSSID = " + bssid
        );
        // Returned as read, with no format check; any non-null value goes to the server as it is.
        return bssid;
    }

    /**
     * Asks the server for today's attendance of the session user and maps it to one of three
     * screen states: not checked in, checked in only, or checked in and out.
     */
    private void cekAbsensiHariIni() {

        int idUser = sessionManager.getIdUser();

        ApiClient
                .getClient()
                .create(ApiService.class)
                .cekAbsensiHariIni(
                        String.valueOf(idUser)
                )
                .enqueue(
                        new Callback<CekAbsensiResponse>() {

                            @Override
                            public void onResponse(
                                    Call<CekAbsensiResponse> call,
                                    Response<CekAbsensiResponse> response
                            ) {

                                if (
                                        response.isSuccessful() &&
                                                response.body() != null
                                ) {

                                    CekAbsensiResponse data = response.body();

                                    // Stored before the branches run, so it is set in all three
                                    // states.
                                    shiftHariIni = data.getShift();

                                    // BELUM ABSEN
                                    if (!data.isSudah_masuk()) {

                                        // Not checked in: the button becomes check-in, and both
                                        // times and both status labels reset to their placeholder
                                        // values.
                                        setModeMasuk();

                                        tvJamMasuk.setText("--:--");
                                        tvJamPulang.setText("--:--");

                                        tvJamMasuk.setTextColor(
                                                Color.parseColor("#9CA3AF")
                                        );
                                        tvJamPulang.setTextColor(
                                                Color.parseColor("#9CA3AF")
                                        );

                                        tvStatusMasuk.setText("Belum Absen");
                                        tvStatusMasuk.setBackgroundResource(
                                                R.drawable.bg_status_belum_absen
                                        );
                                        tvStatusMasuk.setTextColor(
                                                Color.parseColor("#6B6B7B")
                                        );

                                        tvStatusPulang.setText("Belum Absen");
                                        tvStatusPulang.setBackgroundResource(
                                                R.drawable.bg_status_belum_absen
                                        );
                                        tvStatusPulang.setTextColor(
                                                Color.parseColor("#6B6B7B")
                                        );

                                        return;
                                    }

                                    // SUDAH MASUK BELUM PULANG
                                    else if (!data.isSudah_pulang()) {

                                        // Checked in but not out: the button becomes check-out,
                                        // the check-in time comes from the server and the
                                        // check-out side stays on its placeholder.
                                        setModePulang();

                                        tvJamMasuk.setText(
                                                data.getWaktu_masuk()
                                        );

                                        tvJamMasuk.setTextColor(
                                                Color.parseColor("#111827")
                                        );

                                        tvJamPulang.setText("--:--");

                                        tvJamPulang.setTextColor(
                                                Color.parseColor("#9CA3AF")
                                        );

                                        // STATUS MASUK
                                        if ("Tepat Waktu".equals(
                                                data.getKeterangan()
                                        )) {

                                            // Only the exact text "Tepat Waktu" shows as on time;
                                            // any other keterangan, including null, shows
                                            // "Terlambat" with the same background and text color.
                                            tvStatusMasuk.setText("Tepat Waktu");

                                            tvStatusMasuk.setBackgroundResource(
                                                    R.drawable.bg_status_sudah_absen
                                            );

                                            tvStatusMasuk.setTextColor(
                                                    Color.parseColor("#111827")
                                            );

                                        } else {

                                            tvStatusMasuk.setText("Terlambat");

                                            tvStatusMasuk.setBackgroundResource(
                                                    R.drawable.bg_status_sudah_absen
                                            );

                                            tvStatusMasuk.setTextColor(
                                                    Color.parseColor("#111827")
                                            );
                                        }

                                        tvStatusPulang.setText("Belum Absen");

                                        tvStatusPulang.setBackgroundResource(
                                                R.drawable.bg_status_belum_absen
                                        );

                                        tvStatusPulang.setTextColor(
                                                Color.parseColor("#6B6B7B")
                                        );

                                        return;
                                    }

                                    // SUDAH ABSEN LENGKAP
                                    else {

                                        // Both recorded: the button is disabled at 0.6 opacity and
                                        // both server times are shown; the keterangan rule matches
                                        // the branch above.
                                        setModeSelesai();

                                        tvJamMasuk.setText(
                                                data.getWaktu_masuk()
                                        );

                                        tvJamPulang.setText(
                                                data.getWaktu_keluar()
                                        );

                                        tvJamMasuk.setTextColor(
                                                Color.parseColor("#111827")
                                        );

                                        tvJamPulang.setTextColor(
                                                Color.parseColor("#111827")
                                        );

                                        // STATUS MASUK
                                        if ("Tepat Waktu".equals(
                                                data.getKeterangan()
                                        )) {

                                            tvStatusMasuk.setText("Tepat Waktu");

                                            tvStatusMasuk.setBackgroundResource(
                                                    R.drawable.bg_status_sudah_absen
                                            );

                                            tvStatusMasuk.setTextColor(
                                                    Color.parseColor("#111827")
                                            );

                                        } else {

                                            tvStatusMasuk.setText("Terlambat");

                                            tvStatusMasuk.setBackgroundResource(
                                                    R.drawable.bg_status_sudah_absen
                                            );

                                            tvStatusMasuk.setTextColor(
                                                    Color.parseColor("#111827")
                                            );
                                        }

                                        // Only this branch marks the check-out status as done.
                                        tvStatusPulang.setText("Sudah Absen");

                                        tvStatusPulang.setBackgroundResource(
                                                R.drawable.bg_status_sudah_absen
                                        );

                                        tvStatusPulang.setTextColor(
                                                Color.parseColor("#111827")
                                        );

                                        return;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<CekAbsensiResponse> call,
                                    Throwable t
                            ) {

                                // ignore
                            }
                        }
                );
    }

    /**
     * Repeats the start-up checks so that returning to the screen refreshes the greeting,
     * attendance state, WiFi badge and summary.
     */
    @Override
    public void onResume() {

        super.onResume();

        IntentFilter filter =
                new IntentFilter(
                        WifiManager.NETWORK_STATE_CHANGED_ACTION
                );

        // Registered here and unregistered in onPause, so network changes trigger WiFi checks only
        // while the fragment is resumed.
        requireContext().registerReceiver(
                wifiReceiver,
                filter
        );

        tampilGreeting();

        // Attendance is requested before WiFi here; the two responses can arrive in either order,
        // and the click handler still checks wifiValid.
        cekAbsensiHariIni();

        cekWifiTerdaftar();

        loadSummaryKaryawan();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Exceptions from unregistering are swallowed, so onPause never fails if the receiver is
        // not currently registered.
        try {

            requireContext().unregisterReceiver(
                    wifiReceiver
            );

        } catch (Exception ignored) {}
    }

    /**
     * Every network-state broadcast sends a new WiFi check request, so connecting, disconnecting
     * or switching networks updates the badge and wifiValid.
     */
    private final BroadcastReceiver wifiReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(
                        Context context,
                        Intent intent
                ) {
                    cekWifiTerdaftar();
                }
            };

    /**
     * Check-in mode: the label set here is the exact text the click handler compares against to
     * call absenMasuk.
     */
    private void setModeMasuk() {

        tvAbsen.setText("Absen Masuk");

        imgAbsen.setImageResource(
                R.drawable.ic_login
        );

        btnAbsenMasuk.setEnabled(true);

        btnAbsenMasuk.setAlpha(1f);
    }

    private void setModeMenungguPulang() {

        String jamTunggu =
                "Malam".equals(shiftHariIni)
                        ? "23:00"
                        : "15:00";

        tvAbsen.setText(
                "Tunggu Jam " + jamTunggu
        );

        imgAbsen.setImageResource(
                R.drawable.ic_clock
        );

        btnAbsenMasuk.setEnabled(false);

        btnAbsenMasuk.setAlpha(0.5f);
    }

    /**
     * Check-out mode: this label is the text the click handler matches to call absenPulang.
     */
    private void setModePulang() {

        tvAbsen.setText("Absen Pulang");

        imgAbsen.setImageResource(
                R.drawable.ic_logout
        );

        btnAbsenMasuk.setEnabled(true);

        btnAbsenMasuk.setAlpha(1f);
    }

    /**
     * Finished mode: the label matches neither click branch, so a click would do nothing even if
     * the button were enabled again.
     */
    private void setModeSelesai() {

        tvAbsen.setText("Absensi Selesai");

        imgAbsen.setImageResource(
                R.drawable.ic_check
        );

        btnAbsenMasuk.setEnabled(false);

        btnAbsenMasuk.setAlpha(0.6f);
    }

    /**
     * Sends a check-in for the session user after a 2000 ms delay, showing a non-cancelable
     * loading dialog for that time and during the request.
     */
    private void absenMasuk() {

        // Disabled at once so a second tap cannot queue another request while the first is
        // pending.
        btnAbsenMasuk.setEnabled(false);

        showLoadingDialog();

        // The delay runs on the main looper, so the request is enqueued from the UI thread after
        // 2000 ms.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {

                    int idUser = sessionManager.getIdUser();

                    ApiClient.getClient()
                            .create(ApiService.class)
                            .absenKaryawan(
                                    "masuk",
                                    String.valueOf(idUser)
                            )
                            .enqueue(new Callback<BasicResponse>() {

                                @Override
                                public void onResponse(
                                        Call<BasicResponse> call,
                                        Response<BasicResponse> response
                                ) {
                                    // fragment bisa sudah dilepas sebelum callback balik
                                    if (!isAdded()) return;

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    // Re-enabled here whatever the result; on success, the
                                    // attendance check below sets the final enabled state and
                                    // label.
                                    btnAbsenMasuk.setEnabled(true);

                                    if (
                                            response.isSuccessful()
                                                    && response.body() != null
                                                    && response.body().isSuccess()
                                    ) {

                                        // The time shown in the success dialog is the device's
                                        // local clock when the response arrives, not a time sent
                                        // by the server.
                                        String waktu =
                                                new SimpleDateFormat(
                                                        "HH:mm",
                                                        Locale.getDefault()
                                                ).format(new Date());

                                        showSuccessDialog(
                                                "Berhasil",
                                                "Absen Masuk Berhasil! Selamat Bekerja.",
                                                waktu + " WIB"
                                        );

                                        // Both reloads run after a success, so the button moves to
                                        // check-out mode and the monthly counts include the new
                                        // record.
                                        cekAbsensiHariIni();
                                        loadSummaryKaryawan();

                                    } else {
                                        // Shows the server's message when a body exists, including
                                        // a success=false body; only an empty body uses the fixed
                                        // fallback text.
                                        DialogHelper.show(requireContext(), DialogHelper.Type.ERROR,
                                                "Gagal",
                                                response.body() != null
                                                        ? response.body().getMessage()
                                                        : "Absen masuk gagal."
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

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    btnAbsenMasuk.setEnabled(true);
                                    DialogHelper.showNetworkError(requireContext(), t);
                                }

                            });

                }, 2000);
    }

    /**
     * Same flow as absenMasuk, with "pulang" as the type and check-out texts; on success the
     * attendance check moves the button to finished mode.
     */
    private void absenPulang() {

        btnAbsenMasuk.setEnabled(false);

        showLoadingDialog();

        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {

                    int idUser = sessionManager.getIdUser();

                    ApiClient.getClient()
                            .create(ApiService.class)
                            .absenKaryawan(
                                    "pulang",
                                    String.valueOf(idUser)
                            )
                            .enqueue(new Callback<BasicResponse>() {

                                @Override
                                public void onResponse(
                                        Call<BasicResponse> call,
                                        Response<BasicResponse> response
                                ) {
                                    // fragment bisa sudah dilepas sebelum callback balik
                                    if (!isAdded()) return;

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    btnAbsenMasuk.setEnabled(true);

                                    if (
                                            response.isSuccessful()
                                                    && response.body() != null
                                                    && response.body().isSuccess()
                                    ) {

                                        String waktu =
                                                new SimpleDateFormat(
                                                        "HH:mm",
                                                        Locale.getDefault()
                                                ).format(new Date());

                                        showSuccessDialog(
                                                "Selesai",
                                                "Absen Pulang Berhasil! Hati-hati di jalan.",
                                                waktu + " WIB"
                                        );

                                        cekAbsensiHariIni();

                                        loadSummaryKaryawan();

                                    } else {
                                        DialogHelper.show(requireContext(), DialogHelper.Type.ERROR,
                                                "Gagal",
                                                response.body() != null
                                                        ? response.body().getMessage()
                                                        : "Absen pulang gagal."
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

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    btnAbsenMasuk.setEnabled(true);
                                    DialogHelper.showNetworkError(requireContext(), t);
                                }

                            });

                }, 2000);
    }

    /**
     * Builds and shows a non-cancelable dialog from a custom layout; the reference is stored in
     * loadingDialog so the request callbacks can dismiss it.
     */
    private void showLoadingDialog() {

        View view =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.dialog_loading_absen,
                                null,
                                false
                        );

        // setCancelable(false) keeps back presses and outside touches from closing it, so it stays
        // open until a callback dismisses it.
        loadingDialog =
                new AlertDialog.Builder(requireContext())
                        .setView(view)
                        .setCancelable(false)
                        .create();

        if (loadingDialog.getWindow() != null) {

            loadingDialog.getWindow()
                    .setBackgroundDrawableResource(
                            android.R.color.transparent
                    );
        }

        loadingDialog.show();
    }

    /**
     * Shows a result dialog with the given title, message and time in a custom layout; the
     * layout's own close button dismisses it.
     */
    private void showSuccessDialog(
            String judul,
            String pesan,
            String waktu
    ) {

        View view =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.dialog_absen_berhasil,
                                null,
                                false
                        );

        TextView tvJudul =
                view.findViewById(R.id.tvJudulAbsen);

        TextView tvPesan =
                view.findViewById(R.id.tvPesanAbsen);

        TextView tvWaktu =
                view.findViewById(R.id.tvWaktuAbsen);

        LinearLayout btnTutup =
                view.findViewById(R.id.btnTutup);

        tvJudul.setText(judul);

        tvPesan.setText(pesan);

        tvWaktu.setText(waktu);

        AlertDialog dialog =
                new AlertDialog.Builder(requireContext())
                        .setView(view)
                        .create();

        if (dialog.getWindow() != null) {

            dialog.getWindow()
                    .setBackgroundDrawableResource(
                            android.R.color.transparent
                    );
        }

        // The lambda holds the local dialog so this close button dismisses only this dialog
        // instance.
        btnTutup.setOnClickListener(v ->
                dialog.dismiss()
        );

        dialog.show();
    }

    /**
     * Formats today's date with the Indonesian locale: full day name, day number without padding,
     * full month name and four-digit year.
     */
    private void tampilTanggalHariIni() {

        String tanggal =
                new SimpleDateFormat(
                        "EEEE, d MMMM yyyy",
                        new Locale("id", "ID")
                ).format(new Date());

        tvTanggalHariIni.setText(tanggal);
    }

    /**
     * Picks the greeting from the device clock's hour of day and shows it next to the session
     * user's name.
     */
    private void tampilGreeting() {

        String nama = sessionManager.getNama();

        int jam =
                Calendar.getInstance()
                        .get(Calendar.HOUR_OF_DAY);

        String ucapan;

        // Ranges are half-open: hours 4 to 10 give morning, 11 to 14 midday, 15 to 17 afternoon,
        // and anything else falls to the evening text; for example, hour 3 fails every test and
        // shows "Selamat Malam,".
        if (jam >= 4 && jam < 11) {

            ucapan = "Selamat Pagi,";

        } else if (jam >= 11 && jam < 15) {

            ucapan = "Selamat Siang,";

        } else if (jam >= 15 && jam < 18) {

            ucapan = "Selamat Sore,";

        } else {

            ucapan = "Selamat Malam,";
        }

        tvGreeting.setText(ucapan);

        tvNamaKaryawan.setText(nama);
    }

    /**
     * Loads this month's present and late counts for the session user and shows them with a day
     * and a times suffix.
     */
    private void loadSummaryKaryawan() {

        int idUser = sessionManager.getIdUser();

        ApiClient.getClient()
                .create(ApiService.class)
                .getSummaryKaryawan(
                        String.valueOf(idUser)
                )
                .enqueue(new Callback<SummaryKaryawanResponse>() {

                    @Override
                    public void onResponse(
                            Call<SummaryKaryawanResponse> call,
                            Response<SummaryKaryawanResponse> response
                    ) {
                        // On an unsuccessful response or a failure the two counters keep whatever
                        // text they showed before.
                        if (response.isSuccessful() && response.body() != null) {
                            tvHadirBulanIni.setText(
                                    response.body().getHadir_bulan_ini() + " Hari"
                            );
                            tvTerlambatBulanIni.setText(
                                    response.body().getTerlambat_bulan_ini() + " Kali"
                            );
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<SummaryKaryawanResponse> call,
                            Throwable t
                    ) {

                    }

                });
    }

    /**
     * Starts the same three asynchronous checks as screen start; each response updates its views
     * when it arrives.
     */
    private void refreshDashboard() {

        cekWifiTerdaftar();

        cekAbsensiHariIni();

        loadSummaryKaryawan();

        // Stopped immediately after the requests are enqueued, so the spinner hides before any of
        // the responses arrive.
        swipeRefresh.setRefreshing(false);
    }

}
