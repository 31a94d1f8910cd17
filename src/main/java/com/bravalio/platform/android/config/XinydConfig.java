/*
 * Bootstraps the SDK and then keeps the logged-in session in step with the platform server.
 * initSDK copies the host game's settings and the server addresses chosen by platformID into
 * static fields of Constant. It also reads the channel, the stored device ID and the attribute
 * language, and starts whichever optional analytics libraries load. getGamePackageInfomation must
 * come after initSDK, because it returns early while Constant.activity is null. On a worker thread
 * it sends device facts to the platform server and stores the returned package settings in
 * Constant before starting third-party setup. afterLogin then sets up payments, reconciles stored
 * orders, replays interrupted Google purchases and uploads notification statistics, all through
 * the addresses and IDs stored earlier.
 */
package com.bravalio.platform.android.config;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.admob.AdMobHelper;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.NotificationFeedbackDBManager;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.firebase.RemoteConfig;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.bravalio.platform.android.pay.XinydPay;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinydConfig {

    /**
     * Main server for each platformID, copied by initSDK into Constant.platformURL, which every
     * request in this class targets. Keys 1000 to 1002 map to empty strings, so those IDs give an
     * empty base URL. An ID missing from the table gives null, because SparseArray.get returns
     * null for an absent key.
     */
    public static final SparseArray<String> platformURLs = new SparseArray<String>();
    static {
        platformURLs.put(1, "https://portal-a.example/");
        platformURLs.put(2, "https://staging-a.example/");
        platformURLs.put(3, "https://portal-b.example/");
        platformURLs.put(4, "https://staging-b.example/");
        platformURLs.put(5, "https://portal-c.example/");
        platformURLs.put(6, "https://staging-c.example/");
        platformURLs.put(7, "https://portal-d.example/");
        platformURLs.put(8, "https://staging-d.example/");
        platformURLs.put(9, "https://portal-e.example/");
        platformURLs.put(10, "http://staging-e.example/");
        platformURLs.put(11, "https://portal-f.example/");
        platformURLs.put(12, "https://staging-f.example/");
        platformURLs.put(13, "https://portal-g.example/");
        platformURLs.put(14, "https://staging-g.example/");
        platformURLs.put(15, "https://portal-h.example/");
        platformURLs.put(16, "http://staging-h.example/");
        platformURLs.put(17, "http://192.168.0.136:80/");
        platformURLs.put(18, "https://portal-i.example/");
        platformURLs.put(19, "https://staging-i.example/");
        platformURLs.put(1000, "");
        platformURLs.put(1001, "");
        platformURLs.put(1002, "");
    }

    /**
     * Fallback server for each platformID, copied into Constant.backupPlatformURL. Many IDs share
     * one fallback: every even ID from 2 to 16 maps to staging-d, and most odd IDs up to 15 map to
     * portal-b.
     */
    public static final SparseArray<String> backupPlatformURLs = new SparseArray<String>();
    static {
        backupPlatformURLs.put(1, "https://portal-b.example/");
        backupPlatformURLs.put(2, "https://staging-d.example/");
        backupPlatformURLs.put(3, "https://portal-d.example/");
        backupPlatformURLs.put(4, "https://staging-d.example/");
        backupPlatformURLs.put(5, "https://portal-b.example/");
        backupPlatformURLs.put(6, "https://staging-d.example/");
        backupPlatformURLs.put(7, "https://portal-b.example/");
        backupPlatformURLs.put(8, "https://staging-d.example/");
        backupPlatformURLs.put(9, "https://portal-b.example/");
        backupPlatformURLs.put(10, "https://staging-d.example/");
        backupPlatformURLs.put(11, "https://portal-b.example/");
        backupPlatformURLs.put(12, "https://staging-d.example/");
        backupPlatformURLs.put(13, "https://portal-b.example/");
        backupPlatformURLs.put(14, "https://staging-d.example/");
        backupPlatformURLs.put(15, "https://portal-b.example/");
        backupPlatformURLs.put(16, "https://staging-d.example/");
        backupPlatformURLs.put(17, "http://192.168.1.140/");
        backupPlatformURLs.put(18, "https://portal-d.example/");
        backupPlatformURLs.put(19, "https://portal-d.example/");

        backupPlatformURLs.put(1000, "");
        backupPlatformURLs.put(1001, "");
        backupPlatformURLs.put(1002, "");
    }

    /**
     * Only IDs 1, 9 and 10 have a root address. For any other platformID, initSDK sets
     * Constant.rootPlatformURL to null.
     */
    public static final SparseArray<String> rootPlatformURLS = new SparseArray<String>();
    static {
        rootPlatformURLS.put(1, "https://primary-a.example/");
        rootPlatformURLS.put(9, "https://primary-e.example/");
        rootPlatformURLS.put(10, "http://staging-e.example/");
    }

    /**
     * Payment server for each platformID, copied into Constant.payPlatformURL. Adjacent pairs such
     * as 1 and 2 share a host, and IDs 1000 to 1002 all reuse billing-b.
     */
    public static final SparseArray<String> payPlatformURLs = new SparseArray<String>();
    static {
        payPlatformURLs.put(1, "https://billing-a.example/");
        payPlatformURLs.put(2, "https://billing-a.example/");
        payPlatformURLs.put(3, "https://billing-b.example/");
        payPlatformURLs.put(4, "https://billing-b.example/");
        payPlatformURLs.put(5, "https://billing-c.example/");
        payPlatformURLs.put(6, "https://billing-c.example/");
        payPlatformURLs.put(7, "https://billing-d.example/");
        payPlatformURLs.put(8, "https://billing-d.example/");
        payPlatformURLs.put(9, "https://billing-e.example/");
        payPlatformURLs.put(10, "https://billing-e.example/");
        payPlatformURLs.put(11, "https://billing-f.example/");
        payPlatformURLs.put(12, "https://billing-f.example/");
        payPlatformURLs.put(13, "https://billing-g.example/");
        payPlatformURLs.put(14, "https://billing-g.example/");
        payPlatformURLs.put(15, "https://billing-h.example/");
        payPlatformURLs.put(16, "");
        payPlatformURLs.put(17, "http://192.168.1.140/");
        payPlatformURLs.put(18, "https://billing-i.example/");
        payPlatformURLs.put(19, "https://billing-i.example/");
        payPlatformURLs.put(1000, "https://billing-b.example/");
        payPlatformURLs.put(1001, "https://billing-b.example/");
        payPlatformURLs.put(1002, "https://billing-b.example/");
    }

    /**
     * Must run before the other public methods here, since they read Constant.activity and the
     * URLs set here. Worked lookup: platformID 3 gives platform portal-b, backup portal-d, root
     * null and pay billing-b. platformID is not checked, so an ID missing from all four tables
     * leaves every URL null.
     */
    public static void initSDK(Activity activity, int gameID, String language, int platformID,
                               String clientID, String clientSecret, boolean debugMode, String displayMode,
                               String packageName, String resPackageName) {
        // Every value goes into static fields of Constant, so a second call overwrites the
        // settings of the first.
        Constant.activity = activity;
        Constant.gameID = gameID;
        Constant.language = language;
        Constant.platformURL = platformURLs.get(platformID);
        Constant.backupPlatformURL = backupPlatformURLs.get(platformID);
        Constant.rootPlatformURL = rootPlatformURLS.get(platformID);
        Constant.payPlatformURL = payPlatformURLs.get(platformID);
        Constant.clientID = clientID;
        Constant.clientSecret = clientSecret;
        Constant.isDebugMode = debugMode;
        Constant.mode = displayMode;
        Constant.packageName = packageName;
        Constant.resPackageName = resPackageName;
        XinydUtils.logE("gameID: " + gameID + ", language: " + language + ", platformID: " + platformID);
        XinydUtils.logE("clientID: " + clientID + ", debugMode: " + debugMode);
        XinydUtils.logE("displayMode: " + displayMode + ", packageName: " + packageName + ", resPackageName: " + resPackageName);

        // 获取 channel
        AssetManager manager = activity.getAssets();
        // Only the first line of the asset channel.txt becomes the channel. If the asset cannot be
        // opened, Constant.channel keeps its earlier value, and that value is later sent as the
        // channel field of get_game_package_info.
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(manager.open("channel.txt")));
            Constant.channel = reader.readLine();
            reader.close();
        } catch (Exception e) {
            XinydUtils.logE("channel.txt is not found");
        }

        // The Class.forName probe throws ClassNotFoundException when AppsFlyer is absent, and the
        // catch turns that into a log line. When the library is present, deep-link data from the
        // launching activity is passed to it.
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        } catch (Exception e) {
            XinydUtils.logE("no appsflyer sdk");
        }

        // Firebase Analytics is started only when its class loads; otherwise the failure is just
        // logged.
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.initialize(activity);
        } catch (Exception e) {
            XinydUtils.logE("no firebase Analytic sdk");
        }

        // 获取设备id
        String internalDir = activity.getFilesDir().getAbsolutePath();
        // The external copy lives in a per-package folder under external storage. The lookup tries
        // app-private storage first and falls back to this path only when the internal file yields
        // nothing.
        String externalDir = Environment.getExternalStorageDirectory().getPath()
                + "/downloads/" + Constant.packageName + "/device";
        // The first non-empty ID wins. When both are empty, the install is marked as first, which
        // changes sdk_flag in the package-info request, and an empty ID is persisted until the
        // server supplies one.
        String idInternal = XinydDeviceID.getDeviceIDFromFile(internalDir);
        if (!TextUtils.isEmpty(idInternal)) {
            Constant.deviceID = idInternal;
        } else {
            String idExternal = XinydDeviceID.getDeviceIDFromFile(externalDir);
            if (!TextUtils.isEmpty(idExternal)) {
                Constant.deviceID = idExternal;
            } else {
                Constant.isFirstInstall = true;
                XinydDeviceID.setDeviceID("");
            }
        }

        // 获取用户归属语言
        String attributeLangInternal = XinydAttributeLanguage.getAttributeLanguageFromFile(internalDir);
        // Uses the same internal-then-external order as the device ID, but finding nothing here
        // does not touch isFirstInstall.
        if (!TextUtils.isEmpty(attributeLangInternal)) {
            Constant.attributeLang = attributeLangInternal;
        } else {
            String attributeLangExternal = XinydAttributeLanguage.getAttributeLanguageFromFile(externalDir);
            if (!TextUtils.isEmpty(attributeLangExternal)) {
                Constant.attributeLang = attributeLangExternal;
            } else {
                XinydAttributeLanguage.setAttributeLanguage("");
            }
        }

        // Remote Config starts last and only when its class loads; any failure here is ignored
        // without logging.
        try{
            Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            RemoteConfig.init();
        }catch (Exception e){ };
    }

    /**
     * Runs in stages: the emulator check supplies the CPU string, a new thread then resolves DNS,
     * and the blocking package-info request is made inside the DNS success callback. On success,
     * settings from the response fill Constant, third-party setup runs and the listener gets
     * onSuccessed. isGetGamePackageInfoing is raised before any of this starts, so other code can
     * see that a fetch is under way.
     */
    public static void getGamePackageInfomation(final XinydInterface.onGetGamePackageInfoListener listener) {
        // Guards against use before initSDK; in that case the listener is not called at all.
        if (Constant.activity == null) {
            XinydUtils.logE("SDK 初始化未完成，请先调用Xinyd.init()");
            return;
        }
        XinydConfig.isGetGamePackageInfoing = true;
        new EmulatorChecker().checkEmulator(new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(final String cpu) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        XinydUtils.logE("111111111111111");
                        XinydNetwork.getGoogleDNS(new XinydInterface.onGetGoogleDNSListener() {
                            @Override
                            public void onSuccessed(String dnsResult) {
                                Constant.dnsURL = "http://" + dnsResult + "/";
                                XinydUtils.logE("222222222222222");
                                String response = "";
                                Map<String, String> map = new HashMap<>();
                                map.put("package_name", Constant.packageName);
                                map.put("channel", Constant.channel);
                                // sdk_flag depends only on whether initSDK found no stored device
                                // ID.
                                map.put("sdk_flag", Constant.isFirstInstall ? "IFTFT" : "AIMT");
                                map.put("os_type", "android");
                                map.put("os_version", Build.VERSION.RELEASE);
                                map.put("sub_device_id", Settings.Secure.getString(
                                        Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                                map.put("adjust_id", AdjustHelper.getAdjsutID());
                                // A missing AppsFlyer library and an empty UID both send an empty
                                // appsflyer_id, so the key is always present in the request.
                                try {
                                    Class.forName("com.appsflyer.AppsFlyerLib");
                                    String appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(Constant.activity);
                                    map.put("appsflyer_id",
                                            TextUtils.isEmpty(appsFlyerUid) ? "" : appsFlyerUid);
                                } catch (Exception e) {
                                    XinydUtils.logE("no appsflyer sdk");
                                    map.put("appsflyer_id", "");
                                }
                                // getAdvertisingIdInfo blocks, so it has to run off the main
                                // thread as it does here. A thrown exception or a null info both
                                // send the same fixed explanatory text instead of an ID.
                                try {
                                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(Constant.activity.getApplicationContext());
                                    map.put("advertising_id",
                                            info == null ? "googleplay_services_not_available or IllegalStateException" : info.getId());
                                } catch (Exception e) {
                                    map.put("advertising_id", "googleplay_services_not_available or IllegalStateException");
                                }

                                map.put("device_type", Build.BRAND + ":" + Build.MODEL);
                                map.put("system_lang", Locale.getDefault().toString());
                                // The resolution is sent short side first, whatever the
                                // orientation: width 1920 and height 1080 give 1080*1920, and so
                                // do width 1080 and height 1920.
                                int width = Constant.activity.getWindowManager()
                                        .getDefaultDisplay().getWidth();
                                int height = Constant.activity.getWindowManager()
                                        .getDefaultDisplay().getHeight();
                                map.put("device_resolution", Math.min(width, height) + "*"
                                        + Math.max(width, height));
                                map.put("cpu_type", cpu);
                                try {
                                    response = XinydNetwork.makeRequest(Constant.platformURL, map,
                                            "get_game_package_info", true);
                                    XinydUtils.logE("get game package info: " + response);
                                    JSONObject json = new JSONObject(response);
                                    // A response without error_code reads as -1 and counts as
                                    // failure; the server's error_msg is then shown as a toast.
                                    int errorCode = json.optInt("error_code", -1);
                                    String errorMsg = json.optString("error_msg");
                                    if (errorCode != 0) {
                                        XinydToastUtil.showMessage(Constant.activity, errorMsg);
                                        if (listener != null) {
                                            isGetGamePackageInfoFinished = false;
                                            isGetGamePackageInfoing = false;
                                            listener.onFailed();
                                        }
                                    } else {
                                        // The server's device ID and attribute language replace
                                        // the stored values only when non-empty, so an empty field
                                        // keeps the local value.
                                        String deviceID = json.optString("device_id", "");
                                        if(!TextUtils.isEmpty(deviceID)){
                                            XinydDeviceID.setDeviceID(deviceID);
                                        }

                                        String attributeLang = json.optString("attribute_lang", "");
                                        if (!TextUtils.isEmpty(attributeLang)) {
                                            XinydAttributeLanguage.setAttributeLanguage(attributeLang);
                                        }

                                        // package_info is read with getJSONObject, so if it is
                                        // absent a JSONException jumps to the catch below and the
                                        // listener gets onFailed. The fields inside use optString
                                        // and fall back to empty strings.
                                        JSONObject infoJson = json.getJSONObject("package_info");
                                        Constant.fbAppID = infoJson.optString("fbAppId");
                                        Constant.gameDomain = "https://" + infoJson.optString("game_domain") + "/";
                                        Constant.base64EncodedPublicKey = infoJson
                                                .optString("base64EncodedPublicKey");
                                        Constant.googlePaymentID = infoJson
                                                .optString("payment_id");
                                        Constant.googlePaymentCurrency = infoJson
                                                .optString("currency_name");
                                        Constant.googleSKU = infoJson
                                                .optString("third_product_id");
                                        // Only the exact string 1 turns on Facebook purchase
                                        // amounts; otherwise checkOrders logs each purchase with
                                        // value zero.
                                        Constant.isNeedFbPurchaseAmountTracking = infoJson
                                                .optString("isNeedFbPurchaseAmountTracking", "").equals("1");
                                        Constant.miroendURL = infoJson.optString("micro_end_url", "");
                                        Constant.microendSubVersion = infoJson.optString("sub_version_id", "");
                                        Constant.lineChannelID = infoJson.optString("line_channel_id", "");
                                        Constant.twitterAppKey = infoJson.optString("twitter_app_key", "");
                                        Constant.twitterAppSecret = infoJson.optString("twitter_app_secret", "");

                                        // AdMob starts only when the response carries an app ID.
                                        String adMobAppID = infoJson.optString("ad_mob_app_id", "");
                                        if (!TextUtils.isEmpty(adMobAppID)) {
                                            AdMobHelper.initAdMob(adMobAppID);
                                        }

                                        // Big-data tracking starts only when pubsub_info is
                                        // present. Its three fields are stored in TrackConstant
                                        // before BigDataTrack.init and trackStart run.
                                        JSONObject pubsubInfo = infoJson.optJSONObject("pubsub_info");
                                        if (pubsubInfo != null) {
                                            TrackConstant.projectId = pubsubInfo.optString("project_id");
                                            TrackConstant.topic = pubsubInfo.optString("topic");
                                            TrackConstant.accessToken = pubsubInfo.optString("access_token");
                                            BigDataTrack.init(pubsubInfo);
                                            BigDataTrack.trackStart();
                                        }

                                        String testURL = infoJson.optString("");
                                        String apiURL = infoJson.optString("game_api_keyword");
                                        if (!TextUtils.isEmpty(testURL)) {
                                            XinydNetwork.testTargetAddressAvailable(testURL, apiURL);
                                        }

                                        // initThirdParty runs before the finished flag is set and
                                        // before the listener fires, so it sees the freshly stored
                                        // fbAppID. The push token is reported only after the flags
                                        // are updated.
                                        initThirdParty();
                                        XinydConfig.isGetGamePackageInfoFinished = true;
                                        XinydConfig.isGetGamePackageInfoing = false;
                                        MyFirebaseMessagingService.reportTokenInFile();
                                        if (listener != null) {
                                            listener.onSuccessed();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // When the body is not valid JSON, the raw response is handed
                                    // to testPlatformURLAvailable together with the code 200
                                    // before the listener is told of the failure.
                                    e.printStackTrace();
                                    XinydNetwork.testPlatformURLAvailable("200", response);
                                    XinydUtils.logE("get game package info JSONException: " + e.getMessage());
                                    if (listener != null) {
                                        isGetGamePackageInfoFinished = false;
                                        isGetGamePackageInfoing = false;
                                        listener.onFailed();
                                    }
                                } catch (Exception e) {
                                    // Any other failure, including network errors from
                                    // makeRequest, also ends in onFailed, but without the platform
                                    // URL probe.
                                    e.printStackTrace();
                                    XinydUtils.logE("get game package info IOException: " + e.getMessage());
                                    if (listener != null) {
                                        isGetGamePackageInfoFinished = false;
                                        isGetGamePackageInfoing = false;
                                        listener.onFailed();
                                    }
                                }
                            }
                        });

                    }
                }).start();
            }
        });
    }

    /**
     * Uploads pending SDK logs and merges the old user table, then requests deferred Facebook
     * app-link data. The completion handler ignores its argument, so the fetched data is not used
     * here.
     */
    private static void initThirdParty() {
        SDKLog.uploadLog();
        UserDBManager.mergeOldTable(Constant.activity);

        try {
            Class.forName("com.facebook.applinks.AppLinkData");
            AppLinkData.fetchDeferredAppLinkData(Constant.activity, Constant.fbAppID,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(
                                AppLinkData appLinkData) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses Constant.googleSKU from the package-info response, so it depends on that fetch having
     * succeeded. checkOrders runs first and deletes Google orders the server reports as paid or as
     * older than 24 hours. compensateForOrders therefore replays only the orders that remain.
     * checkOrders makes its request on the caller's thread.
     */
    public static void afterLogin(String userID) {
        XinydPay.initXinydPay(userID);
        XinydGooglePay.queryGooglePriceCurrencyCode(Constant.googleSKU);
        // 检查平台中的订单，向三方平台补充上报
        checkOrders();
        // 检测支付中断的订单
        compensateForOrders();
        // 向服务器发送推送通知统计信息
        sendNotificationStatistics();

        Analytic.logPlatformEvent();

        AdjustHelper.updateAdjustID();
    }

    //把选择的服务器报告给服务器
    public static void selectServer(final int serverID, String playerID) {
        // Constant.currentUser must already be set, or getUserID cannot be read. player_id is sent
        // only when non-empty. The request runs on the caller's thread, and any failure is only
        // printed.
        Map<String, String> map = new HashMap<>();
        map.put("server_internal_id", String.valueOf(serverID));
        map.put("uid", Constant.currentUser.getUserID());
        if (!TextUtils.isEmpty(playerID)) {
            map.put("player_id", playerID);
        }

        try {
            XinydNetwork.makeRequest(Constant.platformURL, map, "update_played_server");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every locally stored third-party and Google order number into one JSON array and
     * asks the platform for their status; when there are no stored orders, no request is made.
     * Paid orders are reported to each analytics library that loads and then deleted locally.
     * Unpaid ones are deleted once they are 24 hours old.
     */
    private static void checkOrders() {
        XinydUtils.logE("check order start");
        try {
            JSONArray orderIDJsonArray = new JSONArray();
            for (String s : ThirdPartyOrderDBManager.getAllOrders()) {
                orderIDJsonArray.put(s);
            }
            for (GoogleOrder order : GoogleOrderDBManager
                    .getAllGoogleOrders(Constant.activity)) {
                orderIDJsonArray.put(order.getOrderSn());
            }
            if (orderIDJsonArray.length() == 0) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("order_list", orderIDJsonArray.toString());
            String response = XinydNetwork.makeRequest(Constant.platformURL, map, "check_order_status");
            XinydUtils.logE("check_order_status: " + response);
            JSONObject json = new JSONObject(response);
            // getJSONArray throws when order_check_res is missing, which ends the check with no
            // deletions.
            JSONArray array = json.getJSONArray("order_check_res");
            // 任一订单处理出错时停止处理其余订单
            for (int x = 0; x < array.length(); x++) {
                JSONObject data = array.getJSONObject(x);
                String order_sn = data.optString("order_sn");

                // A missing get_payment reads as -1, so the entry goes to the age check instead of
                // being treated as paid.
                int getPayment = data.optInt("get_payment", -1);

                // 已支付的订单
                if (getPayment == 1) {
                    String pay_amount = data.optString("pay_amount");

                    // 计费点统计
                    try {
                        Class.forName("com.appsflyer.AppsFlyerLib");
                        // AppsFlyer追踪购买
                        XinydAFTracking.purchaseTracking(pay_amount, order_sn);

                        Map<String, Object> pp = new HashMap<>();
                        try {
                            // small
                            if (Double.parseDouble(pay_amount) >= 4.99) {
                                pp.put("af_param_2", "small");
                                XinydAFTracking.tracking("af_purchase_small", pp);
                            }
                            //plus
                            if (Double.parseDouble(pay_amount) >= 9.99) {
                                pp.put("af_param_2", "plus");
                                XinydAFTracking.tracking("af_purchase_plus", pp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                        Bundle bundle = new Bundle();
                        // The Firebase purchase value is always labelled USD. The empty catch
                        // below means a missing Firebase library skips these events silently.
                        bundle.putString("currency", "USD");
                        bundle.putDouble("value", Double
                                .valueOf(pay_amount).doubleValue());
                        Analytic.logEvent("purchase", bundle);
                        // 付费用户90天事件
                        Analytic.logEvent("purchase_90days", bundle);

                        Bundle sp = new Bundle();
                        //付费用户 - small
                        if (Double.parseDouble(pay_amount) >= 4.99) {
                            Analytic.logEvent("purchase_small", sp);
                        }
                        //付费用户 - plus
                        if (Double.parseDouble(pay_amount) >= 9.99) {
                            Analytic.logEvent("purchase_plus", sp);
                        }

                    } catch (Exception e) {
                    }

                    // Adjust tracking has no try of its own, so a pay_amount that Double.valueOf
                    // cannot parse throws here. The exception leaves checkOrders through the outer
                    // catch before this order is deleted.
                    AdjustHelper.purchaseTrack(Double.valueOf(pay_amount), order_sn);

                    try {
                        // Facebook追踪购买
                        Class.forName("com.facebook.appevents.AppEventsLogger");
                        // With amount tracking off, the purchase is still logged, with value zero.
                        // The logger is created on the UI thread, but logPurchase runs on a
                        // further new thread. The amount is final so both runnables can capture
                        // it.
                        final BigDecimal purchaseAmount = BigDecimal.valueOf(
                                Constant.isNeedFbPurchaseAmountTracking ?
                                        Double.valueOf(pay_amount).doubleValue() : 0);
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AppEventsLogger fbAppEventsLogger = AppEventsLogger
                                        .newLogger(Constant.activity);
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        fbAppEventsLogger.logPurchase(purchaseAmount,
                                                Currency.getInstance(Locale.US));
                                    }
                                };
                                thread.start();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both tables are cleared because the order number may have come from either
                    // one. Deleting after reporting keeps a paid order from being reported again
                    // on the next login.
                    ThirdPartyOrderDBManager.deleteOrder(order_sn);
                    GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, order_sn);
                } else {
                    // create_time is in seconds, so the millisecond clock is divided by 1000
                    // before subtracting. For example, now 200,000,000 ms and create_time 113,600
                    // give 86,400 s, exactly 24 hours, which is enough to delete. A missing
                    // create_time defaults to 0, so the order is always old enough to delete.
                    long createTime = Long.parseLong(data.optString("create_time", "0"));
                    long currentTime = System.currentTimeMillis();
                    long interval = currentTime / 1000 - createTime;

                    // 订单时间达到24小时认为无效
                    if (interval >= 1 * 24 * 60 * 60) {
                        ThirdPartyOrderDBManager.deleteOrder(order_sn);
                        GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, order_sn);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the Google Play purchase flow for each stored Google order whose status is 0, 1 or
     * 2. Both Play services classes must load; if either fails, nothing is replayed.
     */
    private static void compensateForOrders() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Class.forName("com.google.android.gms.common.ConnectionResult");

            // 支付中断的订单补发
            for (GoogleOrder googleOrder : GoogleOrderDBManager
                    .getAllGoogleOrders(Constant.activity)) {
                XinydUtils.logE("googleOrder: " + googleOrder.toString());
                if (googleOrder.getOrderStatus() >= 0 && googleOrder.getOrderStatus() < 3) {
                    boolean isSubscription = false;

                    try {
                        // extra is either the literal subs or a JSON object whose item_type
                        // decides. Invalid JSON is caught and leaves the order treated as a
                        // one-time purchase.
                        String extra = googleOrder.getExtra();
                        if (!TextUtils.isEmpty(extra)) {
                            if (extra.equals("subs")) {
                                isSubscription = true;
                            } else {
                                isSubscription = new JSONObject(googleOrder.getExtra())
                                        .optString("item_type", "").equals("subs");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    XinydGooglePay.pay(Constant.activity, googleOrder.getSku(), googleOrder.getOrderSn(), isSubscription, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundles every stored notification feedback record into one batch_request. The batch is built
     * on the caller's thread, and only the network call runs on a new thread. With no records,
     * nothing is sent.
     */
    private static void sendNotificationStatistics() {
        try {
            JSONArray batchList = new JSONArray();
            ArrayList<NotificationFeedback> array = NotificationFeedbackDBManager
                    .selectAllFeedback(Constant.activity);
            if (array.size() == 0) {
                return;
            }
            // 处理所有统计
            for (int i = 0; i < array.size(); i++) {
                NotificationFeedback notificationFeedback = array.get(i);
                JSONObject object = new JSONObject();

                object.put("type", notificationFeedback.getType());
                String body = notificationFeedback.getBody();

                try {
                    JSONObject feedbackBodyJson = new JSONObject(body);
                    JSONObject payload = feedbackBodyJson.optJSONObject("payload");
                    // Missing keys get defaults that never match the checks below, so only an
                    // empty device_id or a game_id of -1 is replaced with the current values. A
                    // body without payload makes optJSONObject return null. The resulting
                    // exception is caught, and the original body is kept.
                    String deviceID = payload.optString("device_id", "no device id");
                    String gameID = payload.optString("game_id", "no game id");
                    boolean isHasChanged = false;
                    if ("".equals(deviceID)) {
                        payload.put("device_id", Constant.deviceID);
                        isHasChanged = true;
                    }
                    if ("-1".equals(gameID)) {
                        payload.put("game_id", String.valueOf(Constant.gameID));
                        isHasChanged = true;
                    }
                    // The body is re-serialized only when a value was replaced; otherwise the
                    // stored text is sent unchanged.
                    if (isHasChanged) {
                        feedbackBodyJson.put("payload",payload);
                        body = feedbackBodyJson.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                object.put("body", body);

                batchList.put(object);
            }

            final Map<String, String> map = new HashMap<>();

            map.put("batch", batchList.toString());
            map.put("device_id", Constant.deviceID);
            map.put("game_id", String.valueOf(Constant.gameID));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        String response = XinydNetwork.makeRequest(
                                Constant.platformURL, map, "batch_request");
                        XinydUtils.logE("sendFeedbackToWebsite res:" + response);
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.optInt("error_code", -1);
                        // When error_code is not 0, or the request or parsing fails, the records
                        // stay stored and are sent again on the next afterLogin.
                        if (errorCode == 0) {
                            // 成功上报之后，删除数据库记录
                            NotificationFeedbackDBManager.deleteFeedback(Constant.activity);
                            XinydUtils.logE("send feedback to website success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true only after package info was parsed and initThirdParty ran; the failure paths
     * that reach a listener reset it to false.
     */
    public static boolean isGetGamePackageInfoFinished = false;
    /**
     * Raised before the emulator check starts, and lowered on success and on the failure paths
     * that have a listener.
     */
    public static boolean isGetGamePackageInfoing = false;/*获取游戏 packageInfo 中*/

}
