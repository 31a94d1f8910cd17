// Stand-in for the Egret launcher's progress callback (not served by any registry).
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String type, int loaded);
}
