package com.bravalio.platform.android.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics wrapper. Events logged before initialize are dropped.
 */
public class Analytic {
    private static FirebaseAnalytics analytics;

    public static void initialize(Activity activity) {
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    public static void logEvent(String name, Bundle params) {
        if (analytics == null) {
            return;
        }
        XinydUtils.logE("firebase logEvent: " + name);
        analytics.logEvent(name, params);
    }

    /**
     * Logs the platform identity of the current session (uid, device, game, channel) so that the
     * Firebase events can be matched with the platform's own records. Called after login and after
     * a completed order.
     */
    public static void logPlatformEvent() {
        Bundle params = new Bundle();
        if (Constant.currentUser != null) {
            params.putString("uid", Constant.currentUser.getUserID());
        }
        params.putString("device_id", Constant.deviceID);
        params.putString("game_id", String.valueOf(Constant.gameID));
        params.putString("channel", Constant.channel);
        logEvent("platform_event", params);
    }

    /**
     * Analytics falls under performance cookies: inside the EEA collection follows that consent,
     * outside it stays on. marketing concerns ads, which this wrapper does not serve.
     */
    public static void setPrivacyStatus(boolean isEea, boolean performance, boolean marketing) {
        if (analytics == null) {
            return;
        }
        analytics.setAnalyticsCollectionEnabled(!isEea || performance);
    }
}
