/*
 * Wraps VK sign-in for the platform's third-party login flow. initVK sets up the SDK and the
 * requested permissions, and login saves the caller's listener and starts VK authorisation.
 * onActivityResult then passes the returned intent to the SDK and turns its callback into success
 * params or a failure on that saved listener. The listener is held in a static field, so login
 * must run before the result arrives, and each new login call replaces the saved listener.
 */
package com.bravalio.platform.android.vk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VKLoginHelper {
    /**
     * Appended to on every initVK call, so calling initVK again adds the same scopes again.
     */
    private static ArrayList<VKScope> myScope = new ArrayList<>();
    private static XinydInterface.onThirdPartyLoginListener mOnThirdPartyLoginListener = null;

    public static void initVK(Context context) {
        VK.initialize(context);
        myScope.add(VKScope.EMAIL);
        myScope.add(VKScope.WALL);
        myScope.add(VKScope.PHOTOS);
    }

    public static void login(XinydInterface.onThirdPartyLoginListener onLoginListener) {
        // Below API 16 no login starts and the saved listener is left unchanged; only the listener
        // passed in hears the failure, with code -1.
        if (Build.VERSION.SDK_INT >= 16) {
            mOnThirdPartyLoginListener = onLoginListener;
            VK.login(Constant.activity, myScope);
        } else {
            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("vk_api_low"));
            if (onLoginListener != null)
                onLoginListener.onFailed(-1, XinydUtils.getMessage("vk_api_low"));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Throws if the VK SDK is not bundled
            Class.forName("com.vk.api.sdk.VK");
            // The callbacks read the listener saved by the most recent login call.
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    String token = vkAccessToken.getAccessToken();
                    String email = vkAccessToken.getEmail();
                    // String.valueOf never returns an empty string, so the emptiness check below
                    // depends only on the token.
                    String userId = String.valueOf(vkAccessToken.getUserId());
                    if (!(TextUtils.isEmpty(token)
                            || TextUtils.isEmpty(userId))) {
                        HashMap<String, String> params = XinydThirdPartyUtils.getParams(userId, email, token);
                        if (mOnThirdPartyLoginListener != null)
                            mOnThirdPartyLoginListener.onSuccessed(params);
                    } else {
                        if (mOnThirdPartyLoginListener != null)
                            mOnThirdPartyLoginListener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    // The SDK's error code is passed through with a generic message.
                    if (mOnThirdPartyLoginListener != null)
                        mOnThirdPartyLoginListener.onFailed(errorCode, XinydUtils.getMessage("unknown_error"));
                }
            });
        } catch (Exception e) {
            // Any Exception from the class lookup or the SDK call is only logged, and the listener
            // is not notified.
            XinydUtils.logE("no vk sdk");
        }

    }
}
