/*
 * Runs the admin home screen: a four-page ViewPager2 driven by a bottom bar of four nav layouts,
 * with an unread-notification badge in the header. onCreate must assign sessionManager and
 * tvBadgeNotif before it registers the receiver, because onResume and each ACTION_NEW_NOTIFICATION
 * broadcast both call loadBadgeNotif, which reads them; onDestroy releases the receiver. Every
 * page change, whether from a nav tap, a swipe or the open_page extra, passes through one
 * page-change callback that moves the highlight via setActiveNav. Missing location permission, and
 * from API 33 notification permission, are requested with code 100, and a warning dialog follows
 * if either is refused.
 */
package id.melsatec.absensi.ui.admin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager2.widget.ViewPager2;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.NotifikasiUnreadResponse;
import id.melsatec.absensi.ui.admin.notifikasi.NotifikasiActivity;
import id.melsatec.absensi.ui.admin.pengaturan.PengaturanActivity;
import id.melsatec.absensi.utils.Constants;
import id.melsatec.absensi.utils.DialogHelper;
import id.melsatec.absensi.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminMainActivity extends AppCompatActivity {

    /**
     * Shows the unread count when the server reports more than zero and is hidden otherwise.
     */
    private TextView tvBadgeNotif;
    private SessionManager sessionManager;
    /**
     * Pages 0 to 3 map to navDashboard, navKaryawan, navAbsensi and navRekap in that order, both
     * in initBottomNav and in the page-change switch.
     */
    private ViewPager2 viewPager;

    /**
     * Collects only the permissions not yet granted, so when all are held no request is made and
     * no dialog can follow.
     */
    private void checkPermission() {

        List<String> permissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that it is neither
        // checked nor requested.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (!permissions.isEmpty()) {
            // Request code 100 must match the check in onRequestPermissionsResult, which ignores
            // any other code.
            requestPermissions(permissions.toArray(new String[0]), 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        checkPermission();

        ImageView ivNotification = findViewById(R.id.ivNotification);
        ivNotification.setOnClickListener(v ->
                startActivity(new Intent(this, NotifikasiActivity.class))
        );

        // Must exist before the receiver is registered and before onResume runs, since
        // loadBadgeNotif reads the user id from it.
        sessionManager = new SessionManager(this);

        tvBadgeNotif = findViewById(R.id.tvBadgeNotif);

        ImageView ivSetting = findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(v ->
                startActivity(new Intent(this, PengaturanActivity.class))
        );

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        WindowInsetsControllerCompat wic =
                new WindowInsetsControllerCompat(
                        getWindow(),
                        getWindow().getDecorView()
                );

        wic.setAppearanceLightStatusBars(true);

        // RECEIVER_NOT_EXPORTED means broadcasts sent by other apps do not reach this receiver, so
        // the badge refreshes on this app's own ACTION_NEW_NOTIFICATION intents.
        registerReceiver(
                notifReceiver,
                new IntentFilter(Constants.ACTION_NEW_NOTIFICATION),
                Context.RECEIVER_NOT_EXPORTED
        );

        viewPager = findViewById(R.id.viewPager);

        MainPagerAdapter adapter = new MainPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Every page stays attached, so a list whose answer lands while the pager scrolls is laid out.
        viewPager.setOffscreenPageLimit(adapter.getItemCount() - 1);

        // Order matters: viewPager must be set before the nav listeners use it, and the page
        // callback must be registered before the open_page jump so the highlight follows it.
        initBottomNav();
        initViewPagerListener();
        // Sets the starting highlight directly instead of relying on the page callback for page 0.
        setActiveNav(R.id.navDashboard);

        String page = getIntent().getStringExtra("open_page");
        // An open_page extra of "absensi" opens page 2; any other value, or no extra, leaves the
        // pager on page 0.
        if ("absensi".equals(page)) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Refreshes the badge on every return to this screen, including after NotifikasiActivity
        // or PengaturanActivity closes.
        loadBadgeNotif();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(notifReceiver);
    }

    /**
     * Asks the server for the logged-in user's unread count, sending the id as a string, and
     * updates the badge inside the Retrofit callback, which Retrofit on Android delivers on the
     * main thread. A new ApiService is created on each call.
     */
    private void loadBadgeNotif() {

        ApiService api = ApiClient.getClient()
                .create(ApiService.class);

        api.getUnreadNotifikasi(
                String.valueOf(sessionManager.getIdUser())
        ).enqueue(new Callback<NotifikasiUnreadResponse>() {

            @Override
            public void onResponse(
                    @NonNull Call<NotifikasiUnreadResponse> call,
                    @NonNull Response<NotifikasiUnreadResponse> response
            ) {

                android.util.Log.d(
                        "BADGE_COUNT",
                        "RESPONSE = " + response.isSuccessful()
                );

                // An unsuccessful status or an empty body leaves the badge as it was; otherwise a
                // total of 3 shows "3", while 0 or a negative total hides the badge.
                if (response.isSuccessful()
                        && response.body() != null) {

                    int total =
                            response.body().getTotal();

                    android.util.Log.d(
                            "BADGE_COUNT",
                            "TOTAL = " + total
                    );

                    if (total > 0) {

                        tvBadgeNotif.setVisibility(
                                View.VISIBLE
                        );

                        tvBadgeNotif.setText(
                                String.valueOf(total)
                        );

                    } else {

                        tvBadgeNotif.setVisibility(
                                View.GONE
                        );
                    }
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<NotifikasiUnreadResponse> call,
                    @NonNull Throwable t
            ) {

                // A network failure is only logged, and the badge keeps its last state.
                android.util.Log.e(
                        "BADGE_COUNT",
                        String.valueOf(t.getMessage())
                );
            }
        });
    }

    /**
     * Each new-notification broadcast triggers a fresh server load rather than reading a count
     * from the intent.
     */
    private final BroadcastReceiver notifReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(
                        Context context,
                        Intent intent
                ) {

                    android.util.Log.d(
                            "FCM_BADGE",
                            "BROADCAST RECEIVED"
                    );

                    loadBadgeNotif();
                }
            };

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        // Only results for the request made in checkPermission are handled.
        if (requestCode != 100) {
            return;
        }

        boolean locationDenied = false;
        boolean notifDenied = false;

        // permissions and grantResults are parallel arrays, so index i pairs each name with its
        // result; if the request was cancelled both are empty and no dialog appears.
        for (int i = 0; i < permissions.length; i++) {

            if (Manifest.permission.ACCESS_FINE_LOCATION
                    .equals(permissions[i])) {

                if (grantResults[i]
                        != PackageManager.PERMISSION_GRANTED) {

                    locationDenied = true;

                    android.util.Log.d(
                            "PERMISSION",
                            "Lokasi ditolak"
                    );

                } else {

                    android.util.Log.d(
                            "PERMISSION",
                            "Lokasi diberikan"
                    );
                }
            }

            if (Build.VERSION.SDK_INT >= 33 &&
                    Manifest.permission.POST_NOTIFICATIONS
                            .equals(permissions[i])) {

                if (grantResults[i]
                        != PackageManager.PERMISSION_GRANTED) {

                    notifDenied = true;

                    android.util.Log.d(
                            "PERMISSION",
                            "Notifikasi ditolak"
                    );

                } else {

                    android.util.Log.d(
                            "PERMISSION",
                            "Notifikasi diberikan"
                    );
                }
            }
        }

        // One dialog covers both refusals, so the user sees it once even if both permissions were
        // denied.
        if (locationDenied || notifDenied) {

            DialogHelper.show(
                    this,
                    DialogHelper.Type.WARNING,
                    "Izin Diperlukan",
                    "Izin lokasi dan notifikasi diperlukan agar seluruh fitur aplikasi dapat berjalan dengan baik."
            );
        }
    }

    /**
     * Each tap only moves the pager; the highlight then changes through the page callback, so taps
     * and swipes share one path.
     */
    private void initBottomNav() {

        findViewById(R.id.navDashboard)
                .setOnClickListener(
                        v -> viewPager.setCurrentItem(0)
                );

        findViewById(R.id.navKaryawan)
                .setOnClickListener(
                        v -> viewPager.setCurrentItem(1)
                );

        findViewById(R.id.navAbsensi)
                .setOnClickListener(
                        v -> viewPager.setCurrentItem(2)
                );

        findViewById(R.id.navRekap)
                .setOnClickListener(
                        v -> viewPager.setCurrentItem(3)
                );
    }

    private void initViewPagerListener() {

        viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {

                    @Override
                    public void onPageSelected(int position) {

                        super.onPageSelected(position);

                        // Positions outside 0 to 3 leave the highlight unchanged.
                        switch (position) {

                            case 0:
                                setActiveNav(R.id.navDashboard);
                                break;

                            case 1:
                                setActiveNav(R.id.navKaryawan);
                                break;

                            case 2:
                                setActiveNav(R.id.navAbsensi);
                                break;

                            case 3:
                                setActiveNav(R.id.navRekap);
                                break;
                        }
                    }
                });
    }

    /**
     * Resets all four nav items to a transparent background and the inactive tint, then styles
     * only activeId, so exactly one item ends up highlighted. Each nav layout must hold its
     * ImageView at child 0 and its TextView at child 1, or the casts throw ClassCastException, and
     * activeId must name a LinearLayout built the same way.
     */
    private void setActiveNav(int activeId) {

        LinearLayout[] navs = new LinearLayout[] {

                findViewById(R.id.navDashboard),

                findViewById(R.id.navKaryawan),

                findViewById(R.id.navAbsensi),

                findViewById(R.id.navRekap)
        };

        int inactiveColor =
                Color.parseColor("#464555");

        for (LinearLayout nav : navs) {

            nav.setBackgroundColor(
                    Color.TRANSPARENT
            );

            ((TextView) nav.getChildAt(1))
                    .setTextColor(
                            inactiveColor
                    );

            ((ImageView) nav.getChildAt(0))
                    .setColorFilter(
                            inactiveColor
                    );
        }

        LinearLayout active =
                findViewById(activeId);

        // White icon and text on the active background replace the inactive tint that the loop
        // just applied.
        active.setBackgroundResource(
                R.drawable.bottom_nav_active_background
        );

        ((TextView) active.getChildAt(1))
                .setTextColor(
                        Color.WHITE
                );

        ((ImageView) active.getChildAt(0))
                .setColorFilter(
                        Color.WHITE
                );
    }
}
