package com.bravalio.platform.android.newpay.model;

/**
 * A pay region: its key in the catalogue and the name shown for it.
 */
public class PayRegion {
    private final String key;
    private final String regionName;

    public PayRegion(String key, String regionName) {
        this.key = key;
        this.regionName = regionName;
    }

    public String getRegionName() {
        return regionName;
    }
}
