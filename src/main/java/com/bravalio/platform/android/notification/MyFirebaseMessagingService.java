/*
 * Receives Firebase Cloud Messaging callbacks and routes them. Message data maps go to
 * XinydNotification.pushNotification. Each new token is first passed to AppsFlyer and Adjust
 * uninstall tracking and then reported to the platform server. reportOrKeepToken chooses between
 * sending now and keeping the token in fcm_token.txt, based on the shared
 * XinydConfig.isGetGamePackageInfoFinished flag, and reportTokenInFile later sends the kept token
 * on a background thread. reportToken is the blocking network step that both routes use.
 */
package com.bravalio.platform.android.notification;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @WorkerThread
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is passed on; the notification is built entirely from its "html" or
        // "default" entries.
        XinydNotification.pushNotification(this, remoteMessage.getData());
    }

    @WorkerThread
    @Override
    public void onNewToken(String s) {
        // The uninstall-tracking updates run before the server report, so they still happen if the
        // report fails or the token is only written to file.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
        AdjustHelper.uninstallTrack(getApplicationContext(), s);
        XinydUtils.logE("FCM new token: " + s);
        reportOrKeepToken(this, s);
    }

    /**
     * Blocking network call, so run it off the UI thread. Until game package info is loaded, the
     * token is written to fcm_token.txt, replacing any old one. It is sent later by
     * reportTokenInFile.
     */
    public static void reportOrKeepToken(Context context, String s) {
        // Static flag shared with the config loading code; while it is false the request
        // parameters (package name, platform URL) cannot be relied on, so the token is kept
        // instead.
        if (XinydConfig.isGetGamePackageInfoFinished) {
            XinydUtils.logD("report Token");
            reportToken(s);
        } else {
            XinydUtils.logD("write fcm token to file");
            File file = XinydFileUtils.getLocalFile(context, null, "", "fcm_token.txt");
            XinydFileUtils.writeContentToFile(file, s, false);
        }
    }

    public static void reportToken(String token) {
        XinydUtils.logD("Start reportToken,token=" + token);
        // A null or empty token makes no request at all.
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("reg_id", token);
            params.put("os_type", "android");
            params.put("package_name", Constant.packageName);
            params.put("subtype", "fcm");

            // Up to three attempts. An unparseable response or a thrown exception moves on to the
            // next attempt.
            for (int i = 0; i < 3; i++) {
                try {
                    String json = XinydNetwork.makeRequest(Constant.platformURL, params, "record_reg_id");
                    JSONObject jsonObject = new JSONObject(json);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    // 0 means the server recorded the token. A missing error_code reads as -1 and
                    // is retried. Any other code is a server answer, so the loop stops without
                    // retrying; for example, a reply of {"error_code":5} ends after one attempt.
                    if (errorCode == 0) {
                        break;
                    } else if (errorCode == -1) {
                        continue;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportTokenInFile() {
        XinydUtils.logD("Start reportTokenInFile");
        File file = XinydFileUtils.getLocalFile(null, "", "fcm_token.txt");
        // Nothing was kept when the token arrived after package info had loaded, so a missing file
        // is the normal case then and is only logged.
        if (file.isFile()) {
            final String token = XinydFileUtils.readContentFromFile(file);
            if (!TextUtils.isEmpty(token)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reportToken blocks on the network, so it runs on its own thread; the
                        // token was read into a local first, so deleting the file below does not
                        // affect it.
                        reportToken(token);
                    }
                }).start();
                // The file is removed as soon as the thread starts, whatever the outcome of the
                // request, so a token whose three attempts fail is not retried from file.
                file.delete();
            }
        } else {
            XinydUtils.logE("fcm_token is not a file");
        }
    }
}
