/*
 * Exposes the SDK's entry points to a game and to its Unity and web-game kit bridges, turning each
 * call into a login, bind, purchase, share, email or pay-window action. Guarded calls first pass
 * checkInit, then either hand work to a helper class or build a parameter map and post it to
 * Constant.platformURL on a new thread through platformRequest, which reduces the JSON answer to
 * an error code, message and body. Overloads that take XinydInterface listeners wrap the listeners
 * declared here and turn code -2 into a cancel. Shared state lives in Constant and in
 * browserLoginListener, which links a browser sign-in started by thirdPartySignIn to the deep link
 * that xinydOnNewIntent later receives. init has to run first, and the host activity has to
 * forward its lifecycle, new-intent and activity-result callbacks.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.google.utils.GoogleLoginHelper;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.newpay.horizontal.HorizontalPayWindow;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoUtils;
import com.bravalio.platform.android.vk.VKLoginHelper;
import com.bravalio.platform.android.weibo.WeiboFunction;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's facade: what a game calls. Each call hands on to the part of the SDK that does the
 * work; the platform calls run on a worker thread and answer through the given listener.
 */
public class Xinyd {
    /** Setting that gives the platform URL when the platform ID has none in XinydConfig. */
    public static final String PLATFORM_URL_SETTING = "xinyd.platformURL";

    /**
     * Holds the caller waiting on an fb or line browser sign-in. thirdPartySignIn sets it, and
     * xinydOnNewIntent takes and clears it. A second sign-in started before the first returns
     * overwrites it, so only the latest caller gets an answer.
     */
    private static XinydInterface.onThirdPartyLoginListener browserLoginListener;

    /**
     * Result of a platform login. onFail gets -2 when the user cancelled the third-party step, or
     * the third party's own error code.
     */
    public interface XydLoginListener {
        void onComplete(XinydResponse response, XinydUser user);

        void onFail(int errorCode, String errorMsg);

        void onException(XinydLoginException e);
    }

    /**
     * Result of tpBind: the player_info JSON on success, -233 with the exception when the request
     * or parse threw, and -1, -2 or the platform's error_code on failure.
     */
    public interface TpBindListener {
        void onComplete(String playerInfo);

        void onException(int code, Exception e);

        void onFailed(int code, String msg);
    }

    /**
     * Result of tpUnbind. onFailed gets the platform's error_code, or -233 when the request threw.
     */
    public interface TpUnbindListener {
        void onComplete();

        void onFailed(int code, String msg);
    }

    /**
     * Result of getCurrentUserBindedTpTypes. onComplete gets the platform's bind_data array as a
     * JSON string.
     */
    public interface GetBindedTpTypesListener {
        void onComplete(String jsonArray);

        void onFailed(int code, String msg);
    }

    /**
     * Result of getTpUserGameInfo. onFailed still passes player_info, which is "{}" when the
     * answer had none, and onException fires only when no answer could be parsed.
     */
    public interface GetTpUserGameInfoListener {
        void onSuccess(String data);

        void onFailed(String msg, int code, String data);

        void onException(Exception e);
    }

    /**
     * Result of fbShareWithHashTag. Success means the share page was launched, not that anything
     * was posted.
     */
    public interface OnFbShareWithHashTagListener {
        void onSuccess();

        void onFailed();

        void onCancel();
    }

    /**
     * Runs XinydConfig.initSDK first, so the platform-URL fallback below can check what initSDK
     * set. Google sign-in and tracking are prepared after that.
     */
    public static void init(Activity activity, int gameID, String language, int platformID, String clientID,
                            String clientSecret, boolean debugMode, String displayMode, String packageName,
                            String resPackageName) {
        XinydConfig.initSDK(activity, gameID, language, platformID, clientID, clientSecret, debugMode,
                displayMode, packageName, resPackageName);
        // Kept as a string because the platform requests and Constant expect platformID in that
        // form.
        Constant.platformID = String.valueOf(platformID);
        // System property fallback. Example: initSDK leaves platformURL empty and the property
        // holds a URL, so both platformURL and backupPlatformURL become that URL. If initSDK
        // already set platformURL, the property is ignored.
        String url = System.getProperty(PLATFORM_URL_SETTING);
        if (TextUtils.isEmpty(Constant.platformURL) && !TextUtils.isEmpty(url)) {
            Constant.platformURL = url;
            Constant.backupPlatformURL = url;
        }
        // Prepares the Google client that thirdPartySignIn("google") and xinydOnStart depend on
        // later.
        GoogleLoginHelper.initGoogleSignIn(activity);
        initTracking(activity);
    }

