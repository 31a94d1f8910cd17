package com.bravalio.platform.android.utility;

import android.util.Log;

import com.bravalio.platform.android.Constant;

/**
 * The older SDK's debug log: a message under its tag, written only in debug mode. level is the
 * message's detail level, shown in front of it.
 */
public class XinydDebug {
    public static void log(String tag, String msg, int level) {
        if (Constant.isDebugMode) {
            Log.d(tag, "[" + level + "] " + msg);
        }
    }
}
