/*
 * Shows an alert dialog with an icon image, a message and two buttons. The positive "stay" button
 * runs onStay and the negative "leave" button runs onLeave. Both runnables are called without a
 * null check, so both must be given.
 */
package com.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.gd.useful.wifi.R;

public class ExitDialogHelper {

    public static void show(Context context, int iconRes, String message, Runnable onStay, Runnable onLeave) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);

        new AlertDialog.Builder(context)
                .setView(icon)
                .setMessage(message)
                .setPositiveButton(R.string.stay, (dialog, which) -> onStay.run())
                .setNegativeButton(R.string.leave, (dialog, which) -> onLeave.run())
                .show();
    }
}