    /**
     * Throws XinydCallMethodBeforeInitException while Constant.activity is still null. Calls that
     * use Constant.activity or the URLs rely on this guard instead of failing later with a
     * NullPointerException.
     */
    private static void checkInit() {
        if (Constant.activity == null) {
            throw new XinydCallMethodBeforeInitException();
        }
    }

    /**
     * Adapts the XinydUtils listener to the XinydInterface one, mapping onSuccessed to onSuccess.
     * The actual fetch is getGamePackageInfomation.
     */
    public static void getGamePackageInfo(final XinydUtils.OnGetGamePackageInfoListener listener) {
        getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * Loads the game's package info (Facebook id, Google payment keys and similar) into Constant
     * through XinydConfig.
     */
    public static void getGamePackageInfomation(XinydInterface.onGetGamePackageInfoListener listener) {
        checkInit();
        XinydConfig.getGamePackageInfomation(listener);
    }

    /**
     * Only verifies that init has run.
     */
    public static void xinydOnCreate(Bundle savedInstanceState) {
        checkInit();
    }

    /**
     * Lets the Google sign-in helper look for an already signed-in account when the activity
     * starts.
     */
    public static void xinydOnStart() {
        checkInit();
        GoogleLoginHelper.googleSignInOnStart(Constant.activity);
    }

    /**
     * Tells BigDataTrack the game came back to the foreground.
     */
    public static void xinydOnResume() {
        checkInit();
        BigDataTrack.trackOnResume();
    }

    /**
     * Flushes tracking and closes any open APM scene; see trackOnPause.
     */
    public static void xinydOnPause() {
        checkInit();
        trackOnPause();
    }

    /**
     * Only verifies that init has run.
     */
    public static void xinydOnStop() {
        checkInit();
    }

    /**
     * Only verifies that init has run.
     */
    public static void xinydOnDestroy() {
        checkInit();
    }

    /**
     * Only verifies that init has run.
     */
    public static void xinydOnRestart() {
        checkInit();
    }

    /** A browser sign-in comes back as a deep link with its id and name. */
    public static void xinydOnNewIntent(Intent intent) {
        checkInit();
        // Intents without a data URI cannot be a sign-in return, so they are ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }
        // A pending Google browser sign-in takes priority. Its flag is reset before the intent is
        // handed over, so the next deep link is not mistaken for another Google return.
        if (GoogleLoginHelper.isBrowerLogin) {
            GoogleLoginHelper.isBrowerLogin = false;
            GoogleLoginHelper.onNewIntent(intent);
        } else if (browserLoginListener != null) {
            // The field is copied and cleared before the callback runs, so one browser return
            // answers the caller exactly once. A repeat of the same deep link then finds no
            // listener and does nothing.
            XinydInterface.onThirdPartyLoginListener listener = browserLoginListener;
            browserLoginListener = null;
            String id = intent.getData().getQueryParameter("id");
            String name = intent.getData().getQueryParameter("name");
            // A return link without an id counts as cancelled. Example: a link carrying only
            // name=Ann calls onCanceled, not onSuccessed.
            if (TextUtils.isEmpty(id)) {
                listener.onCanceled();
            } else {
                // Converts the id and name into the same field map the Google path produces; the
                // third argument is left empty.
                listener.onSuccessed(XinydThirdPartyUtils.getParams(id, name, ""));
            }
        }
    }

    /**
     * Forwards every result to each helper in turn. Each helper is expected to pick out its own
     * requestCode and ignore the rest.
     */
    public static void xinydOnActivityResult(int requestCode, int resultCode, Intent data) {
        checkInit();
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        XinydShareUtils.onActivityResult(requestCode, resultCode, data);
        VKLoginHelper.onActivityResult(requestCode, resultCode, data);
        WeiboFunction.onActivityResult(requestCode, resultCode, data);
        LocalPictureHelper.onActivityResult(requestCode, resultCode, data);
        VideoUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unlike the other hooks, this one does not call checkInit, so permission results are passed
     * on even before init.
     */
    public static void xinydOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XinydPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The device's own (anonymous) account: the same device finds the same user again. */
    public static void mafiaLogin(XydLoginListener listener, boolean isAutoLogin) {
        // The isAutoLogin flag is not read on this path; XinydUtils.anonyLogin does the login and
        // reports to the listener.
        checkInit();
        XinydUtils.anonyLogin(listener);
    }

    /**
     * The Facebook sign-in runs in the browser; tpLoginListener then exchanges the returned id for
     * a platform login.
     */
    public static void fbLogin(final XydLoginListener listener) {
        checkInit();
        thirdPartySignIn("fb", tpLoginListener("fb", listener));
    }

    /**
     * Google sign-in through GoogleLoginHelper, then the same platform login exchange used for fb.
     */
    public static void googleLogin(final XydLoginListener listener) {
        checkInit();
        thirdPartySignIn("google", tpLoginListener("google", listener));
    }

    public static void afterAutoLogin() {
        checkInit();
        // The uid is read on the calling thread before the worker starts. It is "" when no user is
        // set.
        final String uid = Constant.currentUser == null ? "" : Constant.currentUser.getUserID();
        trackAfterLogin();
        // The platform's after-login call does network work, so it runs off the caller's thread.
        // Its result is not reported anywhere.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XinydConfig.afterLogin(uid);
            }
        }).start();
    }

    /** Makes the order on the platform, then buys its product in the Google Play store. */
    public static void doGooglePurchase(final Activity activity, final String channelId, final String serverId,
                                        final String payAmount, final String giftbagId, final String extra,
                                        final String payMethodData) {
        googlePurchase(activity, channelId, serverId, payAmount, giftbagId, extra, payMethodData, false);
    }

    /**
     * A failure in either step is only logged: there is no listener, so the game sees nothing when
     * the order cannot be created.
     */
    private static void googlePurchase(final Activity activity, final String channelId, final String serverId,
                                       final String payAmount, final String giftbagId, final String extra,
                                       final String payMethodData, final boolean isSubscription) {
        checkInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parameters of initial_platform_unique_order. sdk_id and extra are nested
                    // inside the extra_data JSON, not sent as top-level fields.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("os_type", "android");
                    params.put("pay_user_id", Constant.currentUser == null ? "" : Constant.currentUser.getUserID());
                    params.put("server_id", serverId);
                    params.put("platform_type", "google");
                    params.put("giftbag_id", giftbagId);
                    params.put("pay_amount", payAmount);
                    params.put("pay_method_data", payMethodData);
                    JSONObject extraData = new JSONObject();
                    extraData.put("sdk_id", channelId);
                    extraData.put("extra", extra);
                    params.put("extra_data", extraData.toString());
                    // This request goes through XinydNetwork.makeRequest, while the other platform
                    // calls in this class use XinydUtils.makeRequest.
                    JSONObject result = new JSONObject(XinydNetwork.makeRequest(Constant.platformURL, params, "initial_platform_unique_order"));
                    // A missing error_code reads as -1 and stops the purchase, just like a real
                    // error code.
                    if (result.optInt("error_code", -1) != 0) {
                        XinydUtils.logE("initial_platform_unique_order: " + result.optString("error_msg"));
                        return;
                    }
                    JSONObject data = result.getJSONObject("data");
                    // Stored before the store flow starts so the purchase completion code can read
                    // the game's extra from Constant.
                    Constant.purchaseExtra = extra;
                    // The platform picks the store product: third_product_id is the Google
                    // product, and order_sn ties the store purchase to this platform order.
                    XinydGooglePay.pay(activity, data.getString("third_product_id"), data.getString("order_sn"), isSubscription, true);
                } catch (Exception e) {
                    XinydUtils.logE("doGooglePurchase: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Signs in to the third party first, then posts tp_bind for the current user on a worker
     * thread. The listener may therefore be called from that worker thread.
     */
    public static void tpBind(final String tpType, final TpBindListener listener) {
        checkInit();
        // Binding needs a logged-in user, so without one it fails at once with -1 and no sign-in
        // UI appears.
        if (Constant.currentUser == null) {
            listener.onFailed(-1, "no user logged in");
            return;
        }
        thirdPartySignIn(tpType, new XinydInterface.onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(final HashMap<String, String> fields) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // uid comes from the current user at the moment the worker runs, which may
                        // differ if the user changed during the sign-in.
                        HashMap<String, String> params = userParams();
                        params.put("tp_type", tpType);
                        params.put("tp_user_id", fields.get("tp_user_id"));
                        params.put("tp_data", tpData(fields));
                        try {
                            // error_code 0 means bound, and player_info defaults to "{}" when
                            // absent. Any other code, including -1 for a missing one, goes to
                            // onFailed.
                            JSONObject result = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, "tp_bind"));
                            int code = result.optInt("error_code", -1);
                            if (code == 0) {
                                listener.onComplete(result.optString("player_info", "{}"));
                            } else {
                                listener.onFailed(code, result.optString("error_msg"));
                            }
                        } catch (Exception e) {
                            // -233 is the code this class uses for a request or parse that threw.
                            listener.onException(-233, e);
                        }
                    }
                }).start();
            }

            @Override
            public void onCanceled() {
                // -2 marks a cancel; the XinydInterface overload of tpBind turns it into
                // onCanceled.
                listener.onFailed(-2, "canceled");
            }

            @Override
            public void onFailed(int errCode, String msg) {
                listener.onFailed(errCode, msg);
            }
        });
    }

    /**
     * Posts tp_unbind with uid and tp_type. No server_id is sent because userRequest skips null
     * values.
     */
    public static void tpUnbind(final String tpType, final TpUnbindListener listener) {
        checkInit();
        userRequest("tp_unbind", tpType, null, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    listener.onComplete();
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Posts get_bind_info with only the uid.
     */
    public static void getCurrentUserBindedTpTypes(final GetBindedTpTypesListener listener) {
        checkInit();
        userRequest("get_bind_info", null, null, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    // The bind_data array is passed on as its JSON text.
                    listener.onComplete(result.optJSONArray("bind_data").toString());
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Posts get_tp_user_game_info with uid, tp_type and server_id; a null tpType or serverId is
     * left out.
     */
    public static void getTpUserGameInfo(String tpType, String serverId, final GetTpUserGameInfoListener listener) {
        checkInit();
        userRequest("get_tp_user_game_info", tpType, serverId, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                // A null result only comes from platformRequest's exception path, so it is
                // reported as an exception carrying that message.
                if (result == null) {
                    listener.onException(new Exception(msg));
                } else if (code == 0) {
                    listener.onSuccess(result.optString("player_info", "{}"));
                } else {
                    listener.onFailed(msg, code, result.optString("player_info", "{}"));
                }
            }
        });
    }

    /** Later texts and platform requests use this language. */
    public static void setLanguage(String language) {
        // A null or empty language keeps the current one.
        if (!TextUtils.isEmpty(language)) {
            Constant.language = language;
        }
    }

    /** Opens Facebook's web share page for the link with its hashtag and quote. */
    public static void fbShareWithHashTag(boolean isToApp, String title, String link, String des, String imgLink,
                                          String tag, String quote, String playerId, String type,
                                          OnFbShareWithHashTagListener listener) {
        // The title, description, image, isToApp and playerId parameters do not reach the share
        // URL; only link, tag and quote do.
        checkInit();
        // Without a link there is nothing to share, so it fails at once.
        if (TextUtils.isEmpty(link)) {
            listener.onFailed();
            return;
        }
        try {
            // Each value is URL-encoded as UTF-8. A null tag or quote makes URLEncoder throw,
            // which ends in onFailed below.
            String url = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(link, "UTF-8")
                    + "&hashtag=" + URLEncoder.encode(tag, "UTF-8") + "&quote=" + URLEncoder.encode(quote, "UTF-8");
            // Also fails into the catch when no app can open the URL.
            Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // The share is recorded as soon as the page opens, before the user does anything
            // there.
            XinydShareUtils.recordShareData("fb", type);
            listener.onSuccess();
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    // -- push, tracking and APM (lifecycle hooks above) --

    /** At init: the event sequences come back from the preferences, and APM gets its network. */
    private static void initTracking(Activity activity) {
        // Runs once from init.
        BigDataTrack.initReqId(activity);
        ApmAgent.initContext();
    }

    /** Going to the background: the events are flushed, what failed is stored, an open APM scene is dropped. */
    private static void trackOnPause() {
        // BigDataTrack goes first, then ApmAgent.
        BigDataTrack.trackOnPause();
        ApmAgent.onPause();
    }

    /** After a login: AppsFlyer and Adjust get the login, and the stored events are sent again. */
    private static void trackAfterLogin() {
        // Passes CURRENT_USER, the same object Constant keeps as currentUser.
        XinydTracking.loginTracking(Constant.CURRENT_USER);
        BigDataTrack.trackOnAfterLogin();
    }

    // -- Unity bridge calls --

    /** A third-party login by its tpCode ("fb", "google") through the same path as fbLogin/googleLogin. */
    public static void tpLoginNew(String tpCode, final XinydInterface.onXinydLoginListener listener) {
        // Bridge callers get the cancel (-2) as onCanceled through loginListener.
        checkInit();
        thirdPartySignIn(tpCode, tpLoginListener(tpCode, loginListener(listener)));
    }

    /** Binds the email to the game player; error_code 801 means too many tries until unban_time. */
    public static void bindUserEmail(String playerId, String email, final XinydInterface.onBindEmailListener listener) {
        // No checkInit here; the request only uses Constant.platformURL, which init sets.
        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", playerId);
        params.put("email", email);
        platformRequest("bind_user_email", params, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    listener.onSuccessed(msg);
                } else if (code == 801) {
                    listener.onTriggerLimit(msg, result.optLong("unban_time"));
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /** The email bound to the game player and whether it is verified (is_check 1). */
    public static void queryUserEmail(String playerId, final XinydInterface.onQueryEmailListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", playerId);
        platformRequest("query_user_email", params, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    // email reads as "" and is_check as 0 when missing, so a missing flag counts
                    // as not verified.
                    listener.onBound(result.optString("email"), result.optInt("is_check"));
                } else if (code == 801) {
                    listener.onTriggerLimit(msg, result.optLong("unban_time"));
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Posts unbind_user_email with only the player_id; the platform's message is passed on when it
     * succeeds.
     */
    public static void unbindUserEmail(String playerId, final XinydInterface.onUnbindEmailListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", playerId);
        platformRequest("unbind_user_email", params, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    listener.onSuccessed(msg);
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /** Opens the URL in the browser. */
    public static void openBrowser(String url) {
        // Needs init to have run first: no checkInit guards this, and Constant.activity must be
        // set.
        Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // -- web-game kit (microend) calls --

    public static void xinydOnStart(Activity activity) {
        // The activity argument is ignored; the hook uses Constant.activity.
        xinydOnStart();
    }

    /** The device's own (anonymous) account, as mafiaLogin. */
    public static void login(XinydInterface.onXinydLoginListener listener) {
        // Passes true for isAutoLogin.
        mafiaLogin(loginListener(listener), true);
    }

    /** The newest user stored on this device becomes the current user; none stored gives onNoUser. */
    public static void lastUserLogin(XinydInterface.onLoginByDatabaseListener listener) {
        checkInit();
        try {
            // The first entry is taken as the newest, so this relies on UserDBManager returning
            // users newest first.
            ArrayList<XinydUser> users = UserDBManager.getAllUser(Constant.activity);
            if (users.isEmpty()) {
                listener.onNoUser();
                return;
            }
            XinydUser user = users.get(0);
            // Looks up the third-party record that matches the user's own login type. Its tp_data
            // is copied onto the user only when that record exists and has data.
            XinydUser.TpUser tpUser = user.getTpUser(user.getUserType());
            if (tpUser != null && !TextUtils.isEmpty(tpUser.getTpData())) {
                user.setUserTpData(tpUser.getTpData());
            }
            // Both Constant fields are set to the same object.
            Constant.currentUser = user;
            Constant.CURRENT_USER = user;
            listener.onSuccessed(user);
        } catch (Exception e) {
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * Overload for the web-game kit; the shape of its listener decides which overload is used.
     */
    public static void facebookLogin(XinydInterface.onXinydLoginListener listener) {
        fbLogin(loginListener(listener));
    }

    /**
     * Overload taking the bridge listener; it wraps that listener and calls the XydLoginListener
     * version.
     */
    public static void googleLogin(XinydInterface.onXinydLoginListener listener) {
        googleLogin(loginListener(listener));
    }

    /** Line has no SDK here: it signs in through the browser, as fb does. */
    public static void lineLogin(XinydInterface.onXinydLoginListener listener) {
        // Uses the same browser round trip as fb: thirdPartySignIn builds the line URL and
        // xinydOnNewIntent reads the return.
        checkInit();
        thirdPartySignIn("line", tpLoginListener("line", loginListener(listener)));
    }

    /** loginType ("google", "wechat") names the login that finished; the work is afterAutoLogin's. */
    public static void afterLogin(String loginType) {
        // The loginType is not passed on.
        afterAutoLogin();
    }

    /**
     * Bridge version of tpBind: -2 becomes onCanceled, and every other failure and exception goes
     * to onFailed along with tpType.
     */
    public static void tpBind(final String tpType, final XinydInterface.onTpBindListener listener) {
        tpBind(tpType, new TpBindListener() {
            @Override
            public void onComplete(String playerInfo) {
                listener.onSuccessed(playerInfo);
            }

            @Override
            public void onException(int code, Exception e) {
                // The code here is the -233 from the request thread, with the exception's message
                // as text.
                listener.onFailed(code, e.getMessage(), tpType);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (code == -2) {
                    listener.onCanceled();
                } else {
                    listener.onFailed(code, msg, tpType);
                }
            }
        });
    }

    /**
     * Bridge wrapper; codes and messages pass through unchanged.
     */
    public static void tpUnBind(String tpType, final XinydInterface.onTpUnBindListener listener) {
        tpUnbind(tpType, new TpUnbindListener() {
            @Override
            public void onComplete() {
                listener.onSuccessed();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Bridge wrapper that passes the bind_data JSON text through unchanged.
     */
    public static void getCurrentUserBindInfo(final XinydInterface.onGetCurrentUserBindInfoListener listener) {
        getCurrentUserBindedTpTypes(new GetBindedTpTypesListener() {
            @Override
            public void onComplete(String jsonArray) {
                listener.onSuccessed(jsonArray);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Bridge wrapper that merges exceptions into onFailed.
     */
    public static void getTpUserGameInfo(final String tpType, String serverId, final XinydInterface.onGetTpUserGameInfoListener listener) {
        getTpUserGameInfo(tpType, serverId, new GetTpUserGameInfoListener() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccessed(data);
            }

            @Override
            public void onFailed(String msg, int code, String data) {
                listener.onFailed(code, msg, data);
            }

            @Override
            public void onException(Exception e) {
                // Exceptions are reported as -233 with an empty "{}" player_info, matching the
                // code tpBind uses.
                listener.onFailed(-233, e.getMessage(), "{}");
            }
        });
    }

    /** Facebook's web share page, as fbShareWithHashTag; the share is recorded on Constant.platformURL. */
    public static void facebookShare(boolean isToApp, String platformURL, String title, String link, String des,
                                     String imgLink, String tag, String quote, String playerId, String type,
                                     final XinydInterface.onThirdPartyShareListener listener) {
        // Maps the bridge listener onto fbShareWithHashTag's listener; onCancel is never fired by
        // that method.
        fbShareWithHashTag(isToApp, title, link, des, imgLink, tag, quote, playerId, type, new OnFbShareWithHashTagListener() {
            @Override
            public void onSuccess() {
                listener.onSuccessed();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onCancel() {
                listener.onCanceled();
            }
        });
    }

    /**
     * Bridge call for a one-time Google purchase.
     */
    public static void googleStorePay(String serverId, String giftbagId, String channelId, String extra) {
        // The pay amount and pay method data are sent empty, so the platform chooses the amount
        // from the giftbag.
        doGooglePurchase(Constant.activity, channelId, serverId, "", giftbagId, extra, "");
    }

    /** A subscription order on the platform, then the subscription in the Google Play store. */
    public static void buySubscription(String serverId, String giftbagId, String channelId, String extra) {
        // Same order flow as doGooglePurchase, but XinydGooglePay is told this is a subscription.
        googlePurchase(Constant.activity, channelId, serverId, "", giftbagId, extra, "", true);
    }

    /** A new email account, which becomes the current user. */
    public static void registerAccount(String account, String password, String rePassword,
                                       final XinydInterface.onXinydLoginListener listener) {
        // Posts register_account with the email, the password and its repeat; the platform checks
        // whether the two match.
        checkInit();
        HashMap<String, String> params = new HashMap<>();
        params.put("login_email", account);
        params.put("password", password);
        params.put("repassword", rePassword);
        platformRequest("register_account", params, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    // On success the user built by XinydUtils.setCurrentUser from the answer is
                    // handed to the listener. On failure only the message is passed on, without
                    // the code.
                    listener.onSuccessed(XinydUtils.setCurrentUser(result));
                } else {
                    listener.onFailed(msg);
                }
            }
        });
    }

    /** Binds the real name and id number to the current user; the platform answers the age. */
    public static void bindRealName(String realName, String idNumber, final XinydInterface.onBindRealNameListener listener) {
        // Posts bind_real_name with the uid, the real name and the id number.
        checkInit();
        // uid is "" when nobody is logged in; the platform decides how to answer that.
        HashMap<String, String> params = userParams();
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        platformRequest("bind_real_name", params, new ResultListener() {
            @Override
            public void onResult(int code, String msg, JSONObject result) {
                if (code == 0) {
                    // age reads as 0 when the answer lacks it.
                    listener.onSuccessed(result.optInt("age"));
                } else {
                    listener.onFailed(msg, code);
                }
            }
        });
    }

    /**
     * Adapts a bridge login listener: success passes only the user and drops the XinydResponse.
     */
    private static XydLoginListener loginListener(final XinydInterface.onXinydLoginListener listener) {
        return new XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
                listener.onSuccessed(user);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // -2 is the cancel code set by tpLoginListener, so bridge callers can tell a
                // cancel from an error.
                if (errorCode == -2) {
                    listener.onCanceled();
                } else {
                    listener.onFailed(errorMsg);
                }
            }

            @Override
            public void onException(XinydLoginException e) {
                listener.onFailed(e.getMessage());
            }
        };
    }

    // -- pay windows --

    /**
     * Opens the SDK's pay panel for a giftbag: the vertical one (portrait) when isVertical, else
     * the horizontal one (landscape). The pay catalogue of platformType and the user's balances
     * are loaded first; without them after 10 s the player gets a network error.
     */
    public static void pay(final boolean isVertical, String platformType, final String serverId, final String giftbagId,
                           final String giftbagName, final String defaultPrice, final String googleCurrency,
                           final String googlePrice, final boolean showDouble, int currencyAmount, String currencyUnit,
                           String channelId, String extra) {
        // Both progress flags are reset before the loading starts, so a window is opened only
        // after this call's own loads finish.
        checkInit();
        // Stored for the purchase completion code to read back later.
        Constant.purchaseExtra = extra;
        // Only an all-digit channelId replaces Constant.channelID. Example: "12" sets it to 12,
        // while "" or "web" keeps the previous value.
        if (!TextUtils.isEmpty(channelId) && TextUtils.isDigitsOnly(channelId)) {
            Constant.channelID = Integer.parseInt(channelId);
        }
        PurchaseConstant.isGetPayGroupsFinished = false;
        PurchaseConstant.isGetVirBalanceFinished = false;
        // Starts loading the pay groups and the virtual balances for this platform type. Those
        // loads are expected to set the two flags when they finish.
        PurchaseRequest.initPayParams(platformType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms for at most 100 rounds, about 10 s, and leaves early once
                // both flags are true. Example: if both finish after 350 ms, the loop exits on its
                // fourth check, about 400 ms in.
                for (int i = 0; i < 100 && !(PurchaseConstant.isGetPayGroupsFinished
                        && PurchaseConstant.isGetVirBalanceFinished); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait quietly: neither the toast nor the window
                        // appears.
                        return;
                    }
                }
                // Either load unfinished after the wait counts as a network error.
                if (!PurchaseConstant.isGetPayGroupsFinished
                        || !PurchaseConstant.isGetVirBalanceFinished) {
                    XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
                    return;
                }
                // Pay windows are views, so they are built on the UI thread.
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The two windows take different arguments: only the horizontal one gets
                        // showDouble.
                        if (isVertical) {
                            new VerticalPayWindow(Constant.activity, serverId,
                                    giftbagId, giftbagName, defaultPrice, googleCurrency, googlePrice).showWindow(false);
                        } else {
                            new HorizontalPayWindow(Constant.activity, serverId,
                                    giftbagId, giftbagName, defaultPrice, showDouble, googleCurrency, googlePrice).showWindow(true);
                        }
                    }
                });
            }
        }).start();
    }

    // -- media --

    /** A picture from the album for the chat (the Unity bridge's photo wall call). */
    public static void getImageFromCameraToPhotoWall(XinydInterface.onSelectChatImageListener listener) {
        checkInit();
        LocalPictureHelper.getImageFromAlbum(listener);
    }

    // -- other logins --

    /** Google signs in through its own client or, without Play services, the browser; fb and line through the browser. */
    private static void thirdPartySignIn(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
        // Any tpType other than these three fails at once with -1, without opening any UI.
        if ("google".equals(tpType)) {
            GoogleLoginHelper.login(listener);
        } else if ("fb".equals(tpType) || "line".equals(tpType)) {
            // Must be stored before the browser opens so xinydOnNewIntent can find it when the
            // deep link comes back.
            browserLoginListener = listener;
            String url = Constant.platformURL + "login/" + tpType + "?game_id=" + Constant.gameID + "&device_id="
                    + Constant.deviceID + "&return_url=" + Constant.packageName + "://";
            Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            listener.onFailed(-1, "unsupported third party: " + tpType);
        }
    }

    /**
     * Bridges a third-party sign-in to the platform login. Cancel becomes -2, and third-party
     * errors pass their own code to onFail.
     */
    private static XinydInterface.onThirdPartyLoginListener tpLoginListener(final String tpType, final XydLoginListener listener) {
        return new XinydInterface.onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> fields) {
                // The platform login gets tp_user_id and extra straight from the sign-in fields,
                // and the nickname wrapped as tp_data.
                XinydUtils.tpLogin(tpType, tpData(fields), fields.get("tp_user_id"), fields.get("extra"), listener);
            }

            @Override
            public void onCanceled() {
                listener.onFail(-2, "canceled");
            }

            @Override
            public void onFailed(int errCode, String msg) {
                listener.onFail(errCode, msg);
            }
        };
    }

    /**
     * Builds tp_data with only the nickname. A null nickname makes JSONObject.put drop the key,
     * giving "{}".
     */
    private static String tpData(HashMap<String, String> fields) {
        JSONObject data = new JSONObject();
        try {
            data.put("nickname", fields.get("nickname"));
        } catch (Exception ignored) {
        }
        return data.toString();
    }

    /**
     * Starts a parameter map holding the current user's uid, so each user-scoped request
     * identifies the user the same way.
     */
    private static HashMap<String, String> userParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Constant.currentUser == null ? "" : Constant.currentUser.getUserID());
        return params;
    }

    /**
     * code is the platform's error_code, -1 when the answer lacks one, or -233 when the request or
     * its parse threw.
     */
    private interface ResultListener {
        /** result is null when the platform gave no answer. */
        void onResult(int code, String msg, JSONObject result);
    }

    /**
     * Builds the uid map and adds tp_type and server_id only when they are not null, then posts
     * under the method name mid.
     */
    private static void userRequest(String mid, String tpType, String serverId, ResultListener listener) {
        HashMap<String, String> params = userParams();
        if (tpType != null) {
            params.put("tp_type", tpType);
        }
        if (serverId != null) {
            params.put("server_id", serverId);
        }
        platformRequest(mid, params, listener);
    }

    /**
     * Each call starts its own thread, and the listener runs on that thread, not on the UI thread.
     */
    private static void platformRequest(final String mid, final HashMap<String, String> params, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing error_msg reads as "". The whole parsed answer is passed along so
                    // callers can read their own fields.
                    JSONObject result = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
                    listener.onResult(result.optInt("error_code", -1), result.optString("error_msg"), result);
                } catch (Exception e) {
                    // A network failure or an answer that is not JSON both end here with -233 and
                    // a null result.
                    listener.onResult(-233, e.getMessage(), null);
                }
            }
        }).start();
    }
}
