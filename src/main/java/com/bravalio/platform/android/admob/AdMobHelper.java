package com.bravalio.platform.android.admob;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Google Mobile Ads is an ad service and is not rebuilt here: the AdMob app id from the package
 * info is only kept and logged.
 */
public class AdMobHelper {
    public static String appId;

    public static void initAdMob(String appId) {
        AdMobHelper.appId = appId;
        XinydUtils.logE("admob app id: " + appId);
    }
}
