package com.bravalio.platform.android.track;

/**
 * How BigDataTrack.logEvnets reads its data: an array of event arrays, one JSON string, or one
 * protobuf event. Each mode maps to its own event_type in BigDataTrack.
 */
public enum DataMode {
    DATA_MODE_ARRAY,
    DATA_MODE_JSON,
    DATA_MODE_PROTOBUF
}
