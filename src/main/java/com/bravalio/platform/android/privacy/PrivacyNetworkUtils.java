/*
 * Calls two privacy endpoints, each on a new background thread, through makeApiRequestCurrThread.
 * getprivacyInfo sends the device locale and ends in exactly one listener outcome: success with
 * parsed info, not a strict location, or failure. updatePrivacyInfo sends the user's cookie
 * choices and the policy version, and only logs the result. Listener callbacks run on the
 * background thread, so callers must move any UI work to the main thread.
 */
package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PrivacyNetworkUtils {

    public static void getprivacyInfo(XinydInterface.onGetPrivacyInfoListener onGetPrivacyInfoListener) {
        new Thread(() -> {
            try {
                HashMap<String, String> param = new HashMap<>();
                // Locale.toString gives forms such as "en_US".
                param.put("system_lang", Locale.getDefault().toString());
                CommonResult result = XinydNetwork.makeApiRequestCurrThread(param, "privacy_get_info");
                JSONObject data = result.getData();
                XinydUtils.logD("result:" + result);

                if (data != null) {
                    boolean is_privacy_strict_location = data.optBoolean("is_privacy_strict_location");
                    boolean is_usa_strict_location = data.optBoolean("is_usa_strict_location");

                    // Only strict locations are parsed. The result is cached in
                    // PrivacyPolicyDialog.privacyInfo before the listener is called.
                    if (is_privacy_strict_location) {
                        PrivacyInfo privacyInfo = PrivacyInfo.parseJson(data);
                        privacyInfo.isEeaLocation = !is_usa_strict_location;
                        PrivacyPolicyDialog.privacyInfo = privacyInfo;
                        onGetPrivacyInfoListener.onSuccess(privacyInfo);
                    } else {
                        onGetPrivacyInfoListener.onNotPrivacyLocation();
                    }
                } else {
                    // A response with no data object counts as a failure.
                    onGetPrivacyInfoListener.onFailed();
                }
            } catch (Exception e) {
                // Parse errors land here. An exception thrown by onSuccess or onNotPrivacyLocation
                // also ends up here, so onFailed can follow a callback that has already run.
                onGetPrivacyInfoListener.onFailed();
                SDKLog.writeExceptionLog(e);
            }
        }).start();
    }

    /**
     * Each state is sent as its decimal string. Nothing reports back to the caller, and failures
     * are only logged.
     */
    public static void updatePrivacyInfo(int performanceCookieState, int marketingCookieState, int privacyVersion) {
        new Thread(() -> {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("performance", String.valueOf(performanceCookieState));
                param.put("marketing", String.valueOf(marketingCookieState));
                param.put("new_privacy_version", String.valueOf(privacyVersion));
                param.put("system_lang", Locale.getDefault().toString());
                CommonResult result = XinydNetwork.makeApiRequestCurrThread(param, "privacy_update_status");
                XinydUtils.logD(result.toString());
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }).start();
    }
}
