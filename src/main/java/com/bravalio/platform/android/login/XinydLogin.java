package com.bravalio.platform.android.login;

import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

/**
 * Logins that run through the platform's web calls, and web pages that know who is logged in.
 */
public class XinydLogin {

    /**
     * Opens url in the browser with the login status of the current user appended: game_id, uid,
     * sid and token (uid, sid and token are empty when nobody is logged in).
     */
    public static void openUrlWithLoginStatus(String url) {
        XinydUser user = Constant.currentUser;
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("game_id", String.valueOf(Constant.gameID))
                .appendQueryParameter("uid", user == null ? "" : user.getUserID())
                .appendQueryParameter("sid", user == null ? "" : user.getUserSession().getSID())
                .appendQueryParameter("token", user == null ? "" : user.getUserSession().getToken())
                .build();
        Xinyd.openBrowser(uri.toString());
    }

    /** Email login; on success the account is the current user. */
    public static void emailLogin(String email, String password, final XinydInterface.onXinydLoginListener listener) {
        XinydUtils.accountLogin(email, password, new XinydInterface.onGetResultFromWeb() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("error_code", -1) == 0) {
                        listener.onSuccessed(Constant.currentUser);
                    } else {
                        listener.onFailed(json.optString("error_msg"));
                    }
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /** Turns the current anonymous user into an email account; the platform's answer as it is. */
    public static void anonyUpgrade(String email, String password, String rePassword, XinydInterface.onGetResultFromWeb listener) {
        XinydUtils.anonyUpgrade(email, password, rePassword, listener);
    }
}
