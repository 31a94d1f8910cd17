package com.bravalio.platform.android.log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydToastUtil;

/**
 * Reports SDK errors: writes them to the SDK log file and, when asked, shows them to the player.
 */
public class SdkReport {

    /**
     * The log line always carries the error code. The toast shows the message, with the error
     * code added when showErrorInfo is set; no toast is shown before Constant.activity is set.
     */
    public static void reportSdkError(ReportConfig config) {
        String logType = config.getErrorType() == null ? "SDK_OTHER_LOG" : config.getErrorType().getLogType();
        SDKLog.writeTOFileLog("error_code: " + config.getErrorCode() + ", " + config.getMsg(), logType);
        if (config.isShowToast() && Constant.activity != null) {
            String text = config.isShowErrorInfo()
                    ? config.getMsg() + " (error code: " + config.getErrorCode() + ")"
                    : config.getMsg();
            XinydToastUtil.showMessage(Constant.activity, text);
        }
    }
}
