package com.bravalio.platform.android.config;

import org.json.JSONObject;

/**
 * A platform reply parsed from its body. error_code 0 means success; a body that is not a JSON
 * object counts as a failure with error code -1 and the body as the message.
 */
public class CommonResult {
    private int errorCode = -1;
    private String errorMsg = "";
    private JSONObject data;

    public CommonResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            errorCode = json.optInt("error_code", -1);
            errorMsg = json.optString("error_msg");
            if (errorCode == 0) {
                JSONObject dataJson = json.optJSONObject("data");
                data = dataJson != null ? dataJson : json;
            }
        } catch (Exception e) {
            errorMsg = body;
        }
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    /**
     * The reply's "data" object, or the whole reply when it has none. Null when the request
     * failed.
     */
    public JSONObject getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "CommonResult{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', data=" + data + "}";
    }
}
