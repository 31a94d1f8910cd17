package com.bravalio.platform.android.ping;

/**
 * Summary of one system ping run: the address pinged, the packet loss in percent and the average
 * round trip in milliseconds (-1 when no reply came back).
 */
public class PingResult {
    private final String targetIp;
    private final float lossRate;
    private final float averageDelay;

    public PingResult(String targetIp, float lossRate, float averageDelay) {
        this.targetIp = targetIp;
        this.lossRate = lossRate;
        this.averageDelay = averageDelay;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public float getLossRate() {
        return lossRate;
    }

    public float getAverageDelay() {
        return averageDelay;
    }
}
