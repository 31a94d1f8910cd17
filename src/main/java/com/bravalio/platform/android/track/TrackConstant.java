package com.bravalio.platform.android.track;

/**
 * The Pub/Sub settings from the package info's pubsub_info: project, topic and access token.
 */
public class TrackConstant {
    public static String projectId;
    public static String topic;
    public static String accessToken;
}
