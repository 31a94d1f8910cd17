/*
 * Checks whether the user allows notifications for this app and opens the system app-details
 * settings page so they can be enabled. Both methods rely on Constant.activity having been set;
 * the settings page opened is for Constant.packageName.
 */
package com.bravalio.platform.android.notification;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.bravalio.platform.android.Constant;

public class NotificationUtils {

    private static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

    // 检测通知开启状态
    public static boolean isNotificationEnabled() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(Constant.activity);
        // Reflects the app-wide switch in system settings, not the state of any single channel.
        boolean isOpened = notification.areNotificationsEnabled();
        return isOpened;
    }

    // 跳转到应用详情设置
    public static void jumpToAppSettings() {
        Intent intent = new Intent()
                .setAction(SETTINGS_ACTION)
                .setData(Uri.fromParts("package", Constant.packageName, null));
        Constant.activity.startActivity(intent);
    }
}
