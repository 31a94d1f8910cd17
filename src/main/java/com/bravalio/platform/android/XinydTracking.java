package com.bravalio.platform.android;

import android.app.Application;
import android.content.Context;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Install-attribution tracking over AppsFlyer (XinydAFTracking) and Adjust (XinydAdjust). Each
 * SDK is used only when its classes are present.
 */
public class XinydTracking {

    /** Called from Application.onCreate. Adjust is started only for the packages that use it. */
    public static void initTracking(Context context) {
        Application app = (Application) context.getApplicationContext();
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            XinydAFTracking.initTracking(app);
        } catch (Exception e) {
            XinydUtils.logE("no appsflyer sdk");
        }
        try {
            Class.forName("com.adjust.sdk.Adjust");
            if (XinydAdjust.enableAdjust(app)) {
                XinydAdjust.init(app);
            }
        } catch (Exception e) {
            XinydUtils.logE("no adjust sdk");
        }
    }

    /** AppsFlyer registration (it also sends Adjust's adjust_register event). */
    public static void registerTracking(XinydUser user) {
        XinydAFTracking.registerTracking(user);
    }

    /** AppsFlyer login (it also sends Adjust's adjust_login event) and XinydAdjust's login event. */
    public static void loginTracking(XinydUser user) {
        XinydAFTracking.loginTracking(user);
        XinydAdjust.loginTracking(user);
    }
}
