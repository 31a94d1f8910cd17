package com.bravalio.platform.android.pay;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Pay setup after login. XinydConfig.afterLogin passes the pay platform type ("google", or
 * "wechat" in mode_cn), the value newpay's PurchaseRequest.initPayParams loads the catalogue for.
 */
public class XinydPay {
    /** The pay platform type of the logged-in session. */
    public static String platformType;

    /**
     * Keeps the platform type and sets Constant.payURL (the base of the pay method icons) to the
     * pay server of this platform, or to the platform server when there is none.
     */
    public static void initXinydPay(String platformType) {
        XinydPay.platformType = platformType;
        if (TextUtils.isEmpty(Constant.payURL)) {
            Constant.payURL = TextUtils.isEmpty(Constant.payPlatformURL)
                    ? Constant.platformURL : Constant.payPlatformURL;
        }
        XinydUtils.logE("init pay: " + platformType + ", payURL: " + Constant.payURL);
    }
}
