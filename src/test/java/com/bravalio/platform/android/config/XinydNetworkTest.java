package com.bravalio.platform.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravalio.platform.android.Constant;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XinydNetworkTest {
    private PlatformServer server;
    private PlatformServer root;

    @Before
    public void setUp() {
        server = PlatformServer.start("secret");
        Constant.clientID = "key";
        Constant.clientSecret = "secret";
        Constant.deviceID = "device1";
        Constant.gameID = 115;
        Constant.language = "zh_TW";
        Constant.packageName = "com.eldero.moemoegirls";
        Constant.platformURL = server.baseUrl();
        Constant.rootPlatformURL = null;
        Constant.dnsURL = null;
        Constant.currentUser = null;
    }

    @After
    public void tearDown() {
        server.stop();
        if (root != null) {
            root.stop();
        }
    }

    @Test
    public void requestCarriesDefaultsAndSignAndReturnsTheAnswer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("os_type", "android");
        JSONObject answer = new JSONObject(XinydNetwork.makeRequest(server.baseUrl(), params, "get_game_package_info"));

        assertEquals(0, answer.getInt("error_code"));
        assertEquals("device1", answer.getString("device_id"));
        JSONObject sent = server.received("get_game_package_info").get(0);
        assertEquals("key", sent.getString("client_id"));
        assertEquals("115", sent.getString("game_id"));
        assertEquals("zh_TW", sent.getString("lang"));
        assertEquals("android", sent.getString("os_type"));
        assertFalse(sent.has("client_secret"));
    }

    @Test
    public void wrongSecretIsRefusedByTheSign() throws Exception {
        Constant.clientSecret = "other";
        JSONObject answer = new JSONObject(XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
        assertEquals(1001, answer.getInt("error_code"));
    }

    @Test
    public void failingServerFallsBackToRootThenGivesEmpty() throws Exception {
        server.setFailing(true);
        root = PlatformServer.start("secret");
        Constant.rootPlatformURL = root.baseUrl();
        JSONObject answer = new JSONObject(XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
        assertEquals(0, answer.getInt("error_code"));

        root.setFailing(true);
        assertEquals("", XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
    }
}
