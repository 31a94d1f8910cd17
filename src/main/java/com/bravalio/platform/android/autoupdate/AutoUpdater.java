/*
 * Runs the in-app update flow. It prepares an "apk" folder under the app's external downloads
 * directory and starts a DownloadTask whose progress drives a NotificationView. When the file is
 * saved, it hands the file to the system package installer. updateApp takes its context from
 * Constant.activity and stores it in a static field that checkPermission, requestPermission and
 * installPackage all use, so updateApp must run before them. If no activity can handle the
 * install, the code checks the unknown-sources install permission and opens the matching settings
 * screen when that permission is missing.
 */
package com.bravalio.platform.android.autoupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

public class AutoUpdater {
    /**
     * Holds the last task started; downloadApk reads its isLoading flag so a second call does not
     * start a parallel download.
     */
    private static DownloadTask downloadTask;
    private static Context mContext;
    /**
     * Ends with "/apk/" because DownloadTask builds save paths by appending the file name directly
     * to this string.
     */
    private static String rootPath;

    public static void updateApp() {
        mContext = Constant.activity;
        rootPath =
                mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + "/apk/";
        File root = new File(rootPath);
        if (!root.exists()) {
            XinydUtils.logD("mkdir: " + rootPath);
            // mkdir creates only the last folder; its parent comes from getExternalFilesDir, which
            // supplies the downloads directory.
            root.mkdir();
        }
        downloadApk();
    }

    public static boolean checkPermission() {
        XinydUtils.logD("isNotificationEnabled: " + NotificationUtils.isNotificationEnabled());
        // Below Android O there is no per-app install permission to query here, so the method
        // reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall =
                    mContext.getPackageManager().canRequestPackageInstalls();
            XinydUtils.logD("canInstall: " + canInstall);
            if (!canInstall) {
                // Opening settings is a side effect, and the method still returns false, so the
                // install is not retried automatically after the user grants the permission.
                requestPermission();
            }
            return canInstall;
        } else {
            return true;
        }
    }

    public static void requestPermission() {
        Intent intent = new Intent();
        // The "package:" URI points the settings screen at this app's own entry rather than the
        // general list.
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        ((Activity)mContext).startActivity(intent);
    }

    public static void installPackage(File file) {
        XinydUtils.logD("start installPackage");
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI that FileProvider issues below.
        installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            String authority = mContext.getApplicationContext().getPackageName() + ".fileprovider";
            Uri contentUri = FileProvider.getUriForFile(mContext, authority, file);
            installApkIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installApkIntent.setDataAndType(
                    Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            mContext.startActivity(installApkIntent);
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException leads to the permission check, which may open the
            // unknown-sources settings screen.
            checkPermission();
        }
    }

    public static void downloadApk() {
        XinydUtils.logD("downloadApk");
        // A fresh notification is built on every call, even when the guard below skips starting a
        // new task.
        final NotificationView notificationView = new NotificationView();
        notificationView.initNotification();
        // A new task starts only if none exists yet or the previous one has cleared isLoading in
        // onPostExecute.
        if (downloadTask == null || !downloadTask.isLoading) {
            XinydUtils.logD("execute downloadTask");
            downloadTask =
                    new DownloadTask(
                            rootPath,
                            new DownloadTask.DownloadListener() {
                                @Override
                                public void onUpdate(int progress) {
                                    notificationView.updateProgress(progress);
                                }

                                @Override
                                public void onSucceeded(String filename) {
                                    notificationView.complete();
                                    // The name is the last segment of the download URL, and the
                                    // file sits at rootPath plus that name once DownloadTask has
                                    // renamed the ".tmp" file.
                                    installPackage(new File(rootPath, filename));
                                }

                                @Override
                                public void onFailed() {
                                    notificationView.failed();
                                }
                            });
            downloadTask.execute();
        }
    }
}
