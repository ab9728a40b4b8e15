/*
 * Menu screen that only dispatches taps. Each row starts another activity, back closes this one,
 * and logout goes through the shared dialog in LoginActivity.
 */
package id.melsatec.absensi.ui.admin.pengaturan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import id.melsatec.absensi.R;
import id.melsatec.absensi.ui.login.LoginActivity;

/**
 * Admin settings: password, the admin's WhatsApp number, the office WiFi networks and logout.
 */
public class PengaturanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);

        // Content is laid out inside the system bars. The light status bar setting makes the
        // status bar icons dark.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        findViewById(R.id.menuUbahPassword).setOnClickListener(v ->
                startActivity(new Intent(this, UbahPasswordActivity.class)));

        findViewById(R.id.menuNoHp).setOnClickListener(v ->
                startActivity(new Intent(this, AdminPhoneActivity.class)));

        findViewById(R.id.menuWiFiAbsensi).setOnClickListener(v ->
                startActivity(new Intent(this, WifiActivity.class)));

        // On confirm, the dialog clears the whole task and opens the login, so this screen is gone
        // too.
        findViewById(R.id.btnLogout).setOnClickListener(v ->
                LoginActivity.tampilDialogLogout(this));
    }
}
