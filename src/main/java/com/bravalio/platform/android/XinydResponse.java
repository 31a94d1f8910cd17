package com.bravalio.platform.android;

/**
 * The platform's answer to a call: its error code (0 for success), message and data.
 */
public class XinydResponse {
    private final int code;
    private final String msg;
    private final String data;

    public XinydResponse(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
