/*
 * Sends attribution and in-game events to AppsFlyer, and for some events also to Adjust through
 * AdjustHelper. initTracking must run once before the other methods, because it registers the dev
 * key and listener and then starts tracking. Each event method builds a fresh HashMap of af_
 * parameters, reads shared state from Constant (activity, deviceID, channel, currentUser) and
 * passes the map to AppsFlyerLib.trackEvent. Exceptions are caught and printed, so a failed report
 * never reaches the caller. savePrivacyStatus keeps the last consent choice in static fields and
 * pauses or resumes AppsFlyer to match.
 */
package com.bravalio.platform.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so the class holds no instance state; the privacy fields below are
 * shared by every caller.
 */
public class XinydAFTracking {
    /**
     * Passed only to AppsFlyerLib.init in initTracking.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * The listener only logs what AppsFlyer reports and stores nothing, so no other method here
     * relies on conversion or attribution data.
     */
    public static void initTracking(Application app){
        Log.d("LOG_TAG", "=============initTracking==============");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        Log.d("LOG_TAG", "=============initTracking  init==============");
        // init has to come before startTracking so that the key and listener are registered when
        // tracking starts.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, app.getApplicationContext());
        Log.d("LOG_TAG", "=============initTracking  startTracking==============");
        AppsFlyerLib.getInstance().startTracking(app);
        Log.d("LOG_TAG", "=============initTracking  startTracking end==============");
    }

