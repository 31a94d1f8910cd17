package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.login.model.XinydUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: what init, the platform's package info and the login set, read by every
 * part of the SDK.
 */
public class Constant {
    public static Activity activity;
    public static Activity purchaseActivity;

    // set by init
    public static int gameID;
    public static String platformID;
    public static String language;
    public static String clientID;
    public static String clientSecret;
    public static boolean isDebugMode;
    public static String mode;
    public static String packageName;
    public static String resPackageName;
    public static String channel;
    public static int channelID;
    public static String appVersion;

    // platform addresses; each base URL ends with "/"
    public static String platformURL;
    public static String backupPlatformURL;
    public static String rootPlatformURL;
    public static String payPlatformURL;
    public static String payURL;
    public static String dnsURL;

    // device
    public static String deviceID;
    public static String attributeLang;
    public static boolean isFirstInstall;
    public static boolean isNewInstall;
    public static boolean isReturnInstall;
    public static boolean isEmulator;
    public static long calibrateTime;

    // package info from the platform
    public static String fbAppID;
    public static String gameDomain;
    public static String base64EncodedPublicKey;
    public static String googlePaymentID;
    public static String googlePaymentCurrency;
    public static String googleSKU;
    public static boolean isNeedFbPurchaseAmountTracking;
    public static List<String> fbEventsNoTrackList = new ArrayList<>();
    public static String miroendURL;
    public static String microendSubVersion;
    public static String lineChannelID;
    public static String twitterAppKey;
    public static String twitterAppSecret;
    public static String cnChannel_sdkType;

    // the logged-in user: one object under both names
    public static XinydUser currentUser;
    public static com.bravalio.platform.android.model.XinydUser CURRENT_USER;
    public static String currentPlayerID;

    // purchase
    public static String priceCurrencyCode;
    public static String purchaseExtra;
    public static String refillOrderPlayerId;
    public static XinydInterface.onQueryRefillGiftbagsListener mOnMonitorRefillOrderListener;
    public static XinydInterface.onCloseListener onClosePayViewListener;
    public static String WxAppId;
    public static String WxOrderId;

    // WeChat and Weibo sign-in (login view): the app's keys there
    public static String WxAppSecret;
    public static String WbAppKey;
    public static String WbRedirectUrl;

    // help screens
    public static DocumentObject targetDocumentObject;
    public static String helperTargetTiele = "";
    public static int helperTargetId = -1;
}
