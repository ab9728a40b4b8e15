package id.melsatec.absensi.ui.karyawan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import id.melsatec.absensi.R;
import id.melsatec.absensi.ui.karyawan.fragment.DashboardKaryawanFragment;
import id.melsatec.absensi.ui.karyawan.fragment.ProfilFragment;
import id.melsatec.absensi.ui.karyawan.fragment.RiwayatFragment;
import id.melsatec.absensi.ui.karyawan.notifikasi.NotifikasiActivityKaryawan;

import java.util.ArrayList;
import java.util.List;

/**
 * The employee's main screen: dashboard, history and profile pages driven by a bottom nav, and
 * the bell that opens the employee's notifications.
 */
public class KaryawanMainActivity extends AppCompatActivity {

    /**
     * Nav items in page order; each is a LinearLayout with its icon at child 0 and label at 1.
     */
    private final int[] navIds = {R.id.navDashboard, R.id.navRiwayat, R.id.navProfil};

    /**
     * Asks for location, without which a phone hides the BSSID that the dashboard's WiFi check
     * reads, and, from SDK 33, for notifications. The dashboard checks the WiFi again in onResume,
     * after the system's dialog closes.
     */
    private void checkPermission() {

        List<String> permissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[0]), 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karyawan);

        checkPermission();

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);

        findViewById(R.id.ivNotification).setOnClickListener(v ->
                startActivity(new Intent(this, NotifikasiActivityKaryawan.class)));

        ViewPager2 viewPager = findViewById(R.id.viewPager);

        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 1:
                        return new RiwayatFragment();
                    case 2:
                        return new ProfilFragment();
                    default:
                        return new DashboardKaryawanFragment();
                }
            }

            @Override
            public int getItemCount() {
                return navIds.length;
            }
        });

        for (int i = 0; i < navIds.length; i++) {
            int page = i;
            findViewById(navIds[i]).setOnClickListener(v -> viewPager.setCurrentItem(page));
        }

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setActiveNav(position);
            }
        });

        setActiveNav(0);
    }

    /**
     * Greys every nav item, then shows the selected one white on the active background.
     */
    private void setActiveNav(int activePage) {

        for (int i = 0; i < navIds.length; i++) {

            LinearLayout nav = findViewById(navIds[i]);
            boolean active = i == activePage;
            int color = active ? Color.WHITE : Color.parseColor("#464555");

            if (active) {
                nav.setBackgroundResource(R.drawable.bottom_nav_active_background);
            } else {
                nav.setBackgroundColor(Color.TRANSPARENT);
            }

            ((ImageView) nav.getChildAt(0)).setColorFilter(color);
            ((TextView) nav.getChildAt(1)).setTextColor(color);
        }
    }
}
