package com.bravalio.platform.android.apm.network;

import java.util.Map;

/**
 * The network the APM engine (XydApm) uses, supplied by the SDK: platform API requests and the
 * upload of APM records to the tracking pipeline.
 */
public interface NetworkInterface {
    /** POSTs data as mid to url (the platform URL when empty); the result goes to the listener. */
    void makeApiRequest(String url, Map<String, String> data, String mid, NetworkResultListener networkResultListener);

    /** Sends one APM record; eventSeq numbers the records of this run. */
    void upload(String content, int eventSeq);
}
