package com.bravalio.platform.android.microend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.microend.notification.BootBroadcastReceiver;
import com.bravalio.platform.android.microend.notification.PushBroadcastReceiver;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicroEndHost.PageShadow.class)
public class MicroEndTest {
    private MicroEndHost host;

    @Before
    public void setUp() {
        Constant.miroendURL = null;
        Constant.currentUser = null;
        host = new MicroEndHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startLoadsThePage() throws Exception {
        assertEquals(host.server.baseUrl() + "game/index.html", host.loadedUrl());
        assertEquals(host.server.baseUrl() + "game/", MicroEnd.rootPath);
        assertEquals("115", host.server.received("get_game_package_info").get(0).getString("game_id"));
    }

    @Test
    public void loginsAnswerThePage() throws Exception {
        assertEquals(-2, host.call("lastUserLogin", "{}", "lastUserLogin").getInt("errorCode"));
        JSONObject auto = host.call("autoLogin", "{}", "autoLogin");
        assertEquals(0, auto.getInt("errorCode"));
        String uid = auto.getJSONObject("currentUser").getString("uid");
        JSONObject last = host.call("lastUserLogin", "{}", "lastUserLogin");
        assertEquals(uid, last.getJSONObject("currentUser").getString("uid"));

        JSONObject fb = host.signIn("facebookLogin", false);
        assertEquals("fb", fb.getJSONObject("currentUser").getString("tpCode"));
        JSONObject google = host.signIn("googleLogin", false);
        assertEquals("google", google.getJSONObject("currentUser").getString("tpCode"));
        JSONObject line = host.signIn("lineLogin", false);
        assertEquals(0, line.getInt("errorCode"));
        assertEquals("line player", line.getJSONObject("currentUser").getString("username"));
        assertEquals("line", host.server.received("tp_login").get(2).getString("tp_type"));

        JSONObject canceled = host.signIn("lineLogin", true);
        assertEquals(-1, canceled.getInt("errorCode"));
        assertEquals(XinydUtils.getMessage("cut_cancel"), canceled.getString("errorMsg"));
    }
}
