/*
 * Wraps the Adjust SDK: it sets up Adjust, reports events and purchases, and keeps the Adjust
 * device id (adid) in sync with the platform server. Every public method first checks for the
 * Adjust class with Class.forName, and if the SDK is missing it catches the exception and logs "no
 * adjust sdk" instead of failing. Two static fields are shared: mAdjustID caches the adid, set
 * from attribution callbacks or from getAdjsutID, and mAdjustEventCode is created on first use to
 * turn event names into Adjust event tokens. A new adid goes to the server through
 * updateDeviceAdjustID, which waits while game package info is still loading.
 */
package com.bravalio.platform.android.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdjustHelper {

    /**
     * Stays empty until attribution reports an adid or getAdjsutID fetches one; the attribution
     * listener compares new ids against it.
     */
    private static String mAdjustID;
    private static AdjustEventCode mAdjustEventCode;

    private static void log(String msg){
        XinydUtils.logE("AdjustHelper: " + msg);
    }

    public static void initAdjust(Application app, String adjustID, boolean debuggable) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            String adjustEnv = "production";
            if(debuggable) {
                adjustEnv = "sandbox";
            }
            // The fourth AdjustConfig argument allows the SUPRESS log level, so release builds
            // (debuggable false) pass true and can silence logging fully.
            AdjustConfig config = new AdjustConfig(app, adjustID, adjustEnv, !debuggable);
            if(debuggable) {
                config.setLogLevel(LogLevel.VERBOSE);
            } else {
                config.setLogLevel(LogLevel.SUPRESS);
            }

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    String adids = attribution.adid;
                    // Skips repeat reports of the same adid, so the server is contacted only when
                    // the id is new or changes.
                    if(!TextUtils.isEmpty(mAdjustID) && mAdjustID.equals(adids)) {
                        return;
                    }
                    if(!TextUtils.isEmpty(adids)) {
                        mAdjustID = adids;
                        updateDeviceAdjustID(adids);
                    }
                }
            });

            Adjust.onCreate(config);

            // Adjust.onResume and onPause run on every activity resume and pause in the app, which
            // is how Adjust measures sessions without code in each activity.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }

    /**
     * Hands the push token to Adjust; a missing SDK is only logged.
     */
    public static void uninstallTrack(Context context, String fcmToken) {
        try {
            Class.forName("com.adjust.sdk.Adjust");

            Adjust.setPushToken(fcmToken, context);
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }

    /**
     * Returns the cached id if there is one. Otherwise it asks Adjust, and an empty or null answer
     * is not treated as cached, so the next call asks again. It returns "" only when the SDK class
     * is missing.
     */
    public static String getAdjsutID() {
        if(!TextUtils.isEmpty(mAdjustID)) {
            return mAdjustID;
        } else {
            try {
                Class.forName("com.adjust.sdk.Adjust");

                mAdjustID = Adjust.getAdid();

                return mAdjustID;
            } catch (Exception e) {
                log("no adjust sdk");
            }
        }
        return "";
    }

    /**
     * Re-sends the current adid without updating or checking mAdjustID. A null attribution throws
     * inside the try and is silently ignored.
     */
    public static void updateAdjustID() {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            AdjustAttribution attribution = Adjust.getAttribution();
            String adids = attribution.adid;
            if(!TextUtils.isEmpty(adids)) {
                updateDeviceAdjustID(adids);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If neither flag is set, the id is dropped and is not queued for later.
     */
    private static void updateDeviceAdjustID(final String adjustID) {
        // 如果getGamePackageInfo接口执行完毕后，直接调用接口更新adjustID
        if(XinydConfig.isGetGamePackageInfoFinished) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("adjust_id", adjustID);
                        String result = XinydNetwork.makeRequest(Constant.platformURL, params, "update_device_adjust_id");
                        XinydUtils.logE("update_device_adjust_id result: " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if(XinydConfig.isGetGamePackageInfoing) {
            // 如果getGamePackageInfo正在执行中，等待后再次尝试更新adjustID
            new Thread() {
                @Override
                public void run() {
                    // Polls every 500 ms for up to 21 rounds, about 10.5 s. For example, if
                    // loading ends after 1.2 s, the loop exits after 3 sleeps and the recursive
                    // call posts the id. If it is still loading after 21 rounds, the recursive
                    // call starts another waiting thread.
                    int i = 0;
                    do {
                        try {
                            sleep(500);

                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (XinydConfig.isGetGamePackageInfoing && i <= 20);
                    updateDeviceAdjustID(adjustID);
                }
            }.start();
        }
    }

    /**
     * The order id is passed both as the Adjust order id and inside the callback_params JSON.
     * JSONObject.put drops a null value, so a null orderSn leaves order_sn out.
     */
    public static void purchaseTrack(double revenue, String orderSn) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            if(mAdjustEventCode == null) {
                mAdjustEventCode = new AdjustEventCode();
            }
            AdjustEvent adjustEvent = new AdjustEvent(mAdjustEventCode.getCode("adjust_purchase"));
            adjustEvent.setRevenue(revenue, "USD");
            adjustEvent.setOrderId(orderSn);
            JSONObject params = new JSONObject();
            params.put("order_sn", orderSn);
            if(Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                params.put("uid", Constant.currentUser.getUserID());
            }
            if(!TextUtils.isEmpty(Constant.deviceID)) {
                params.put("device_id", Constant.deviceID);
            }
            if(params.length() != 0) {
                adjustEvent.addCallbackParameter("callback_params", params.toString());
            }
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }

    /**
     * Turns the name into an event token, falling back to the name itself when there is no code.
     * Each eventValues entry becomes its own callback parameter, and uid and device_id are grouped
     * into one callback_params JSON string. For example, eventTrack("adjust_login", null) sends
     * only callback_params, and only when a uid or device id exists.
     */
    public static void eventTrack(String eventName, JSONObject eventValues) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            if(mAdjustEventCode == null) {
                mAdjustEventCode = new AdjustEventCode();
            }
            XinydUtils.logE("adjust eventTrack eventName: " + eventName);
            String eventCode = mAdjustEventCode.getCode(eventName);
            XinydUtils.logE("adjust eventTrack eventCode: " + eventCode);
            if(TextUtils.isEmpty(eventCode)) {
                eventCode = eventName;
            }
            AdjustEvent adjustEvent = new AdjustEvent(eventCode);
            if( eventValues != null && eventValues.length() > 0) {
                Iterator<String> keys = eventValues.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    adjustEvent.addCallbackParameter(key, eventValues.optString(key));
                }
            }
            JSONObject params = new JSONObject();
            if(Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                params.put("uid", Constant.currentUser.getUserID());
            }
            if(!TextUtils.isEmpty(Constant.deviceID)) {
                params.put("device_id", Constant.deviceID);
            }
            if(params.length() != 0) {
                adjustEvent.addCallbackParameter("callback_params", params.toString());
            }
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }
}
