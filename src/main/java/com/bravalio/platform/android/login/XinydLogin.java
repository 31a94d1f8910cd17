package com.bravalio.platform.android.login;

import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.login.model.XinydUser;

/**
 * Login helpers for the game: opens a web page that knows who is logged in.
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
}
