package com.bravalio.platform.android.track;

import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

/**
 * One order-funnel event (event_type 10). toString gives the JSON payload that BigDataTrack
 * queues in its SDK batch, with the same keys as the device tracking event.
 */
public class OrderTracking {
    public int eventType;
    public int stageId;
    public int platformId;
    public long timestampMills;
    public String deviceId;
    public String systemInfo;
    public String appV;
    public String reqId;
    public String osType;
    public String sdkVersion;
    public String orderSn;
    public String errorMsg;

    @Override
    public String toString() {
        JSONObject data = new JSONObject();
        try {
            data.put("event_type", eventType);
            data.put("system_info", systemInfo);
            data.put("stage_id", stageId);
            data.put("app_v", appV);
            data.put("timestamp_mills", timestampMills);
            data.put("device_id", deviceId);
            data.put("platform_id", platformId);
            data.put("os_type", osType);
            data.put("req_id", reqId);
            data.put("sdk_version", sdkVersion);
            data.put("order_sn", orderSn);
            data.put("error_msg", errorMsg);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return data.toString();
    }
}
