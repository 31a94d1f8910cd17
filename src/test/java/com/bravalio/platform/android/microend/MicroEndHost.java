/*
 * Builds the web-game activity under Robolectric and drives its JavaScript bridge directly,
 * because the WebView runs no page scripts here. PageShadow records each onAppCallback script the
 * app evaluates and decodes the quoted JSON. awaitReply searches those records by method name,
 * starting from a list size remembered before the call, so each call is matched only with replies
 * that arrived after it. followBrowser fetches the sign-in URL from PlatformServer without
 * following redirects and sends the Location back to the activity as a new intent, as a browser
 * returning to the app would.
 */
package com.bravalio.platform.android.microend;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bravalio.platform.android.config.XinydConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platformstub.PlatformServer;

/**
 * Starts the example host with the platform stand-in and plays the game page: it calls the JS
 * bridge "androidApp" and keeps each onAppCallback reply (a WebView runs no JavaScript here).
 */
public class MicroEndHost {
    /** Keeps the {method, params} of every "javascript:onAppCallback('...')" the WebView is given. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static so the test can reach replies that the shadow instance records. Synchronized so
         * the test thread's copy and additions made by the code under test do not interleave.
         */
        static final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<>());
        /**
         * When true, each decoded reply is also printed to standard output.
         */
        static boolean print;

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The normal shadow behaviour runs first, so Robolectric's own record of the call
            // stays intact.
            super.evaluateJavascript(script, callback);
            String prefix = "javascript:onAppCallback('";
            if (script.startsWith(prefix) && script.endsWith("')")) {
                StringBuilder json = new StringBuilder();
                // Cuts off the prefix and the closing quote and parenthesis; for
                // javascript:onAppCallback('{...}') only the braces and what lies between them
                // remain.
                String literal = script.substring(prefix.length(), script.length() - 2);
                for (int i = 0; i < literal.length(); i++) {
                    // Undoes one level of escaping. A backslash is dropped and the character after
                    // it is kept as it is, so backslash-quote gives a quote and two backslashes
                    // give one. Backslash-n becomes a plain n, not a newline.
                    json.append(literal.charAt(i) == '\\' ? literal.charAt(++i) : literal.charAt(i));
                }
                // A reply that is not valid JSON makes the evaluation throw IllegalStateException
                // instead of being skipped.
                try {
                    replies.add(new JSONObject(json.toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                if (print) {
                    System.out.println("JS <- " + json);
                }
            }
        }
    }

    final PlatformServer server;
    final ActivityController<MicroEndHostActivity> controller;
    final MicroEndHostActivity activity;
    final JavaScriptCallNavite bridge;

    MicroEndHost() {
        // The same secret string that the activity passes to MicroEnd.initInActivity.
        server = PlatformServer.start("YOUR_APP_SECRET");
        testsupport.AndroidState.reset(server.baseUrl());
        // Cleared before the activity is built, so replies sent during start-up are kept for tests
        // to read.
        PageShadow.replies.clear();
        controller = Robolectric.buildActivity(MicroEndHostActivity.class).setup();
        activity = controller.get();
        // The object registered on the game WebView under androidApp, which is the object that
        // page JavaScript would call.
        bridge = (JavaScriptCallNavite) Shadows.shadowOf(MicroEnd.gameWebView).getJavascriptInterface("androidApp");
        // Waits up to 200 rounds while package info is still being fetched or no page has loaded.
        // It gives up without an error.
        for (int i = 0; i < 200 && (XinydConfig.isGetGamePackageInfoing || loadedUrl() == null); i++) {
            sleep();
        }
    }

    String loadedUrl() {
        return Shadows.shadowOf(MicroEnd.gameWebView).getLastLoadedUrl();
    }

    /**
     * Runs the tasks posted to the main looper, then pauses 50 ms so other threads can progress;
     * an interrupt only cuts the pause short.
     */
    static void sleep() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }

    /** The page's call: the bridge method with its JSON argument. */
    void send(String method, String json) throws Exception {
        // Looks up the bridge method by name with a single String parameter; an exception thrown
        // inside it comes out wrapped in InvocationTargetException.
        JavaScriptCallNavite.class.getMethod(method, String.class).invoke(bridge, json);
    }

    /** The call, then the reply for method that comes back (null if none in 10 s). */
    JSONObject call(String name, String json, String method) throws Exception {
        // The size before sending marks where this call's replies begin, so an earlier reply for
        // the same method is never taken.
        int before = PageShadow.replies.size();
        send(name, json);
        return awaitReply(method, before);
    }

    JSONObject awaitReply(String method, int from) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Scans a copy, so replies added during the scan cannot disturb it; entries from index
            // from onward are checked oldest first, and the first matching method wins.
            List<JSONObject> replies = new ArrayList<>(PageShadow.replies);
            for (JSONObject reply : replies.subList(from, replies.size())) {
                if (reply.getString("method").equals(method)) {
                    return reply.getJSONObject("params");
                }
            }
            sleep();
        }
        return null;
    }

    /** Plays the browser for a sign-in the app started (view): opens the page and hands its deep link back. */
    boolean followBrowser(Intent view, boolean cancel) throws Exception {
        // Only a sign-in page on this server is followed; for anything else nothing happens and
        // the caller's wait decides the outcome.
        if (view == null || view.getDataString() == null || !view.getDataString().startsWith(server.baseUrl() + "login/")) {
            return false;
        }
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the Location header, the link back into the app, can be
        // read instead of fetched.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(cancel ? location.replaceAll("\\?.*", "") : location)));
        return true;
    }

    /** A browser sign-in (or bind): the call, the browser, then the reply. */
    JSONObject signIn(String name, String json, String method, boolean cancel) throws Exception {
        int before = PageShadow.replies.size();
        send(name, json);
        // The next started activity is taken as the browser view; if it is not a sign-in page of
        // this server, followBrowser ignores it and awaitReply simply waits.
        followBrowser(Shadows.shadowOf(activity).getNextStartedActivity(), cancel);
        return awaitReply(method, before);
    }

    void stop() {
        server.stop();
    }
}
