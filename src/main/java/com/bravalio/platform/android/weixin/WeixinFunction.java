/*
 * Runs WeChat sign-in through one static instance tied to the latest activity passed to
 * getInstance. login stores the listener and sends an authorization request to the WeChat app;
 * WXEntryActivity passes the answer to handleIntent, which routes it to onAuthResp. On success the
 * returned code is exchanged over HTTP for an access token and openid, and getUserInfo then reads
 * the profile with them, both through get.
 */
package com.bravalio.platform.android.weixin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * WeChat sign-in for the login view: an authorization request to the WeChat app (Constant.WxAppId),
 * whose answer comes back to WXEntryActivity; its code is then exchanged for the access token
 * (Constant.WxAppSecret) and the user's info is read from WeChat's web API (its address can be
 * set with the system property {@link #API_URL_SETTING}).
 */
public class WeixinFunction {
    /**
     * The base address for every get call; the path is appended directly, so a value set here must
     * end with a slash.
     */
    public static final String API_URL_SETTING = "xinyd.weixinApiURL";
    private static WeixinFunction instance;
    private final Activity activity;
    private final IWXAPI api;
    /**
     * The login waiting for an answer: set by login and cleared when the request cannot be sent or
     * an answer arrives, so each answer reaches at most one listener.
     */
    private WXLoginListener loginListener;

    public interface WXLoginListener {
        void onFailed(int errorCode, String errorMessage);

        void onError(String errorMessage);

        void onCancel();

        void onSuccess(String accessToken, String openid);
    }

    public interface WXRequestListener {
        void onFailed(int errorCode, String errorMessage);

        void onException(String errorMessage);

        void onComplete(int errorCode, String result);
    }

    private WeixinFunction(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Constant.WxAppId, false);
        api.registerApp(Constant.WxAppId);
    }

    public static WeixinFunction getInstance(Activity activity) {
        // A different activity makes a fresh instance with no pending listener, so an answer to a
        // login started on the old instance is dropped.
        if (instance == null || instance.activity != activity) {
            instance = new WeixinFunction(activity);
        }
        return instance;
    }

    public void login(WXLoginListener listener) {
        loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        // sendReq returns false when the request cannot be handed to WeChat; the listener is
        // cleared first and then told with code -1.
        if (!api.sendReq(req)) {
            loginListener = null;
            listener.onFailed(-1, "WeChat is not available");
        }
    }

    /** The WeChat app's answer, handed on by WXEntryActivity. */
    public static void handleIntent(Intent intent) {
        if (instance != null) {
            instance.api.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                }

                @Override
                public void onResp(BaseResp resp) {
                    instance.onAuthResp(resp);
                }
            });
        }
    }

    private void onAuthResp(BaseResp resp) {
        // The listener is taken and cleared before anything else, so a repeated answer, or one
        // that is not a SendAuth.Resp, finds nothing and returns.
        final WXLoginListener listener = loginListener;
        loginListener = null;
        if (listener == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        // A user cancel maps to onCancel, and any other non-OK code maps to onFailed with WeChat's
        // errCode and errStr.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            listener.onFailed(resp.errCode, resp.errStr);
        } else {
            final String code = ((SendAuth.Resp) resp).code;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exchanges the code, together with the app id and secret, for a token
                        // JSON; an errcode field in it means WeChat refused the exchange.
                        JSONObject token = get("sns/oauth2/access_token?appid=" + Uri.encode(Constant.WxAppId) + "&secret="
                                + Uri.encode(Constant.WxAppSecret) + "&code=" + Uri.encode(code) + "&grant_type=authorization_code");
                        if (token.has("errcode")) {
                            listener.onFailed(token.optInt("errcode"), token.optString("errmsg"));
                        } else {
                            // getString throws when access_token or openid is missing, which lands
                            // in onError; all of these callbacks run on this worker thread.
                            listener.onSuccess(token.getString("access_token"), token.getString("openid"));
                        }
                    } catch (Exception e) {
                        listener.onError(String.valueOf(e.getMessage()));
                    }
                }
            }).start();
        }
    }

    /** The user's info (openid, nickname) with the access token, on a worker thread. */
    public void getUserInfo(final String accessToken, final String openid, final WXRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = get("sns/userinfo?access_token=" + Uri.encode(accessToken) + "&openid=" + Uri.encode(openid));
                    if (info.has("errcode")) {
                        listener.onFailed(info.optInt("errcode"), info.optString("errmsg"));
                    } else {
                        // The access token is put into the profile JSON before it is passed on, so
                        // the result string carries it next to the profile fields.
                        listener.onComplete(0, info.put("access_token", accessToken).toString());
                    }
                } catch (Exception e) {
                    listener.onException(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Only the input stream is read: HttpURLConnection throws for an error status, so HTTP
     * failures reach the callers' catch blocks, not their errcode checks.
     */
    private static JSONObject get(String path) throws Exception {
        URL url = new URL(System.getProperty(API_URL_SETTING, "https://api.weixin.qq.com/") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        return new JSONObject(new String(XinydUtils.readStream(connection.getInputStream()), StandardCharsets.UTF_8));
    }
}
