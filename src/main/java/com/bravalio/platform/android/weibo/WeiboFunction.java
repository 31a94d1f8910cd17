/*
 * Runs Weibo sign-in through one static instance tied to the latest activity passed to
 * getInstance. The caller gets the instance and calls login; the host activity must then forward
 * its results to the static onActivityResult, which hands them to the SDK so the WBLoginListener
 * hears back. With the token from onSuccess, getUserInfoByToken fetches the profile JSON over HTTP
 * on its own thread.
 */
package com.bravalio.platform.android.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Weibo sign-in for the login view: the Weibo SDK's authorization (app keys in
 * Constant.WbAppKey / WbRedirectUrl), which answers through the activity result, then the user's
 * profile from Weibo's web API (its address can be set with the system property
 * {@link #API_URL_SETTING}).
 */
public class WeiboFunction {
    /**
     * Read with System.getProperty and used as the base address; the path is appended directly, so
     * a value set here must end with a slash.
     */
    public static final String API_URL_SETTING = "xinyd.weiboApiURL";
    /** The request code of the Weibo SDK's authorization. */
    private static final int AUTHORIZE_REQUEST_CODE = 32973;
    /**
     * The only shared state, read by onActivityResult to reach the SDK object; getInstance
     * compares activities by identity and replaces it when a different one is passed.
     */
    private static WeiboFunction instance;
    private final Activity activity;
    private final IWBAPI api;

    public interface WBLoginListener {
        void onCancel();

        void onFailed(int errorCode, String errorMessage);

        void onSuccess(Oauth2AccessToken token);
    }

    public interface WBRequestListener {
        void onFailed(int errorCode, String errorMessage);

        void onException(String errorMessage);

        void onComplete(int errorCode, String result);
    }

    private WeiboFunction(Activity activity) {
        this.activity = activity;
        api = WBAPIFactory.createWBAPI(activity);
        // Registering in the constructor means every instance is ready before login can run; the
        // AuthInfo asks for the email scope.
        api.registerApp(activity, new AuthInfo(activity, Constant.WbAppKey, Constant.WbRedirectUrl, "email"));
    }

    public static WeiboFunction getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new WeiboFunction(activity);
        }
        return instance;
    }

    public void login(final WBLoginListener listener) {
        api.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                listener.onSuccess(token);
            }

            @Override
            public void onError(UiError error) {
                listener.onFailed(error.errorCode, error.errorMessage);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /** The authorization's return path: the host activity's results. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when no instance exists or the request code differs from
        // AUTHORIZE_REQUEST_CODE, so the host's other activity results pass through untouched.
        if (instance != null && requestCode == AUTHORIZE_REQUEST_CODE) {
            instance.api.authorizeCallback(instance.activity, requestCode, resultCode, data);
        }
    }

    /** The user's profile (users/show, with screen_name) on a worker thread. */
    public static void getUserInfoByToken(Activity activity, final Oauth2AccessToken token, final WBRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty(API_URL_SETTING, "https://api.weibo.com/") + "2/users/show.json?access_token="
                            + Uri.encode(token.getAccessToken()) + "&uid=" + Uri.encode(token.getUid());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A status of 400 or above reads the error stream instead, so a JSON error
                    // body still reaches onFailed rather than throwing.
                    boolean ok = connection.getResponseCode() < 400;
                    String body = new String(XinydUtils.readStream(ok ? connection.getInputStream() : connection.getErrorStream()), StandardCharsets.UTF_8);
                    JSONObject result = new JSONObject(body);
                    if (result.has("error_code")) {
                        listener.onFailed(result.optInt("error_code"), result.optString("error"));
                    } else {
                        // Any body without error_code counts as success and is passed on raw;
                        // every callback here runs on this worker thread, not the UI thread.
                        listener.onComplete(0, body);
                    }
                } catch (Exception e) {
                    // getMessage may be null, which String.valueOf turns into the text null;
                    // failed connections and non-JSON bodies also end up here.
                    listener.onException(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }
}
