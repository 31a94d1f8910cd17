package com.bravalio.platform.android.config;

import android.Manifest;
import android.os.Environment;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydFileUtils;

import java.io.File;

/**
 * Keeps the device id in device_id.txt so it survives restarts and, through the shared external
 * folder, reinstalls. The file is written to the internal files folder and, while
 * WRITE_EXTERNAL_STORAGE is granted, to &lt;external storage&gt;/downloads/&lt;packageName&gt;/device,
 * the two folders XinydConfig.initSDK reads.
 */
public class XinydDeviceID {
    private static final String DEVICE_ID_FILE = "device_id.txt";

    /** The id stored in dir, or "" when there is none. */
    public static String getDeviceIDFromFile(String dir) {
        return readValue(dir, DEVICE_ID_FILE);
    }

    /** Sets Constant.deviceID and stores it. */
    public static void setDeviceID(String deviceID) {
        Constant.deviceID = deviceID;
        writeValue(DEVICE_ID_FILE, deviceID);
    }

    static String readValue(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return "";
        }
        return XinydFileUtils.readContentFromFile(file).trim();
    }

    static void writeValue(String fileName, String value) {
        if (Constant.activity == null) {
            return;
        }
        XinydFileUtils.writeContentToFile(new File(Constant.activity.getFilesDir(), fileName), value, false);
        if (XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File externalDir = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/downloads/" + Constant.packageName + "/device");
            if (externalDir.isDirectory() || externalDir.mkdirs()) {
                XinydFileUtils.writeContentToFile(new File(externalDir, fileName), value, false);
            }
        }
    }
}
