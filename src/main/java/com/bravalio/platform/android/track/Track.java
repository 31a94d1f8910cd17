package com.bravalio.platform.android.track;

import android.app.Activity;

/**
 * Entry to the SDK's event pipeline for the web game and push code. Everything is handed on to
 * BigDataTrack.
 */
public class Track {

    /**
     * Restores the event sequences, sets the player and starts the periodic flush.
     */
    public static void start(Activity activity, String playerId) {
        BigDataTrack.initReqId(activity);
        BigDataTrack.initBigDataTrack(playerId);
    }

    /**
     * Queues game events; the mode follows the game (JSON for game 107, arrays otherwise).
     */
    public static void logEvent(String eventsJson) {
        BigDataTrack.logEvnets(eventsJson);
    }

    /**
     * Sends one event at once, without batching.
     */
    public static void sendContentToPubSub(String json) {
        BigDataTrack.sendDataToPubSub(json);
    }
}
