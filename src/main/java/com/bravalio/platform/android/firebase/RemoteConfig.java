package com.bravalio.platform.android.firebase;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Firebase Remote Config is not part of this build: XinydConfig only calls init() when
 * com.google.firebase.remoteconfig.FirebaseRemoteConfig is present, which it never is here.
 */
public class RemoteConfig {

    public static void init() {
        XinydUtils.logE("firebase remote config is not part of this build");
    }
}
