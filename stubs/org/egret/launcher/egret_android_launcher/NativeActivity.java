// Stand-in for the Egret launcher's host activity (not served by any registry): an Activity
// with the launcher and the progress callback the game's activity uses.
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;

public class NativeActivity extends Activity {
    protected NativeLauncher launcher = new NativeLauncher(this);
    protected NativeCallback progressCallback;

    public NativeLauncher getLauncher() {
        return launcher;
    }
}
