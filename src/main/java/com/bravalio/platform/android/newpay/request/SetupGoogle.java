package com.bravalio.platform.android.newpay.request;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.google.utils.XinydGooglePay;

/**
 * Buys the platform order's product in the Google Play store, the same path as the facade's
 * doGooglePurchase.
 */
public class SetupGoogle {

    public static void purchase(String sku, String orderSn) {
        XinydGooglePay.pay(Constant.activity, sku, orderSn, false, true);
    }
}
