package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLibCore;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Robolectric shadows (robolectric.properties) of the AppsFlyer, Adjust, Facebook and FCM calls that
 * would reach their servers: each call is kept, as text, for the tests to check, and nothing is sent.
 * Robolectric keeps them across tests, so a start is tagged with its app.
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

    /** Facebook's Graph requests (settings, app links, event uploads): "<graph path> {parameters}", each answered with {}. */
    @Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
    public static class ShadowFacebookGraph {
        public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected List<GraphResponse> executeBatchAndWait(GraphRequestBatch batch) {
            List<GraphResponse> responses = new ArrayList<>();
            for (GraphRequest request : batch.getRequests()) {
                JSONObject parameters = new JSONObject();
                for (String key : request.getParameters().keySet()) {
                    try {
                        parameters.put(key, String.valueOf(request.getParameters().get(key)));
                    } catch (Exception ignored) {
                    }
                }
                requests.add(request.getGraphPath() + " " + parameters);
                GraphResponse response = new GraphResponse(request, null, "{}", new JSONObject());
                if (request.getCallback() != null) {
                    request.getCallback().onCompleted(response);
                }
                responses.add(response);
            }
            return responses;
        }
    }

    /** FCM's token server: the install gets a token of its own, kept in its preferences, and nothing is sent. */
    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class ShadowFcmToken {
        @Implementation
        protected String blockingGetToken() {
            SharedPreferences install = RuntimeEnvironment.getApplication().getSharedPreferences("fcm_install", Context.MODE_PRIVATE);
            if (!install.contains("token")) {
                install.edit().putString("token", "fcm-" + UUID.randomUUID()).commit();
            }
            return install.getString("token", null);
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
