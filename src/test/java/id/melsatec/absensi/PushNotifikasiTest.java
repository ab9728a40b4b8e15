/*
 * Covers FcmService with a data message for the admin. The service posts a system notification
 * with the message's title and body, and an open AdminMainActivity reloads its unread badge.
 * Tapping the notification opens AdminMainActivity on the attendance page (index 2). The test also
 * checks that onNewToken sends the new token to the server for the logged-in user 1.
 */
package id.melsatec.absensi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.RemoteMessage;

import id.melsatec.absensi.fcm.FcmService;
import id.melsatec.absensi.ui.admin.AdminMainActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushNotifikasiTest extends UjiDasar {

    /** The token the stand-in holds for a user (it has no endpoint that reads tokens back). */
    private String tokenDiServer(int idUser) throws Exception {
        Field f = server.getClass().getDeclaredField("pengguna");
        f.setAccessible(true);
        // The map is keyed by the boxed user id. An unknown id gives null here, and the next line
        // then throws.
        Object u = ((Map<?, ?>) f.get(server)).get(idUser);
        Field token = u.getClass().getDeclaredField("fcm_token");
        token.setAccessible(true);
        return (String) token.get(u);
    }

    @Test
    public void pushForTheAdminNotifiesRefreshesTheBadgeAndOpensAttendance() throws Exception {
        sesi(1, "admin", "Administrator");
        AdminMainActivity admin = Robolectric.setupActivity(AdminMainActivity.class);
        tenang();
        TextView badge = admin.findViewById(R.id.tvBadgeNotif);
        // There are no notifications yet, so the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // The check-in creates one unread notification on the server. The push carries no count,
        // so a "1" on the badge can only come from a reload.
        api("absen_karyawan.php", "action", "masuk", "id_user", String.valueOf(tambahKaryawan("Budi", "Kasir")));
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // The sender string only completes the builder; the service reads the "title" and "body"
        // data entries.
        service.onMessageReceived(new RemoteMessage.Builder("absensi@fcm")
                .addData("title", "Karyawan Terlambat").addData("body", "Budi absen masuk pukul 07:30").build());
        tenang();
        assertEquals("1", badge.getText().toString());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Karyawan Terlambat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Budi absen masuk pukul 07:30", n.extras.getString(Notification.EXTRA_TEXT));

        // The PendingIntent's saved intent is what a tap would deliver, so building the activity
        // from it shows how AdminMainActivity handles that tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        AdminMainActivity dibuka = Robolectric.buildActivity(AdminMainActivity.class, tap).setup().get();
        assertEquals(2, ((ViewPager2) dibuka.findViewById(R.id.viewPager)).getCurrentItem());
        LinearLayout navAbsensi = dibuka.findViewById(R.id.navAbsensi);
        // The attendance tab's label (child 1) turns white, which marks it as the selected tab.
        assertEquals(Color.WHITE, ((TextView) navAbsensi.getChildAt(1)).getCurrentTextColor());

        // onNewToken uploads the token, and tenang waits for that request to finish.
        service.onNewToken("token-baru");
        tenang();
        assertEquals("token-baru", tokenDiServer(1));
    }
}