    /**
     * With a null user an empty map is still sent, so af_login fires without a uid or device_id.
     */
    public static void loginTracking(XinydUser user){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (user != null) {
                eventValue.put("uid", user.getUserID());
                eventValue.put("device_id", Constant.deviceID);
            }
            // Reports to AppsFlyer first and then to Adjust; if the AppsFlyer call throws, the
            // Adjust event for this login is skipped.
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_login", eventValue);
            AdjustHelper.eventTrack("adjust_login", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loginTracking, but it sends af_complete_registration and the Adjust event
     * adjust_register.
     */
    public static void registerTracking(XinydUser user){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (user != null) {
                eventValue.put("uid", user.getUserID());
                eventValue.put("device_id", Constant.deviceID);
            }
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_complete_registration", eventValue);
            AdjustHelper.eventTrack("adjust_register", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level is fixed at 10 whatever the arguments are; null params are left out rather than
     * sent as nulls.
     */
    public static void playerLevelTenTracking(String param1, String param2, String param3, String param4, String param5){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_level",10);
            if (param1 != null) {
                eventValue.put("af_param_1", param1);
            }
            if (param2 != null) {
                eventValue.put("af_param_2", param2);
            }
            if (param3 != null) {
                eventValue.put("af_param_3", param3);
            }
            if (param4 != null) {
                eventValue.put("af_param_4", param4);
            }
            if (param5 != null) {
                eventValue.put("af_param_5", param5);
            }
            // Put even when Constant.channel is null, because HashMap accepts null values.
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_level_achieved", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameter layout as playerLevelTenTracking but with no af_level entry.
     */
    public static void playerCompleteTutorial(String param1, String param2, String param3, String param4, String param5){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (param1 != null) {
                eventValue.put("af_param_1", param1);
            }
            if (param2 != null) {
                eventValue.put("af_param_2", param2);
            }
            if (param3 != null) {
                eventValue.put("af_param_3", param3);
            }
            if (param4 != null) {
                eventValue.put("af_param_4", param4);
            }
            if (param5 != null) {
                eventValue.put("af_param_5", param5);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_tutorial_completion", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The revenue goes out as the caller's string, and the currency is always USD. Only AppsFlyer
     * is told; Adjust purchases go through AdjustHelper.purchaseTrack.
     */
    public static void purchaseTracking(String price, String orderSn){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", "USD");
            eventValue.put("order_sn", orderSn);
            // uid and device_id are added only when non-empty, so a missing login still sends the
            // purchase without them.
            if (Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                eventValue.put("uid", Constant.currentUser.getUserID());
            }
            if (!TextUtils.isEmpty(Constant.deviceID)) {
                eventValue.put("device_id", Constant.deviceID);
            }
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_purchase", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other event methods, null params are put as they are instead of being skipped.
     */
    public static void inviteTracking(String param1, String param2){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_param_1", param1);
            eventValue.put("af_param_2", param2);
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_invite", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the caller's map by adding uid and device_id to it. If eventValue is null, the put
     * throws inside the try and neither SDK receives the event.
     */
    public static void tracking(String eventName, Map<String, Object> eventValue) {
        // A null or empty name returns before anything is logged or sent.
        if(eventName == null || "".equals(eventName)) {
            return;
        }
        XinydUtils.logE("af tracking eventName: " + eventName);
        try {
            if (Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                eventValue.put("uid", Constant.currentUser.getUserID());
            }
            if (!TextUtils.isEmpty(Constant.deviceID)) {
                eventValue.put("device_id", Constant.deviceID);
            }
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, eventValue);
            // Adjust gets the same name with no values; AdjustHelper.eventTrack maps it to an
            // event token or uses the name itself.
            AdjustHelper.eventTrack(eventName, null);
            XinydUtils.logE(eventName + " tracking end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the values as a JSON object string. Unlike the Map overload it adds no uid or
     * device_id and never calls Adjust. Unparsable or null JSON throws, which is caught, and
     * nothing is sent.
     */
    public static void tracking(String eventName, String eventValues) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            JSONObject dataJson = new JSONObject(eventValues);
            // A non-empty revenue field turns any call into af_purchase, whatever eventName is.
            // For example {"revenue":"4.99"} sends af_revenue "4.99", af_currency USD and
            // af_param_10 set to the channel.
            if(!TextUtils.isEmpty(dataJson.optString("revenue",""))) {
                eventValue.put("af_revenue", dataJson.optString("revenue",""));
                eventValue.put("af_currency", "USD");
                eventValue.put("af_param_10", Constant.channel);
                AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_purchase", eventValue);
            } else {
                // Keys are dropped and values are numbered in the order the iterator returns them.
                // For example {"a":"x","b":"y"} gives af_param_1=x and af_param_2=y.
                Iterator<String> iterator=dataJson.keys();
                int index = 1;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = dataJson.getString(key);
                    eventValue.put("af_param_" + index, value);
                    ++index;
                }
                // With ten or more keys this overwrites af_param_10 whenever a channel is set.
                if(!TextUtils.isEmpty(Constant.channel)) {
                    eventValue.put("af_param_10", Constant.channel);
                }
                // Only af_regist, af_tutorial and af_level are renamed; af_login, af_invite and
                // the default all send eventName unchanged.
                switch (eventName){
                    case "af_regist":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_complete_registration", eventValue);
                        break;
                    case "af_tutorial":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_tutorial_completion", eventValue);
                        break;
                    case "af_level":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_level_achieved", eventValue);
                        break;
                    case "af_login":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_login", eventValue);
                        break;
                    case "af_invite":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_invite", eventValue);
                        break;
                    default:
                        XinydUtils.logE("af tracking ----> " + eventName);
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, eventValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The privacy choices last given to savePrivacyStatus. */
    public static boolean isEeaLocation;
    /**
     * Both default to true until savePrivacyStatus is first called, and they hold the derived
     * value rather than the raw argument.
     */
    public static boolean performanceAllowed = true;
    public static boolean marketingAllowed = true;

    /** Ties later AppsFlyer events to the player. */
    public static void setAFCustomerUserID(String userID) {
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(userID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside the EEA both options count as allowed, as in XinydAdjust.setPrivacyStatus. AppsFlyer
     * 5.x has no consent API, so tracking is stopped while marketing is not allowed and resumed
     * when it is.
     */
    public static void savePrivacyStatus(boolean isEea, boolean performance, boolean marketing) {
        isEeaLocation = isEea;
        // For example, isEea=false with both choices false still stores true for both; isEea=true
        // with marketing=false stores marketingAllowed=false.
        performanceAllowed = !isEea || performance;
        marketingAllowed = !isEea || marketing;
        try {
            // Passing true stops AppsFlyer tracking and false resumes it, so calling this again
            // with marketing allowed undoes an earlier stop.
            AppsFlyerLib.getInstance().stopTracking(!marketingAllowed, Constant.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
