package com.bravalio.platform.android.facebook;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK with the game's Facebook app id, when one is known.
 */
public class FacebookHelper {

    public static void initFacebookSDK() {
        if (!TextUtils.isEmpty(Constant.fbAppID)) {
            FacebookSdk.setApplicationId(Constant.fbAppID);
            FacebookSdk.sdkInitialize(Constant.activity.getApplicationContext());
        }
    }
}
