// Stand-in for Huawei's game buoy SDK (the floating Huawei button), not served here; only the
// called members. It keeps whether the small window shows.
package com.huawei.gamebox.buoy.sdk.impl;

import android.content.Context;

public class BuoyOpenSDK {
    private static final BuoyOpenSDK INSTANCE = new BuoyOpenSDK();
    private boolean smallWindowShown;

    public static BuoyOpenSDK getIntance() {
        return INSTANCE;
    }

    public void showSmallWindow(Context context) {
        smallWindowShown = true;
    }

    public void hideSmallWindow(Context context) {
        smallWindowShown = false;
    }

    public void hideBigWindow(Context context) {
    }

    public boolean isSmallWindowShown() {
        return smallWindowShown;
    }
}
