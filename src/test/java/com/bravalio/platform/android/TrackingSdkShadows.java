package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLibCore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Robolectric shadows (robolectric.properties) of the AppsFlyer and Adjust calls that would reach
 * their servers: each call is kept, as text, for the tests to check, and nothing is sent. Robolectric
 * keeps them across tests, so a start is tagged with its app.
 */
public class TrackingSdkShadows {
    /** AppsFlyer's SDK object: "startTracking <app>", "<event> {values}", "uninstallToken <token>". */
    @Implements(value = AppsFlyerLibCore.class, isInAndroidSdk = false)
    public static class ShadowAppsFlyer {
        public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void startTracking(Context context) {
            calls.add("startTracking " + System.identityHashCode(context.getApplicationContext()));
        }

        @Implementation
        protected void trackEvent(Context context, String name, Map<String, Object> values) {
            calls.add(name + " " + new JSONObject(values));
        }

        @Implementation
        protected void updateServerUninstallToken(Context context, String token) {
            calls.add("uninstallToken " + token);
        }

        @Implementation
        protected void sendDeepLinkData(Activity activity) {
        }
    }

    /** Adjust: "onCreate <token> <environment> <app>", "event <token> <revenue> <orderId> {params}", "pushToken <token>". */
    @Implements(value = Adjust.class, isInAndroidSdk = false)
    public static class ShadowAdjust {
        public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void onCreate(AdjustConfig config) {
            calls.add("onCreate " + config.appToken + " " + config.environment + " " + System.identityHashCode(config.context));
        }

        @Implementation
        protected static void trackEvent(AdjustEvent event) {
            calls.add("event " + event.eventToken + " " + event.revenue + " " + event.orderId + " " + event.callbackParameters);
        }

        @Implementation
        protected static void setPushToken(String token, Context context) {
            calls.add("pushToken " + token);
        }
    }

    /** A device with Google Play services (a test's @Config): the Play Billing purchase flow runs. */
    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class ShadowPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
