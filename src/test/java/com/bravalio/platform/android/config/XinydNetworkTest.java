/*
 * Runs XinydNetwork.makeRequest against a local PlatformServer stub and checks what it sends and
 * what it returns. The checks cover the default fields it adds from Constant, a sign made with the
 * client secret while the secret itself is never sent, and the fall from a failing platform URL to
 * the root URL and then to an empty string. They also check that a session cookie is kept. Each
 * test starts a fresh stub and resets the static Constant fields, so nothing carries over from an
 * earlier test.
 */
package com.bravalio.platform.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.login.model.XinydUser;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XinydNetworkTest {
    private PlatformServer server;
    /**
     * Second stub, started only by the fallback test; it stays null in the others, which is why
     * tearDown checks it.
     */
    private PlatformServer root;

    @Before
    public void setUp() {
        // The stub gets the same secret as Constant.clientSecret below, so signs match unless a
        // test changes one side.
        server = PlatformServer.start("secret");
        Constant.clientID = "key";
        Constant.clientSecret = "secret";
        Constant.deviceID = "device1";
        Constant.gameID = 115;
        Constant.language = "zh_TW";
        Constant.packageName = "com.eldero.moemoegirls";
        Constant.platformURL = server.baseUrl();
        // Constant fields are static and outlive a test, so the root URL, DNS URL and logged-in
        // user are cleared here; a test that needs a root URL sets it itself.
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
        // game_id goes out as text: the int 115 arrives as "115".
        assertEquals("115", sent.getString("game_id"));
        assertEquals("zh_TW", sent.getString("lang"));
        assertEquals("android", sent.getString("os_type"));
        // The secret must not travel as a field; the stub still accepts the sign, and the next
        // test shows the sign depends on that secret.
        assertFalse(sent.has("client_secret"));
    }

    @Test
    public void wrongSecretIsRefusedByTheSign() throws Exception {
        // With the client secret changed but the stub still on "secret", the sign no longer
        // matches and the stub answers error_code 1001.
        Constant.clientSecret = "other";
        JSONObject answer = new JSONObject(XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
        assertEquals(1001, answer.getInt("error_code"));
    }

    @Test
    public void failingServerFallsBackToRootThenGivesEmpty() throws Exception {
        server.setFailing(true);
        root = PlatformServer.start("secret");
        Constant.rootPlatformURL = root.baseUrl();
        // The primary stub fails, so an answer with error_code 0 can only come from the root stub.
        JSONObject answer = new JSONObject(XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
        assertEquals(0, answer.getInt("error_code"));

        root.setFailing(true);
        // With both stubs failing, makeRequest gives back an empty string instead of JSON.
        assertEquals("", XinydNetwork.makeRequest(server.baseUrl(), new HashMap<>(), "get_game_package_info"));
    }

    @Test
    public void sessionCookiesKeepTheAnswerBeforeLoginAndTheirWholeValue() throws Exception {
        // A bare JDK HttpServer on a free port stands in here so the test controls the Set-Cookie
        // header; every path answers error_code 0.
        HttpServer cookies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cookies.createContext("/", exchange -> {
            byte[] body = "{\"error_code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "QQWSID=c2lk==; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cookies.start();
        try {
            String url = "http://127.0.0.1:" + cookies.getAddress().getPort() + "/";
            // With no current user the cookie has nowhere to be stored, but the answer must still
            // come back.
            assertEquals(0, new JSONObject(XinydNetwork.makeRequest(url, new HashMap<>(), "login")).getInt("error_code"));
            Constant.currentUser = new XinydUser();
            XinydNetwork.makeRequest(url, new HashMap<>(), "login");
            // The cookie value ends in "==", so this proves it is kept whole rather than cut at
            // the first '='.
            assertEquals("c2lk==", Constant.currentUser.getUserSession().getSID());
        } finally {
            cookies.stop(0);
        }
    }
}
