package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;

import com.bravalio.platform.android.newpay.model.PayMethod;

/**
 * The WebATM panel: the common panel with the WebATM notice (the banks it takes) as its tip.
 */
public class WebATMModel extends CommonPayModel {

    public WebATMModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount,
                       String serverId, String giftbagId) {
        super(activity, payMethod, currencyId, currencyName, payAmount, serverId, giftbagId, "web_atm_text1", "web_atm_text2");
    }
}
