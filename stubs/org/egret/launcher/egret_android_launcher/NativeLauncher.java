// Stand-in for the Egret launcher (not served by any registry). It plays the runtime: loading
// reports the progress events in order, and it plays the game's JS side: callJs hands a call to
// the interface the app registered, and each call the app makes back is kept and printed.
package org.egret.launcher.egret_android_launcher;

import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLauncher {
    public int closeLoadingViewAutomatically = 1;
    public int clearGameCache = 0;
    public int logLevel = 0;
    /** Loads fail this many times (retryRequestingRuntime) before the runtime comes. */
    public static int failingLoads = 0;

    private final NativeActivity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> replies = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private FrameLayout rootLayout;
    private boolean started;

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void loadRuntime(String token) {
        report("requestingRuntime", 0);
        if (failingLoads > 0) {
            failingLoads--;
            report("retryRequestingRuntime", 0);
            return;
        }
        report("loadingRuntime", 50);
        report("loadingGame", 100);
    }

    public void startRuntime(boolean showFps) {
        started = rootLayout != null;
        report(started ? "gameStarted" : "loadRuntimeFailed", 100);
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The app's call to the game's JS side: kept and printed. */
    public void callExternalInterface(String name, String value) {
        String reply = name + " " + value;
        synchronized (replies) {
            replies.add(reply);
        }
        System.out.println("JS <- " + reply);
    }

    /** The game's JS side calls the interface registered under name; false if there is none. */
    public boolean callJs(String name, String value) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(value);
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public List<String> getEvents() {
        return events;
    }

    public List<String> getReplies() {
        synchronized (replies) {
            return new ArrayList<>(replies);
        }
    }

    private void report(String type, int loaded) {
        events.add(type);
        if (activity.progressCallback != null) {
            activity.progressCallback.onCallback(type, loaded);
        }
    }
}
