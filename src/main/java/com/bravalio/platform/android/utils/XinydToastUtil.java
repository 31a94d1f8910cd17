package com.bravalio.platform.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: the toast is posted to the main looper.
 */
public class XinydToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. A null context shows nothing. */
    public static void showMessage(final Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
