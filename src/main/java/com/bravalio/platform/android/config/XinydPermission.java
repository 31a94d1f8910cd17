package com.bravalio.platform.android.config;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;

/**
 * Runtime permission checks and requests on Constant.activity. The host activity must pass its
 * onRequestPermissionsResult to onRequestPermissionsResult here.
 */
public class XinydPermission {
    public static final int REQUEST_CODE_PERMISSION = 1017;
    /** Error code given to onFailed when a permission is denied. */
    public static final int ERROR_PERMISSION_DENIED = -1;

    private static XinydInterface.onRequestPermissionListener mListener;

    public static boolean selfPermissionGranted(String permission) {
        return Constant.activity != null
                && ContextCompat.checkSelfPermission(Constant.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls onSuccessed at once when every permission is already granted (always the case before
     * Android 6.0); otherwise asks for them and reports through onRequestPermissionsResult. A newer
     * request replaces the listener.
     */
    public static void requestPermission(String[] permissions, XinydInterface.onRequestPermissionListener listener) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= selfPermissionGranted(permission);
        }
        if (allGranted) {
            if (listener != null) {
                listener.onSuccessed();
            }
            return;
        }
        mListener = listener;
        Constant.activity.requestPermissions(permissions, REQUEST_CODE_PERMISSION);
    }

    /** Ignores other request codes. onSuccessed only when every permission was granted. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION || mListener == null) {
            return;
        }
        XinydInterface.onRequestPermissionListener listener = mListener;
        mListener = null;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.onSuccessed();
        } else {
            listener.onFailed(ERROR_PERMISSION_DENIED);
        }
    }
}
