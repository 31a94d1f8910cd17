/*
 * Shows the APK download as one notification with a progress bar. initNotification must run first.
 * It chooses a small icon by trying resource names in a fixed order and takes the title from the
 * app_name string. It also builds a tap intent that opens the package's MainActivity, creates a
 * silent high-importance channel on Android O and above, and prepares a builder, but posts nothing
 * itself. updateProgress, complete and failed each change that builder and post it under the same
 * id, so each replaces the one before. If setup threw an exception, the builder stays null and all
 * three do nothing.
 */
package com.bravalio.platform.android.autoupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

public class NotificationView {
        NotificationManagerCompat notificationManager;
        NotificationCompat.Builder builder;
        String appName = "";
        String channelId = "update";
        /**
         * The fixed id makes each post replace the same notification instead of adding a new one.
         */
        int notifyId = 100000;

        public void initNotification() {
            try {
                Activity activity = Constant.activity;

                String packageName = activity.getPackageName();
                int iconId;
                // Tries names in this order: ic_stat_name as a drawable, ic_stat_name as a mipmap,
                // platform as a drawable, platform as a mipmap; getIdentifier returns 0 when a
                // name is not found.
                iconId = activity.getResources().getIdentifier("ic_stat_name", "drawable", packageName);
                if (iconId == 0) {
                    iconId = activity.getResources().getIdentifier("ic_stat_name", "mipmap", packageName);
                }
                if (iconId == 0) {
                    iconId = activity.getResources().getIdentifier("platform", "drawable", packageName);
                }
                if (iconId == 0) {
                    iconId = activity.getResources().getIdentifier("platform", "mipmap", packageName);
                }

                // Assumes the launch activity is named MainActivity and sits directly in the app's
                // package.
                String className = activity.getPackageName() + ".MainActivity";

                int stringId = activity.getResources().getIdentifier("app_name", "string", packageName);
                // If app_name is missing, stringId is 0 and getString throws; the catch below logs
                // it and leaves builder null, so later updates are skipped.
                appName = activity.getString(stringId);

                Intent resultIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName(packageName, className);
                resultIntent.setComponent(componentName);
                resultIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // FLAG_IMMUTABLE exists only from API 23 and is left out below it;
                // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
                int immutableFlag = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    immutableFlag = PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        activity, 0, resultIntent, immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT
                );

                notificationManager = NotificationManagerCompat.from(activity);
                // Notification channels exist only from Android O; below it, the channel id given
                // to the builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    String channelName = "channel_" + channelId; //渠道名称，app设置里面看到的渠道名称
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    // Sound, lights and vibration are all turned off so that progress posts every
                    // half second stay silent.
                    channel.setSound(null, null);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    notificationManager.createNotificationChannel(channel);
                }
                builder = new NotificationCompat.Builder(activity, channelId);
                builder.setContentTitle(appName)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setProgress(100, 0, false)
                        .setContentIntent(resultPendingIntent)
                        .setSound(null)
                        .setVibrate(new long[]{})
                        .setSmallIcon(iconId)
                        .setOngoing(true);
            } catch(Exception e) {
                SDKLog.writeTOFile(XinydNetwork.getExceptionAllInfo(e), "SDK_EXCEPTION_LOG");
            }
        }

        public void updateProgress(int progress) {
            if (builder != null) {
                // progress is the 0 to 100 percentage from DownloadTask, and the same number
                // appears as the text.
                builder.setProgress(100, progress, false)
                        .setOngoing(true)
                        .setContentText(progress + "%");
                notificationManager.notify(notifyId, builder.build());
            }
        }

        public void complete() {
            if (builder != null) {
                builder.setContentText(XinydUtils.getMessage("download_complete"))
                        .setOngoing(false)
                        .setProgress(0, 0, false);
                notificationManager.notify(notifyId, builder.build());
            }
        }

        public void failed() {
            if (builder != null) {
                // The bar keeps its last value, but the notification becomes dismissible and shows
                // the error text.
                builder.setContentText(XinydUtils.getMessage("unknown_error"))
                        .setOngoing(false);
                notificationManager.notify(notifyId, builder.build());
            }
        }
    }
