/*
 * Checks the wording TimeUtils.getTimeAgo produces for "yyyy-MM-dd HH:mm:ss" timestamps: just now,
 * minutes, hours, yesterday, days, and a "dd MMM yyyy" date for older ones. Text that is not a
 * timestamp comes back unchanged.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;

import id.melsatec.absensi.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The relative times that both notification lists show. */
public class TimeUtilsTest {

    /**
     * Formats now minus the given minutes in local time, in the pattern getTimeAgo parses.
     */
    private static String lalu(long menit) {
        Date waktu = new Date(System.currentTimeMillis() - menit * 60_000);
        return TimeUtils.getTimeAgo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(waktu));
    }

    @Test
    public void relativeTimeInIndonesianByAge() {
        assertEquals("Baru saja", lalu(0));
        assertEquals("5 menit lalu", lalu(5));
        // 90 minutes reads "1 jam lalu", so hours are whole and rounded down.
        assertEquals("1 jam lalu", lalu(90));
        // 30 hours reads "Kemarin" rather than a count of hours.
        assertEquals("Kemarin", lalu(30 * 60));
        assertEquals("3 hari lalu", lalu(3 * 24 * 60 + 5));
        assertEquals("01 Mar 2026", TimeUtils.getTimeAgo("2026-03-01 10:00:00"));
        assertEquals("kemarin sore", TimeUtils.getTimeAgo("kemarin sore"));
    }
}
