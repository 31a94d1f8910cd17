package com.bravalio.platform.android.apm.network;

/**
 * Result of one NetworkInterface.makeApiRequest: the response body, or an error text and code.
 */
public interface NetworkResultListener {
    void onSuccess(String result);

    void onFailed(String errorMsg, int errorCode);
}
