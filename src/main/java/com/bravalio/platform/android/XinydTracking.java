package com.bravalio.platform.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Install-attribution tracking over AppsFlyer (XinydAFTracking) and Adjust (XinydAdjust). Each
 * SDK is used only when its classes are present.
 */
public class XinydTracking {

    /** The game's Adjust app token, a game setting like XinydAFTracking's dev key. */
    private static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    /**
     * Called from Application.onCreate. Adjust is started once: by XinydAdjust for the packages it
     * knows, otherwise by AdjustHelper with the game's token (sandbox in a debuggable build).
     */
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
            } else {
                AdjustHelper.initAdjust(app, ADJUST_APP_TOKEN, (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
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
