/*
 * Buffers inviter info and hands it to a single registered listener. sendInviterInfoToGame adds
 * install flags to the info JSON and stores it as old-player or new-player info. getInviterInfo
 * registers the listener and replays whatever is buffered. New-player info is delivered at most
 * once, guarded by a persisted value set to "1" after delivery, while old-player info stays and is
 * replayed on every registration. Both public methods are synchronized on the class.
 */
package com.bravalio.platform.android.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydConfig;

import org.json.JSONObject;

public class XinydAFUtils {

    /**
     * Only the most recent listener is kept; each getInviterInfo call replaces it.
     */
    private static XinydInterface.onGetInviterInfoListener mOnGetInviterInfoListener;
    /**
     * "" means nothing is pending; the value is cleared as soon as it is handed over.
     */
    private static String newPlayerInfo = "";
    private static String oldPlayerInfo = "";

    /**
     * Registers the listener and passes it any inviter info already received
     * @param listener  listener
     */
    public static synchronized void getInviterInfo(XinydInterface.onGetInviterInfoListener listener) {
        if (listener == null) {
            return;
        }
        mOnGetInviterInfoListener = listener;
        XinydUtils.logE("new --> " + newPlayerInfo);
        XinydUtils.logE("old --> " + oldPlayerInfo);

        // Pending new-player info wins; old-player info is replayed only when no new-player info
        // is waiting.
        if (!TextUtils.isEmpty(newPlayerInfo)) {
            //mark as delivered, avoid other codes call onSuccessed more than once
            XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue("1");
            // Cleared before the callback, so a callback that calls back in finds nothing left to
            // deliver.
            String getInviterInfo = newPlayerInfo;
            newPlayerInfo = "";
            listener.onSuccessed(getInviterInfo);
        } else if (!TextUtils.isEmpty(oldPlayerInfo)) {
            listener.onSuccessed(oldPlayerInfo);
        }
    }


    public static synchronized void sendInviterInfoToGame(final String info, final boolean isOldPlayer) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // There are three states. If loading has finished, the info is processed now. If it is
        // still loading, processing is deferred to a polling thread. If neither flag is set, the
        // info is dropped without a log.
        if (XinydConfig.isGetGamePackageInfoFinished) {  // get game package info finished
            try {
                JSONObject infojson = new JSONObject(info);
                // The flags are stored as the strings "1" or "0".
                infojson.put("is_new_install", Constant.isNewInstall ? "1" : "0");
                infojson.put("is_return_install", Constant.isReturnInstall ? "1" : "0");

                if (isOldPlayer) {
                    oldPlayerInfo = infojson.toString();
                    XinydUtils.recordFrontLog(oldPlayerInfo);
                    // Call instantly when get inviter info for old players
                    if (mOnGetInviterInfoListener != null) {
                        mOnGetInviterInfoListener.onSuccessed(oldPlayerInfo);
                    }
                } else {
                    // The persisted value decides what happens. If it is empty, this is the first
                    // arrival, so the info is saved. If it is "1", the info was already delivered
                    // and is dropped. Any other value is earlier undelivered info from storage,
                    // which takes precedence over the incoming info.
                    newPlayerInfo = XinydFileUtils.getAppsFlyerDeeplinkValue();
                    if (TextUtils.isEmpty(newPlayerInfo)) {
                        newPlayerInfo = infojson.toString();
                        XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue(newPlayerInfo);
                    } else if (newPlayerInfo.equals("1")) {
                        newPlayerInfo = "";
                        return;
                    }

                    if (!TextUtils.isEmpty(newPlayerInfo)) {
                        XinydUtils.recordFrontLog(newPlayerInfo);
                        //new players are only notified once a listener has been registered via getInviterInfo
                        if (mOnGetInviterInfoListener != null) {
                            XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue("1");//mark as delivered, avoid other codes call onSuccessed more than once
                            String inviterInfo = newPlayerInfo;
                            newPlayerInfo = "";
                            mOnGetInviterInfoListener.onSuccessed(inviterInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // Info that is not valid JSON is only logged.
                XinydUtils.recordFrontLog("info json Exception: " + info);
            }
        } else if (XinydConfig.isGetGamePackageInfoing) {           // Waiting for game package info
            new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps about one second. The loop exits when loading finishes or
                    // once waitingTime exceeds 60, so the wait is at most about 61 seconds.
                    int waitingTime = 0;
                    do {    // wait for XinydConfig.isGetGamePackageInfoFinished
                        try {
                            sleep(1000);
                            waitingTime++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } while (!XinydConfig.isGetGamePackageInfoFinished && waitingTime <= 60);

                    // Acts only when the loading flag has cleared or the wait passed 60 seconds.
                    // It then retries if loading finished, and otherwise logs the info.
                    if (!XinydConfig.isGetGamePackageInfoing || waitingTime > 60) { //request ended or timed out
                        if (XinydConfig.isGetGamePackageInfoFinished) {
                            // The retry takes the finished branch, because
                            // isGetGamePackageInfoFinished is now true.
                            sendInviterInfoToGame(info, isOldPlayer);
                        } else {
                            XinydUtils.recordFrontLog("get game package info failed, inviter info: " + info);
                        }

                    }
                }
            }.start();
        }


    }
}
