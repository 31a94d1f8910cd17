/*
 * Sets up the Adjust attribution SDK and forwards its data. init picks the Adjust app token from
 * the package name, a lookup that also fills the static loginEventToken, starts Adjust in
 * production mode and registers activity callbacks that pass resume and pause on to Adjust. When
 * Adjust reports an attribution change, updateAdjustDataToPlatform posts it to the platform
 * server, waiting on a background thread if game package info is still loading. loginTracking
 * relies on init having set loginEventToken, and setPrivacyStatus runs only for packages accepted
 * by enableAdjust.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class XinydAdjust {
    /**
     * Written only as a side effect of getAppToken during init; the stone-age and nexus-war
     * package cases leave it untouched, so read it only after init.
     */
    public static String loginEventToken;

    public static void init(Application application) {

        String appToken = getAppToken(application.getPackageName());
        // Always production; no path here selects another Adjust environment.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                XinydUtils.logD("onAttributionChanged attribution");
                updateAdjustDataToPlatform(attribution);
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                XinydUtils.logD("launchReceivedDeeplink: "+deeplink.getPath());
                return true;
            }
        });

        Adjust.onCreate(config);
        // Adjust.onCreate runs first so the SDK is configured before these callbacks start
        // forwarding onResume and onPause.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other callbacks are empty because the
     * interface requires them.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Values are read from Constant at call time, so call this after deviceID and currentPlayerID
     * are known; sdk_version is a fixed string.
     */
    public static void initSessionParameter() {
        try {
            // if no adjust_sdk, throw java.lang.ClassNotFoundException
            Class.forName("com.adjust.sdk.Adjust");

            Adjust.addSessionCallbackParameter("device_id", Constant.deviceID);
            Adjust.addSessionCallbackParameter("player_id", Constant.currentPlayerID);
            Adjust.addSessionCallbackParameter("os_type", "android");
            Adjust.addSessionCallbackParameter("game_id", String.valueOf(Constant.gameID));
            Adjust.addSessionCallbackParameter("sdk_version", "2.240304.1");
            Adjust.addSessionCallbackParameter("package_name", Constant.packageName);
        } catch(Exception e) {
            // Because of the class check above, a missing Adjust library ends here with a log line
            // instead of a crash.
            XinydUtils.logE("no adjust sdk");
        }
    }

    /**
     * Only game IDs 137, 133, 138 and 139 fall through to send the event; any other ID returns
     * without tracking. The event uses loginEventToken set by getAppToken and tags it with the
     * user ID as "uid".
     */
    public static void loginTracking(final XinydUser user) {
        try {
            switch (Constant.gameID) {
                case 137:
                case 133:
                case 138:
                case 139:
                    break;

                default:
                    return;
            }

            AdjustEvent event = new AdjustEvent(loginEventToken);
            event.addCallbackParameter("uid", user.getUserID());
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early unless enableAdjust accepts Constant.activity's package. Outside the EEA both
     * consents are forced on: e.g. (false, false, false) sends eea "0", ad_user_data "1",
     * ad_personalization "1", while (true, true, false) sends "1", "1", "0".
     */
    public static void setPrivacyStatus(boolean isEaa, boolean performance, boolean marketing) {

        if (!enableAdjust(Constant.activity)) {
            return;
        }

        if (!isEaa) {
            performance = true;
            marketing = true;
        }

        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", isEaa ? "1" : "0");
        // performance maps to ad_user_data and marketing to ad_personalization, both under the
        // "google_dma" partner.
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", performance ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", marketing ? "1" : "0");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * Three cases: package info ready posts now on a new thread; a fetch still in progress starts
     * a waiting thread; neither drops this attribution.
     */
    private static void updateAdjustDataToPlatform(final AdjustAttribution adjustAttribution){

        if(XinydConfig.isGetGamePackageInfoFinished) {
            (new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        HashMap<String, String> params = new HashMap();
                        JSONObject object = new JSONObject();
                        object.put("tracker_token", adjustAttribution.trackerToken);
                        object.put("tracker_name", adjustAttribution.trackerName);
                        object.put("network", adjustAttribution.network);
                        object.put("campaign", adjustAttribution.campaign);
                        object.put("adgroup", adjustAttribution.adgroup);
                        object.put("creative", adjustAttribution.creative);
                        object.put("click_label", adjustAttribution.clickLabel);
                        object.put("adjust_id", adjustAttribution.adid);
                        object.put("cost_type", adjustAttribution.costType);
                        object.put("cost_amount", String.valueOf(adjustAttribution.costAmount));
                        object.put("cost_currency", adjustAttribution.costCurrency);

                        // All attribution fields travel as one JSON string in the single form
                        // field "aj_data" of the update_device_info request.
                        params.put("aj_data", object.toString());
                        String result = XinydNetwork.makeRequest(Constant.platformURL, params, "update_device_info");
                        XinydUtils.logD("update_device_info" + " result: " + result);


                    }catch (Exception e){
                        SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                    }

                }
            })).start();

        }else{
            if(XinydConfig.isGetGamePackageInfoing){
                (new Thread() {
                    @Override
                    public void run() {
                        // Polls every 500 ms while the fetch is in progress, up to 21 sleeps (the
                        // loop exits once getCount reaches 21), about 10.5 s; an interrupted sleep
                        // throws before the increment, so it is not counted.
                        int getCount = 0;

                        do {
                            try {
                                Thread.sleep(500);
                                getCount = getCount + 1;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } while (XinydConfig.isGetGamePackageInfoing && getCount <= 20);

                        // Re-entering re-checks the flags: a finished fetch posts the data, one
                        // still in progress starts another wait, and one that ended without
                        // finishing drops it.
                        updateAdjustDataToPlatform(adjustAttribution);
                    }
                }).start();
            }
        }
    }

    /**
     * Maps the package name to the Adjust app token and, except for the stone-age and nexus-war
     * groups, also assigns loginEventToken; unlisted packages get the default pair, while e.g.
     * "com.rpg.warspell" gets the WARSPELL app and login tokens.
     */
    private static String getAppToken(String pkgName) {
        String appToken = "";
        switch (pkgName) {
            case "com.yottagames.stoneagethird":
            case "com.yottagames.stoneageru":
            case "com.yottagames.stoneageyaz":
            case "com.yottagames.stoneage":
                appToken = "ADJUST_APP_TOKEN_STONEAGE";
                break;

            case "com.nirvanagames.nexuswarthird":
            case "com.nirvanagames.nexuswar":
                appToken = "ADJUST_APP_TOKEN_NEXUSWAR";
                break;

            case "com.rpg.warspell":
                appToken = "ADJUST_APP_TOKEN_WARSPELL";
                loginEventToken = "ADJUST_LOGIN_EVENT_TOKEN_WARSPELL";
                break;

            case "com.eldero.everlegion":
                appToken = "ADJUST_APP_TOKEN_DEFAULT";
                loginEventToken = "ADJUST_LOGIN_EVENT_TOKEN_DEFAULT";
                break;

            case "com.match.hollywood":
                appToken = "ADJUST_APP_TOKEN_HOLLYWOOD";
                loginEventToken = "ADJUST_LOGIN_EVENT_TOKEN_HOLLYWOOD";
                break;

            case "com.matchrella.pirate":
                appToken = "ADJUST_APP_TOKEN_PIRATE";
                loginEventToken = "ADJUST_LOGIN_EVENT_TOKEN_PIRATE";
                break;

            default:
                appToken = "ADJUST_APP_TOKEN_DEFAULT";
                loginEventToken = "ADJUST_LOGIN_EVENT_TOKEN_DEFAULT";
                break;
        }

        return appToken;
    }

    /**
     * Allowlist of nine package names; any other package returns false, including
     * "com.rpg.warspell", which getAppToken still maps to its own token.
     */
    public static boolean enableAdjust(Context context) {

        String pkgName = context.getPackageName();
        switch (pkgName) {
            case "com.eldero.everlegion":
            case "com.match.hollywood":
            case "com.matchrella.pirate":
            case "com.yottagames.stoneageyaz":
            case "com.yottagames.stoneageru":
            case "com.yottagames.stoneage":
            case "com.nirvanagames.nexuswar":
            case "com.nirvanagames.nexuswarthird":
            case "com.yottagames.stoneagethird":
                return true;

            default:
                return false;
        }
    }
}
