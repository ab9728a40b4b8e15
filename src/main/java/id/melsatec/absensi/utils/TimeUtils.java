/*
 * Turns a yyyy-MM-dd HH:mm:ss timestamp into an Indonesian relative phrase and switches to a short
 * dated form after a week. It returns the input unchanged when parsing fails.
 */
package id.melsatec.absensi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static String getTimeAgo(String dateTime) {

        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Date past = sdf.parse(dateTime);
            long now = System.currentTimeMillis();
            long diff = now - past.getTime();

            // Each unit is truncated: a 90-minute gap gives minutes 90 and hours 1, so the result
            // is 1 jam lalu. A future time gives a negative gap and returns Baru saja.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            if (minutes < 1) {
                return "Baru saja";
            }
            if (minutes < 60) {
                return minutes + " menit lalu";
            }
            if (hours < 24) {
                return hours + " jam lalu";
            }
            // Reached only at 24 hours or more, so any gap from 24 up to 47 hours reads Kemarin.
            if (days == 1) {
                return "Kemarin";
            }
            if (days < 7) {
                return days + " hari lalu";
            }

            // lebih dari seminggu -> tampilkan tanggal
            SimpleDateFormat out =
                    new SimpleDateFormat("dd MMM yyyy", new Locale("id", "ID"));
            return out.format(past);

        } catch (Exception e) {
            return dateTime;
        }
    }
}
