package com.mellator.prjM.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class DialogUtils {

    /**
     * Dismisses the dialog after the delay, unless it is gone already.
     */
    public static void closeDialogAfterDelay(final AlertDialog dialog, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, ms);
    }
}
