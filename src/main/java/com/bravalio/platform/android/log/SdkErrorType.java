package com.bravalio.platform.android.log;

/**
 * Area an SDK error belongs to. Each area names the SDKLog log type its reports are written
 * under.
 */
public enum SdkErrorType {
    purchase("SDK_PURCHASE_LOG");

    private final String logType;

    SdkErrorType(String logType) {
        this.logType = logType;
    }

    public String getLogType() {
        return logType;
    }
}
