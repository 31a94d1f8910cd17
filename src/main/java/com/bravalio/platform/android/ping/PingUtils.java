package com.bravalio.platform.android.ping;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Network diagnostics for the web game: pings addresses and reports them to the backup platform,
 * and uploads the game's console log file to the platform.
 */
public class PingUtils {
    private static final int PING_COUNT = 3;

    /**
     * On a worker thread: pings each address, sends message and the results to the backup
     * platform's home_api/receive_sdk_error_info (up to three tries) and hands the results, one
     * JSON text per address, to the listener; null when the report could not be delivered, which
     * with isShow also shows a toast.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String[] addresses,
                                                                    final boolean isShow,
                                                                    final XinydInterface.onReportPingResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray results = new JSONArray();
                boolean sent = false;
                try {
                    for (String address : addresses) {
                        JSONObject result = new JSONObject().put("target_domain", address);
                        PingResult ping = Ping.ping(address, PING_COUNT);
                        if (ping != null) {
                            result.put("target_ip", ping.getTargetIp()).put("loss_rate", ping.getLossRate())
                                    .put("delay", ping.getAverageDelay());
                        } else {
                            String ip = Ping.getTargetIP(address);
                            result.put("target_ip", TextUtils.isEmpty(ip) ? address : ip).put("error", "network_error");
                        }
                        results.put(result.toString());
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "ping");
                    params.put("device_id", Constant.deviceID);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("message", message);
                    params.put("ping_results", results.toString());
                    for (int i = 0; i < 3 && !sent && !TextUtils.isEmpty(Constant.backupPlatformURL); i++) {
                        String answer = XinydNetwork.makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                        sent = answer.contains("error_code") && new JSONObject(answer).optInt("error_code", -1) == 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!sent && isShow) {
                    XinydToastUtil.showMessage(Constant.activity, "report msg to backup platform failed");
                }
                listener.onComplete(sent ? results : null);
            }
        }).start();
    }

    /**
     * On a worker thread: posts the log file as multipart ("log_file") to the platform's
     * apis/sdk/upload_sdk_log; error_code 0 is a success.
     */
    public static void uploadConsoleLog(final String fileName, final XinydInterface.onUploadGameLogFileListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "game");
                    String answer = XinydFileUtils.uploadFile(Constant.platformURL + "apis/sdk/upload_sdk_log",
                            new File(fileName), params, "log_file");
                    JSONObject result = new JSONObject(answer);
                    if (result.optInt("error_code", -1) == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(result.optString("error_msg"));
                    }
                } catch (Exception e) {
                    listener.onFailed("upload failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
