package com.bravalio.platform.android.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.UnityInterface;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.utils.XinydUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import platformstub.PlatformServer;

/** Starts the Unity game's activity with the platform stand-in and makes UnityInterface calls by name, as Unity does; plays the user on what the game opens. */
class UnityHost {
    final PlatformServer server = PlatformServer.start("YOUR_APP_SECRET");
    final ActivityController<UnityGameActivity> controller;
    final UnityGameActivity activity;

    UnityHost() {
        testsupport.AndroidState.reset(server.baseUrl());
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        controller = Robolectric.buildActivity(UnityGameActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < 200 && XinydConfig.isGetGamePackageInfoing; i++) {
            idle();
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }

    /** UnityInterface.method(argument), found by name; what it returns (null for void). */
    String call(String method, String argument) throws Exception {
        return (String) UnityInterface.class.getMethod(method, String.class).invoke(null, argument);
    }

    /** The call, then the JSON of the first message with this opCode that Unity receives after it (null if none in 10 s). */
    JSONObject callForMessage(String method, String argument, int opCode) throws Exception {
        int from = messages().size();
        call(method, argument);
        return awaitMessage(opCode, from);
    }

    JSONObject awaitMessage(int opCode, int from) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<String> all = messages();
            for (String message : all.subList(from, all.size())) {
                JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
                if (json.optInt("opCode") == opCode) {
                    return json;
                }
            }
            idle();
        }
        return null;
    }

    static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    /** The next activity the game started (a browser page, the store), or null. */
    Intent nextStarted() {
        idle();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Plays the browser on a sign-in page of the stand-in: hands its deep link back to the game. */
    void followBrowser(Intent view) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    /** Plays the user on the picker the game opened: picks the image file, then presses the chat window's Send. */
    void pick(Intent picker, File image) {
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
        idle();
        List<View> views = new ArrayList<>();
        collect(windows().get(windows().size() - 1), views);
        for (View view : views) {
            if (view instanceof TextView && XinydUtils.getMessage("send_image").contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    void stop() {
        server.stop();
    }
}
