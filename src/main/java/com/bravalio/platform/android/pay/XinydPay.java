package com.bravalio.platform.android.pay;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Pay setup after login. XinydConfig.afterLogin passes the id of the user who logged in.
 */
public class XinydPay {
    /** The id of the user the pay setup was made for. */
    public static String userId;

    /**
     * Keeps the user id and sets Constant.payURL (the base of the pay method icons) to the pay
     * server, or to the platform server when there is none.
     */
    public static void initXinydPay(String userId) {
        XinydPay.userId = userId;
        if (TextUtils.isEmpty(Constant.payURL)) {
            Constant.payURL = TextUtils.isEmpty(Constant.payPlatformURL)
                    ? Constant.platformURL : Constant.payPlatformURL;
        }
        XinydUtils.logE("init pay: " + userId + ", payURL: " + Constant.payURL);
    }
}
