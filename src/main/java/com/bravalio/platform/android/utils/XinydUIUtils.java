/*
 * Window helpers for overlays. Two factories build full-size translucent application-panel
 * LayoutParams, one with FLAG_FULLSCREEN and one with FLAG_LAYOUT_IN_SCREEN. immersiveMode hides
 * the system bars and keeps them hidden. The cutout helpers act only on Android 9 and later:
 * setShowInCutOut changes params before a window is added, and cutoutSupport pads a view after it
 * is posted.
 */
package com.bravalio.platform.android.utils;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.bravalio.platform.android.Constant;

public class XinydUIUtils {

    /**
     * TYPE_APPLICATION_PANEL attaches the window to an app window. FLAG_FULLSCREEN hides the
     * status bar while the window is shown, and TRANSLUCENT allows see-through backgrounds.
     */
    public static WindowManager.LayoutParams fullScreenParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        return params;
    }

    /**
     * Same as fullScreenParams except for FLAG_LAYOUT_IN_SCREEN, which keeps the status bar but
     * lays the content out over the whole screen.
     */
    public static WindowManager.LayoutParams notFullScreenParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        return params;
    }

    /**
     * IMMERSIVE_STICKY lets the bars reappear briefly on a swipe without clearing the flags.
     * Setting the listener below replaces any listener the view already had.
     */
    public static void immersiveMode(final View window) {
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        window.setSystemUiVisibility(flags);

        // re-apply the flags whenever the system bars become visible again
        window.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        window.setSystemUiVisibility(flags);
                    }
                });
    }

    public static void setShowInCutOut(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On older versions the params are left unchanged.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // show content in cutout
        }
    }

    public static void cutoutSupport(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Posted so that it runs after the current layout pass, by which time the decor view
            // has root insets to read.
            view.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets rootWindowInsets = Constant.activity.getWindow().getDecorView().getRootWindowInsets();
                    // The padding keeps the existing top padding and adds the safe top inset,
                    // while setting left, right and bottom to 0. For example, top 10 plus an inset
                    // of 80 gives 90. Each further call adds the inset again, so a second call
                    // gives 170.
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    //如果应用刘海屏适配，这里将拿到cutout的相关数据(安全区域)
                    if (displayCutout != null) {
                        //顶部留出刘海屏安全区域
                        view.setPadding(0, view.getPaddingTop() + displayCutout.getSafeInsetTop(), 0, 0);
                    }
                }
            });
        }

    }
}
