/*
 * Builds and shows a one-button message dialog from the dialog_message layout. The Type picks the
 * icon and the button background. The shorter overload passes no callback, and showNetworkError
 * sets an error title with the throwable's message, or a fixed text when that message is null.
 * Pressing the button closes the dialog and then runs the optional callback.
 */
package id.melsatec.absensi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import id.melsatec.absensi.R;

public class DialogHelper {

    public enum Type {
        SUCCESS, ERROR, INFO, WARNING
    }

    public static void show(
            Context ctx, Type type, String title, String message, Runnable onOk
    ) {

        // Inflated with no parent because the view is handed to the dialog builder, which places
        // it itself.
        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.dialog_message, null);

        ImageView img = v.findViewById(R.id.imgIcon);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        TextView tvMsg = v.findViewById(R.id.tvMessage);
        Button btn = v.findViewById(R.id.btnOk);

        tvTitle.setText(title);
        tvMsg.setText(message);

        switch (type) {
            case SUCCESS:
                img.setImageResource(R.drawable.ic_success);
                btn.setBackgroundResource(R.drawable.bg_button_succes);
                break;

            case ERROR:
                img.setImageResource(R.drawable.ic_error);
                btn.setBackgroundResource(R.drawable.bg_button_eror);
                break;

            case INFO:
                img.setImageResource(R.drawable.ic_info);
                btn.setBackgroundResource(R.drawable.bg_button);
                break;
            case WARNING:
                img.setImageResource(R.drawable.ic_warning2);
                btn.setBackgroundResource(R.drawable.bg_button_warnnig);
                break;
        }

        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setView(v)
                .create();

        // getWindow can return null, so the rounded background is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.bg_dialog_radius
            );
        }

        btn.setOnClickListener(x -> {
            // Dismissed first, so the dialog is already closed when onOk runs; with a null onOk
            // the button just closes it.
            dialog.dismiss();
            if (onOk != null) onOk.run();
        });

        dialog.show();
    }

    /* ===== SHORT ACCESS ===== */

    public static void show(
            Context ctx, Type type, String title, String message
    ) {
        // Same dialog with no callback; the button only closes it.
        show(ctx, type, title, message, null);
    }

    /* ===== COMMON USE CASE ===== */

    public static void showNetworkError(Context ctx, Throwable t) {
        show(
                ctx,
                Type.ERROR,
                "Koneksi Gagal",
                t.getMessage() != null
                        ? t.getMessage()
                        : "Tidak dapat terhubung ke server."
        );
    }
}
