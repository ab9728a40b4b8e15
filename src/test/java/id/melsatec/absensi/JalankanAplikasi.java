package id.melsatec.absensi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import id.melsatec.absensi.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app started as a user starts it, with Robolectric as the phone: the launcher activity, against
 * the server that -Dabsensi.api.url names, and what its first screen shows. Run by the README's
 * command only (its name is outside the test suite's pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class JalankanAplikasi {

    @Test
    public void mulai() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "id.melsatec.absensi.firebaseinitprovider");
        cetak(Robolectric.setupActivity(LoginActivity.class).getWindow().getDecorView());
    }

    private static void cetak(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            System.out.println(tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cetak(((ViewGroup) v).getChildAt(i));
        }
    }
}
