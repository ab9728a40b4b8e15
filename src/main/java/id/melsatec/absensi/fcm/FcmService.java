/*
 * Turns push traffic into two things: device tokens sent to the server, and notifications shown on
 * the phone. A new token from onNewToken, or one fetched after login by simpanTokenSaatIni, goes
 * through simpanToken, which posts it only while a session exists. Each incoming message is read,
 * turned into a notification whose tap target depends on the stored role, and then announced
 * inside the app by a broadcast restricted to this package.
 */
package id.melsatec.absensi.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.melsatec.absensi.R;
import id.melsatec.absensi.api.ApiClient;
import id.melsatec.absensi.api.ApiService;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.ui.admin.AdminMainActivity;
import id.melsatec.absensi.ui.karyawan.KaryawanMainActivity;
import id.melsatec.absensi.utils.Constants;
import id.melsatec.absensi.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push messages: each one becomes a system notification and an ACTION_NEW_NOTIFICATION broadcast
 * to this app, which refreshes the admin's badge. New tokens are stored for the logged-in user.
 */
public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    private static final String CHANNEL_ID = "absensi";

    @Override
    public void onNewToken(@NonNull String token) {
        // A token that arrives while nobody is logged in is dropped here; login later fetches the
        // current token again through simpanTokenSaatIni.
        simpanToken(this, token);
    }

    /**
     * Asks Firebase for the current token and stores it. Without a token (no network, no Play
     * services) this is only logged.
     */
    public static void simpanTokenSaatIni(Context context) {

        // getToken is asynchronous, so the token reaches the server some time after this method
        // returns.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // On success the token goes through the same path as onNewToken, including the
                // logged-in check.
                simpanToken(context, task.getResult());
            } else {
                Log.w(TAG, "Token FCM tidak tersedia", task.getException());
            }
        });
    }

    private static void simpanToken(Context context, String token) {

        SessionManager sessionManager = new SessionManager(context);

        // Without a session there is no user id to attach the token to. The token is not kept for
        // a later attempt.
        if (!sessionManager.isLogin()) return;

        // The user id is sent as a string. The callback runs on the main thread because ApiClient
        // posts callbacks through a main-looper Handler.
        ApiClient.getClient().create(ApiService.class)
                .saveFcmToken(String.valueOf(sessionManager.getIdUser()), token)
                .enqueue(new Callback<BasicResponse>() {

                    @Override
                    public void onResponse(@NonNull Call<BasicResponse> call,
                                           @NonNull Response<BasicResponse> response) {
                        // The outcome is only logged and nothing retries. An HTTP error response
                        // logs false, while a network failure lands in onFailure instead.
                        Log.d(TAG, "Token tersimpan = " + response.isSuccessful());
                    }

                    @Override
                    public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {
                        Log.e(TAG, "Token gagal disimpan", t);
                    }
                });
    }

    /**
     * Reads title and body from the notification part, or from the data part of a data message.
     * Tapping opens the admin's attendance page, or the employee's main screen.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        RemoteMessage.Notification notification = message.getNotification();

        // The notification payload wins when present. Otherwise the data keys "title" and "body"
        // are used, and either may be null, which leaves that line of the notification blank.
        String judul = notification != null
                ? notification.getTitle()
                : message.getData().get("title");

        String pesan = notification != null
                ? notification.getBody()
                : message.getData().get("body");

        // The role is read when the message arrives. Any role other than "admin", including none
        // at all, opens the employee screen.
        Intent buka = "admin".equals(new SessionManager(this).getRole())
                ? new Intent(this, AdminMainActivity.class).putExtra("open_page", "absensi")
                : new Intent(this, KaryawanMainActivity.class);

        // CLEAR_TOP reuses an instance already on the back stack and closes the activities above
        // it, instead of stacking a second copy.
        buka.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every notification uses request code 0 for the same target, so they share one
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, buka,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = getSystemService(NotificationManager.class);

        // This runs on every message. Creating a channel whose id already exists does not add a
        // second channel.
        manager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "Notifikasi Absensi", NotificationManager.IMPORTANCE_HIGH));

        // The id is the current time truncated to int, so each message normally gets its own
        // notification. Two messages within the same millisecond would share an id, and the second
        // would replace the first.
        manager.notify((int) System.currentTimeMillis(),
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(judul)
                        .setContentText(pesan)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build());

        // setPackage limits delivery to receivers in this app.
        sendBroadcast(new Intent(Constants.ACTION_NEW_NOTIFICATION).setPackage(getPackageName()));
    }
}
