package com.bravalio.platform.android.google.utils;

import android.app.Activity;

import com.bravalio.platform.android.google.utils.old.GoogleBillingPayHelperOld;

/**
 * The Google Play purchase task that XinydGooglePay runs: GoogleBillingPayHelperOld under the
 * name and constructors XinydGooglePay uses.
 */
public class GoogleBillingPayHelper extends GoogleBillingPayHelperOld {

    /**
     * Purchase mode. isConsumption carries the subscription flag (XinydConfig passes its
     * isSubscription here). showLoading means the user is buying now; false resumes or rechecks a
     * stored order without opening the payment sheet and without tips.
     */
    public GoogleBillingPayHelper(Activity activity, String sku, String orderSn, boolean isConsumption, boolean showLoading) {
        super(activity, sku, orderSn, isConsumption, showLoading, false);
    }

    /**
     * Currency-code mode: the Old task stores the SKU's currency in Constant.priceCurrencyCode;
     * no listener and no tips.
     */
    public GoogleBillingPayHelper(Activity activity, String sku) {
        super(activity, sku, false, null);
    }
}
