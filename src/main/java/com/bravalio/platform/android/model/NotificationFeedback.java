package com.bravalio.platform.android.model;

/**
 * A push report that could not be sent: its type ("receive"), the request body and the time in
 * milliseconds. XinydConfig sends the stored ones in one batch_request after login.
 */
public class NotificationFeedback {
    private final String type;
    private final String body;
    private final String timeMillis;

    public NotificationFeedback(String type, String body, String timeMillis) {
        this.type = type;
        this.body = body;
        this.timeMillis = timeMillis;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getTimeMillis() {
        return timeMillis;
    }
}
