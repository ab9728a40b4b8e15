/*
 * Supplies the fragments for the admin ViewPager2. Each position maps to a fresh fragment, and the
 * item count fixes how many pages can be swiped.
 */
package id.melsatec.absensi.ui.admin;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import id.melsatec.absensi.ui.admin.fragment.AbsensiFragment;
import id.melsatec.absensi.ui.admin.fragment.DashboardFragment;
import id.melsatec.absensi.ui.admin.fragment.KaryawanFragment;
import id.melsatec.absensi.ui.admin.fragment.RekapFragment;

/**
 * The four admin pages, in the bottom nav's order: 0 dashboard, 1 karyawan, 2 absensi, 3 rekap.
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0, and any value outside 1 to 3, yields the dashboard.
        switch (position) {
            case 1:
                return new KaryawanFragment();
            case 2:
                return new AbsensiFragment();
            case 3:
                return new RekapFragment();
            default:
                // ViewPager2 only asks for positions 0 through 3, bounded by getItemCount, so in
                // practice this branch serves page 0.
                return new DashboardFragment();
        }
    }

    @Override
    public int getItemCount() {
        // This must match the number of pages the bottom nav can select. Raising it without a new
        // case would show extra dashboard pages.
        return 4;
    }
}
