/*
 * Starts a PlatformServer, resets the Android test state to that server's base URL, and then
 * builds and sets up MainActivity under Robolectric so tests can drive its NativeLauncher. call
 * sends a JS call and then polls the launcher's growing reply list for the onAppCallback that
 * names the given method. followBrowser takes the page the app opened, reads its redirect target
 * and hands it back to the activity as a new intent. Each wait idles the main looper so that
 * posted UI work runs. stop shuts the server down when a test ends.
 */
package org.egret.launcher.RTXMAndroid;

import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.config.XinydConfig;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import platformstub.PlatformServer;

/** Starts the game app with the platform stand-in, and plays the game's JS side through the Egret stand-in. */
class EgretHost {
    final PlatformServer server;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final NativeLauncher launcher;

    EgretHost() {
        this(PlatformServer.start("YOUR_APP_SECRET"));
    }

    EgretHost(PlatformServer server) {
        this.server = server;
        // The reset comes before buildActivity, so the activity starts from state that points at
        // this server's URL.
        testsupport.AndroidState.reset(server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        launcher = activity.getLauncher();
        // This waits at most 200 × 50 ms, about 10 s, while package info is still loading. If the
        // flag stays true, the constructor returns anyway.
        for (int i = 0; i < 200 && XinydConfig.isGetGamePackageInfoing; i++) {
            sleep();
        }
    }

    private static void sleep() {
        // The main looper is idled first so that queued callbacks run. An interrupt only cuts the
        // 50 ms pause short.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }

    /** Plays the browser: opens the sign-in page the app started and hands its deep link back. */
    void followBrowser() throws Exception {
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the Location header can be read and passed to newIntent
        // as a VIEW intent.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    /** The JS call, then the reply that comes back through onAppCallback for method (null if none in 10 s). */
    JSONObject call(String name, String value, String method) throws Exception {
        // The replies are counted first so that only those arriving after this call are searched,
        // and older replies to the same method are ignored.
        int before = launcher.getReplies().size();
        launcher.callJs(name, value);
        return awaitReply(method, before);
    }

    JSONObject awaitReply(String method, int from) throws Exception {
        // The loop rescans from index `from` on each pass and returns the params of the first
        // match. Replies without the "onAppCallback " prefix are skipped. After 200 passes, about
        // 10 s, it returns null.
        for (int i = 0; i < 200; i++) {
            List<String> replies = launcher.getReplies();
            for (String reply : replies.subList(from, replies.size())) {
                if (reply.startsWith("onAppCallback ")) {
                    JSONObject call = new JSONObject(reply.substring("onAppCallback ".length()));
                    if (call.getString("method").equals(method)) {
                        return call.getJSONObject("params");
                    }
                }
            }
            sleep();
        }
        return null;
    }

    void stop() {
        server.stop();
    }
}
