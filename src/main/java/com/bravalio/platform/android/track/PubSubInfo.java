/*
 * Holds topic names, a batch interval, a batch count and a server time. An instance is built
 * either with defaults or from a JSON object through parseJson. The class exposes getters only.
 */
package com.bravalio.platform.android.track;

import org.json.JSONObject;

public class PubSubInfo {
    private String topic;
    private String errorTopic;
    private int batchTimeInterval;
    private int batchEventNum;
    private long serverTime;

    public PubSubInfo() {
        this.topic = "";
        this.errorTopic = "";
        this.batchTimeInterval = 10;
        this.batchEventNum = 20;
        this.serverTime = 0;
    }

    /**
     * A null json gives the no-arg defaults, where serverTime is 0. A non-null json that lacks
     * "curr_time" gives -1, so 0 and -1 tell the two cases apart. Other missing keys fall back to
     * the same defaults as the no-arg constructor: empty topics, 10 and 20.
     */
    public static PubSubInfo parseJson(JSONObject json) {
        if (json == null) {
            return new PubSubInfo();
        } else {
            String topic = json.optString("topic", "");
            String errorTopic = json.optString("error_topic", "");
            int batchTimeInterval = json.optInt("batch_time_interval", 10);
            int batchEventNum = json.optInt("batch_event_num", 20);
            long serverTime = json.optLong("curr_time", -1);
            return new PubSubInfo(topic, errorTopic, batchTimeInterval, batchEventNum, serverTime);
        }
    }

    public PubSubInfo(String topic, String errorTopic, int batchTimeInterval, int batchEventNum, long serverTime) {
        this.topic = topic;
        this.errorTopic = errorTopic;
        this.batchTimeInterval = batchTimeInterval;
        this.batchEventNum = batchEventNum;
        this.serverTime = serverTime;
    }

    public String getTopic() {
        return topic;
    }

    public String getErrorTopic() {
        return errorTopic;
    }

    public int getBatchTimeInterval() {
        return batchTimeInterval;
    }

    public int getBatchEventNum() {
        return batchEventNum;
    }

    public long getServerTime() {
        return serverTime;
    }
}
