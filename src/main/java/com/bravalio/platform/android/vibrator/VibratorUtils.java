/*
 * Drives the device vibrator through one static on/off switch and one cached Vibrator reference.
 * Each start method checks the switch, then fetches the system vibrator from the current activity
 * and stores it, so that cancelLoopVibrator can later stop whatever was started last. On API 26
 * and above it builds a VibrationEffect; below that it falls back to the older pattern and
 * duration calls.
 */
package com.bravalio.platform.android.vibrator;

import android.app.Service;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;

public class VibratorUtils {

    /**
     * Holds the vibrator fetched by the most recent start call. It stays null until a start method
     * runs with the switch on, and until then cancel does nothing.
     */
    private static Vibrator vibrator;
    /**
     * Global switch, on by default, flipped only through openORCloseVibrator.
     */
    private static boolean isOpenVibrator = true;

    /**
     * patter alternates off and on durations in milliseconds, and amplitudes gives one strength
     * per entry. repeat is the index to loop back to, or -1 for a single pass. Below API 26 the
     * amplitudes are dropped.
     */
    public static void startLoopVibrator(long[] patter, int[] amplitudes, int repeat) {
        if (!isOpenVibrator) {
            return;
        }
        vibrator = (Vibrator) Constant.activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(patter, amplitudes, repeat);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(patter, repeat);
        }
    }

    public static void startLoopVibrator(String pattern) {
        if (!isOpenVibrator) {
            return;
        }
        try {
            vibrator = (Vibrator) Constant.activity.getSystemService(Service.VIBRATOR_SERVICE);
            // The string must be a JSON array of numbers, e.g. "[0,200,100,200]". A parse error or
            // a non-numeric entry is caught and only printed, so nothing vibrates.
            JSONArray array = new JSONArray(pattern);
            long[] ls = new long[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ls[i] = array.getLong(i);
            }
            // Repeat index 0 loops the whole pattern until cancelLoopVibrator is called. No
            // amplitudes are applied on this path.
            vibrator.vibrate(ls, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelLoopVibrator() {
        // Cancel runs whatever the switch, so a loop started before it was turned off stops too.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void startSingleVibrator(long milliseconds, int amplitude) {
        if (!isOpenVibrator) {
            return;
        }
        vibrator = (Vibrator) Constant.activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, amplitude);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Only the value 1 turns vibration on; 0, 2 or any other value turns it off. Turning it off
     * does not stop a vibration that is already running.
     */
    public static void openORCloseVibrator(int open) {
        if (open == 1) {
            isOpenVibrator = true;
        } else {
            isOpenVibrator = false;
        }
    }

    /**
     * Picks an amplitude for the caller. The -1 used below API 26 never reaches the device,
     * because the legacy call takes only the duration.
     */
    public static void startSingleVibrator(long milliseconds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startSingleVibrator(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
        } else {
            startSingleVibrator(milliseconds, -1);
        }
    }

    /**
     * Returns false below API 26, where the query does not exist.
     */
    public static boolean hasAmplitudeControl() {
//        此方法用于查询是否存在振幅（即振动强度）控制。
        Vibrator vibrator = (Vibrator) Constant.activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XinydUtils.logE("hasAmplitudeControl(): " + vibrator.hasAmplitudeControl());
            return vibrator.hasAmplitudeControl();
        } else {
            return false;
        }
    }

    /**
     * Goes through the window's decor view instead of the vibrator, so the on/off switch is not
     * consulted.
     */
    public static void performHapticFeedback(int feedbackConstant) {
        Constant.activity.getWindow().getDecorView().performHapticFeedback(feedbackConstant);
    }


}
