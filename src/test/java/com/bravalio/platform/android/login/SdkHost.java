/*
 * Sets up one login-package test: a PlatformServer started with a secret, Android state pointed at
 * its base URL, a Robolectric activity, and Xinyd initialised on that activity. The constructor
 * then waits until the game package info request answers, whether it succeeds or fails. The
 * finders search the windows that Robolectric's window manager records, newest first, so a dialog
 * opened later wins over the activity's own window. await runs the main looper in 50 ms steps, so
 * callbacks the SDK posts run on the test thread. Call stop after each test to shut the server
 * down.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import platformstub.PlatformServer;

/** A plain game activity with the SDK initialised against the platform stand-in, and the view finders of the tests. */
class SdkHost {
    /**
     * One server per host, shut down by stop; the same string is handed to Xinyd.init below as its
     * secret.
     */
    final PlatformServer server = PlatformServer.start("secret");
    final Activity activity;

    SdkHost() throws Exception {
        // Points the Android state at this server and clears both user fields, so no signed-in
        // user carries over from an earlier test.
        testsupport.AndroidState.reset(server.baseUrl());
        Constant.currentUser = null;
        Constant.CURRENT_USER = null;
        // setup() drives the activity through create, start and resume, so it already has a window
        // when the SDK adds its own.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Xinyd.init(activity, 115, "zh_TW", 29, "key", "secret", false, "anonymous_only", "com.eldero.moemoegirls", "com.eldero.moemoegirls");
        // A one-element array lets the anonymous listener set a flag that the constructor reads.
        // Success and failure both end the wait, so a failed package info request still lets the
        // host be built.
        final boolean[] done = {false};
        Xinyd.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                done[0] = true;
            }

            @Override
            public void onFailed() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so a condition that already holds costs no
        // sleep. 200 rounds of 50 ms give the 10 s ceiling, and running out raises no error, so
        // the caller's next assertion has to catch a timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs any task posted in the last round or by the callback that made the
        // condition true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every view attached through the activity's window manager, in the order added; later entries
     * are newer windows, which find and byId rely on.
     */
    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** The view of the newest window that has a view of this type whose text or hint contains text. */
    <T extends TextView> T find(Class<T> type, String text) {
        List<View> windows = windows();
        // Walks from the last window added back to the first, so the newest match wins.
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = find(windows.get(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends TextView> T find(View view, Class<T> type, String text) {
        // String.valueOf turns a null text or hint into the word null instead of throwing. An
        // empty search text matches any view of the type, and a parent that matches wins over its
        // children.
        if (type.isInstance(view) && (String.valueOf(((TextView) view).getText()).contains(text)
                || String.valueOf(((TextView) view).getHint()).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first: returns the view itself if it has the type, otherwise the first match among its
     * descendants in child order, or null.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id in the newest window that has one. */
    View byId(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // findViewById also checks the window's root view, not only its children.
            View found = windows.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the newest toast (a toast with its own view shows it in a TextView). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with its own view keeps its text in a TextView inside it; for a toast made from
        // plain text, Robolectric's recorded text is used instead.
        TextView text = toast.getView() == null ? null : first(toast.getView(), TextView.class);
        return text != null ? String.valueOf(text.getText()) : ShadowToast.getTextOfLatestToast();
    }

    void stop() {
        server.stop();
    }
}
