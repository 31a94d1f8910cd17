/*
 * Holds one error report that cannot be changed once built. The Builder takes the message, code
 * and area up front and lets the two display switches be set in any order. build then copies all
 * five values into a ReportConfig whose getters SdkReport reads. Changing the Builder after build
 * does not change a config already built from it.
 */
package com.bravalio.platform.android.log;

/**
 * One SDK error report for SdkReport.reportSdkError, made with its Builder. By default no toast
 * is shown and the error code is part of the message.
 */
public class ReportConfig {
    private final String msg;
    private final int errorCode;
    private final SdkErrorType errorType;
    private final boolean showToast;
    private final boolean showErrorInfo;

    /**
     * Private, so a config can only come from Builder.build.
     */
    private ReportConfig(Builder builder) {
        this.msg = builder.msg;
        this.errorCode = builder.errorCode;
        this.errorType = builder.errorType;
        this.showToast = builder.showToast;
        this.showErrorInfo = builder.showErrorInfo;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SdkErrorType getErrorType() {
        return errorType;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public boolean isShowErrorInfo() {
        return showErrorInfo;
    }

    public static class Builder {
        private final String msg;
        private final int errorCode;
        private final SdkErrorType errorType;
        private boolean showToast = false;
        /**
         * Only changes the toast text; the log line SdkReport writes carries the code either way.
         */
        private boolean showErrorInfo = true;

        public Builder(String msg, int errorCode, SdkErrorType errorType) {
            this.msg = msg;
            this.errorCode = errorCode;
            this.errorType = errorType;
        }

        /**
         * Returns this so the switches chain, e.g. new Builder(msg, 3001,
         * SdkErrorType.purchase).showToast(true).build().
         */
        public Builder showToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder showErrorInfo(boolean showErrorInfo) {
            this.showErrorInfo = showErrorInfo;
            return this;
        }

        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
