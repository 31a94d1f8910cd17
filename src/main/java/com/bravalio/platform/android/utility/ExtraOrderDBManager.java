package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;

/**
 * The name newpay uses to record each third-party order number. The numbers go into
 * ThirdPartyOrderDBManager's table, which XinydConfig.afterLogin checks with the platform.
 */
public class ExtraOrderDBManager {

    public static void insertExtraOrder(String orderSn) {
        ThirdPartyOrderDBManager.insertOrder(orderSn);
    }
}
