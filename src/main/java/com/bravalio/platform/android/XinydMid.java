package com.bravalio.platform.android;

import java.util.HashMap;

/**
 * The platform mid for an SDK request name; a name without its own entry is the mid itself.
 */
public class XinydMid {
    private static final HashMap<String, String> MIDS = new HashMap<>();

    static {
        MIDS.put("cnchannel_login", "cn_channel_login");
    }

    public static String mid(String name) {
        String mid = MIDS.get(name);
        return mid == null ? name : mid;
    }
}
