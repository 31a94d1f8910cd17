// Stand-in for Huawei's game OpenSDK (Huawei ID sign-in), not served here; only the called
// members. The sign-in screen is played: the device's Huawei account signs in at once.
package com.huawei.opensdk;

import android.app.Activity;
import android.provider.Settings;

import com.huawei.gamebox.buoy.sdk.inter.UserInfo;

import java.util.HashMap;

public class OpenSDK {
    /** Registers the app's Huawei ids; nothing to show here. */
    public static void showAppinfo(Activity activity, String appId, String cpId, String buoyPrivateKey) {
    }

    /** Answers with loginStatus "1" and an access token for this app and device. */
    public static void login(Activity activity, String appId, String cpId, String buoyPrivateKey, UserInfo callback, boolean silent) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        HashMap<String, String> info = new HashMap<>();
        info.put("loginStatus", "1");
        info.put("accesstoken", "hw-" + appId + "-" + device);
        info.put("userID", "hw-" + device);
        info.put("userName", "Huawei player");
        callback.dealUserInfo(info);
    }
}
