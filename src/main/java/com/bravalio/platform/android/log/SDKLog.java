package com.bravalio.platform.android.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydFileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * SDK log file. Lines go to log_&lt;gameID&gt;_&lt;deviceID&gt;.log in the app's external "Download"
 * files folder (the file the microend console log uses too), or in the internal files folder when
 * there is no external one. Log types: SDK_EXCEPTION_LOG, SDK_NETWORK_LOG, SDK_OTHER_LOG,
 * SDK_PURCHASE_LOG. uploadLog sends the file to the platform.
 */
public class SDKLog {
    private static final String TAG = "SDKLog";
    /** Above this size the file is started again, as MicroEndUtils.writeLogToFile does. */
    private static final long MAX_FILE_SIZE = 200 * 1024;
    private static final Object LOCK = new Object();

    public static void writeExceptionLog(Exception e) {
        writeTOFileLog(e, "SDK_EXCEPTION_LOG");
    }

    public static void writeTOFileLog(Exception e, String logType) {
        writeTOFileLog(XinydNetwork.getExceptionAllInfo(e), logType);
    }

    /** Writes the line to logcat and to the log file. */
    public static void writeTOFileLog(String msg, String logType) {
        Log.e(TAG, logType + ": " + msg);
        writeTOFile(msg, logType);
    }

    /** Writes the line to the log file only; before Constant.activity is set it goes to logcat. */
    public static void writeTOFile(String msg, String logType) {
        File file = getLogFile();
        if (file == null) {
            Log.e(TAG, logType + ": " + msg);
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = "[" + time + "] [" + logType + "] " + msg + "\n";
        synchronized (LOCK) {
            try (FileWriter writer = new FileWriter(file, file.length() <= MAX_FILE_SIZE)) {
                writer.write(line);
            } catch (Exception e) {
                Log.e(TAG, "write log failed: " + e.getMessage());
            }
        }
    }

    /**
     * On a new thread, posts a non-empty log file as multipart ("log_file") to
     * apis/sdk/upload_sdk_log on the platform, and removes the sent part of the file when error_code is 0.
     */
    public static void uploadLog() {
        final File file = getLogFile();
        if (file == null || !file.isFile() || file.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "sdk");
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("device_id", Constant.deviceID);
                    long sent;
                    synchronized (LOCK) {
                        sent = file.length();
                    }
                    String response = XinydFileUtils.uploadFile(Constant.platformURL + "apis/sdk/upload_sdk_log",
                            file, params, "log_file");
                    Log.d(TAG, "upload sdk log: " + response);
                    if (new JSONObject(response).optInt("error_code", -1) == 0) {
                        synchronized (LOCK) {
                            dropHead(file, sent);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "upload sdk log failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /** Removes the first count bytes of the file; keeps it whole if it was started again meanwhile. */
    private static void dropHead(File file, long count) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long length = raf.length();
            if (length < count) {
                return;
            }
            byte[] rest = new byte[(int) (length - count)];
            raf.seek(count);
            raf.readFully(rest);
            raf.seek(0);
            raf.write(rest);
            raf.setLength(rest.length);
        }
    }

    /** Null while Constant.activity is not set or no files folder is available. */
    private static File getLogFile() {
        Context context = Constant.activity;
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return null;
        }
        return new File(dir, "log_" + Constant.gameID + "_" + Constant.deviceID + ".log");
    }
}
