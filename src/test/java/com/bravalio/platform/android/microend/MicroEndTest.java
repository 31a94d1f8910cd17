/*
 * Tests the web-game kit end to end through MicroEndHost. Each test calls bridge methods by name
 * as the page would, then checks the onAppCallback replies, the requests PlatformServer received,
 * and Android state that Robolectric records, such as started activities, alarms, notifications,
 * windows, the clipboard and log lines. Before each host is built, external storage is marked
 * mounted and the static game URL and current user are cleared, so start-up and sign-in begin
 * empty. Many calls finish later, so tests poll with MicroEndHost.sleep in bounded loops before
 * they assert.
 */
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

/**
 * PageShadow replaces WebView's shadow in every test here, which is how page replies are captured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicroEndHost.PageShadow.class)
public class MicroEndTest {
    private MicroEndHost host;

    @Before
    public void setUp() throws Exception {
        // Set before start-up because the cache test expects files under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        // The page is served from the server's game/ path, and rootPath is that directory with a
        // trailing slash; the cache test puts file names after it.
        assertEquals(host.server.baseUrl() + "game/index.html", host.loadedUrl());
        assertEquals(host.server.baseUrl() + "game/", MicroEnd.rootPath);
        assertEquals("115", host.server.received("get_game_package_info").get(0).getString("game_id"));
        // File URLs loaded in the game WebView may reach neither other files nor web origins.
        assertFalse(MicroEnd.gameWebView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(MicroEnd.gameWebView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void loginsAnswerThePage() throws Exception {
        // With nobody signed in, lastUserLogin answers -2; after autoLogin it returns that same
        // user.
        assertEquals(-2, host.call("lastUserLogin", "{}", "lastUserLogin").getInt("errorCode"));
        JSONObject auto = host.call("autoLogin", "{}", "autoLogin");
        assertEquals(0, auto.getInt("errorCode"));
        String uid = auto.getJSONObject("currentUser").getString("uid");
        JSONObject last = host.call("lastUserLogin", "{}", "lastUserLogin");
        assertEquals(uid, last.getJSONObject("currentUser").getString("uid"));

        // Each sign-in goes through the browser round-trip, and the three answer with tpCode fb,
        // google and then line.
        JSONObject fb = host.signIn("facebookLogin", "{}", "facebookLogin", false);
        assertEquals("fb", fb.getJSONObject("currentUser").getString("tpCode"));
        JSONObject google = host.signIn("googleLogin", "{}", "googleLogin", false);
        assertEquals("google", google.getJSONObject("currentUser").getString("tpCode"));
        JSONObject line = host.signIn("lineLogin", "{}", "lineLogin", false);
        assertEquals(0, line.getInt("errorCode"));
        assertEquals("line player", line.getJSONObject("currentUser").getString("username"));
        // get(2) is the third tp_login request, so this expects facebook and google to send
        // exactly one each before it.
        assertEquals("line", host.server.received("tp_login").get(2).getString("tp_type"));
        assertEquals("line", host.call("lastUserLogin", "{}", "lastUserLogin").getJSONObject("currentUser").getString("tpCode"));

        // Cancelling strips the query from the link back, and the page gets errorCode -1 with the
        // SDK's cut_cancel message.
        JSONObject canceled = host.signIn("lineLogin", "{}", "lineLogin", true);
        assertEquals(-1, canceled.getInt("errorCode"));
        assertEquals(XinydUtils.getMessage("cut_cancel"), canceled.getString("errorMsg"));
    }

    @Test
    public void accountsAndRealName() throws Exception {
        // %s fills repassword, so one template yields both the mismatched and the matching
        // request.
        String register = "{\"account\":\"a@b.c\",\"password\":\"1\",\"repassword\":\"%s\"}";
        JSONObject differ = host.call("registerAccount", String.format(register, "2"), "registerAccount");
        assertEquals("the passwords differ", differ.getString("errorMsg"));
        JSONObject made = host.call("registerAccount", String.format(register, "1"), "registerAccount");
        assertEquals(0, made.getInt("errorCode"));
        // A second registration of the same account fails, and so does sign-in with a wrong
        // password; each failure's message reaches the page unchanged.
        assertEquals("email already used", host.call("registerAccount", String.format(register, "1"), "registerAccount").getString("errorMsg"));
        assertEquals("wrong password", host.call("accountLogin", "{\"login_email\":\"a@b.c\",\"password\":\"x\"}", "accountLogin").getString("errorMsg"));
        JSONObject login = host.call("accountLogin", "{\"login_email\":\"a@b.c\",\"password\":\"1\"}", "accountLogin");
        assertEquals(made.getJSONObject("currentUser").getString("uid"), login.getJSONObject("currentUser").getString("uid"));

        // autoLogin first, so the upgrade calls have a signed-in user to act on.
        host.call("autoLogin", "{}", "autoLogin");
        String upgrade = "{\"login_email\":\"d@e.f\",\"password\":\"1\",\"repassword\":\"%s\"}";
        // These replies use error_code rather than errorCode; mismatched passwords give 1103 and
        // matching ones give 0.
        assertEquals(1103, host.call("anonyUpgrade", String.format(upgrade, "2"), "anonyUpgrade").getInt("error_code"));
        assertEquals(0, host.call("anonyUpgrade", String.format(upgrade, "1"), "anonyUpgrade").getInt("error_code"));

        // A three-digit id number is rejected with errorCode -1.
        JSONObject bad = host.call("bindRealName", "{\"real_name\":\"Li Lei\",\"id_number\":\"123\"}", "bindRealName");
        assertEquals(-1, bad.getInt("errorCode"));
        assertEquals("invalid real name or id number", bad.getString("errorMsg"));
        JSONObject age = host.call("bindRealName", "{\"real_name\":\"Li Lei\",\"id_number\":\"11010120000101123X\"}", "bindRealName");
        // The expected age is the number of whole years, as Period.getYears counts them, from the
        // birth date written into the id number to today, so it rises on each birthday.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), age.getInt("age"));
        // get(1) is the second bind_real_name request, the valid one, and it carries the signed-in
        // user's uid.
        assertEquals(Constant.currentUser.getUserID(), host.server.received("bind_real_name").get(1).getString("uid"));
    }

    @Test
    public void bindsAndTheirErrors() throws Exception {
        // Before any sign-in, getBindInfo does not succeed and lists no binds.
        JSONObject none = host.call("getBindInfo", "{}", "getBindInfo");
        assertFalse(none.getInt("errorCode") == 0);
        assertEquals(0, none.getJSONArray("bindData").length());

        host.call("autoLogin", "{}", "autoLogin");
        // tpBind goes through the browser like a sign-in; afterwards fb is the first bound type.
        assertEquals(0, host.signIn("tpBind", "{\"tp_type\":\"fb\"}", "tpBind", false).getInt("errorCode"));
        assertEquals("fb", host.call("getBindInfo", "{}", "getBindInfo").getJSONArray("bindData").getString(0));
        JSONObject info = host.call("getTpUserGameInfo", "{\"tp_type\":\"fb\",\"server_id\":\"7\"}", "getTpUserGameInfo");
        assertEquals("7", info.getJSONObject("playerInfo").getString("server_id"));

        // The bridge method is tpUnBind but its reply comes back as tpUnbind. A second unbind, and
        // a game-info lookup for the unbound type, both answer 1107.
        assertEquals(0, host.call("tpUnBind", "{\"tp_type\":\"fb\"}", "tpUnbind").getInt("errorCode"));
        assertEquals(1107, host.call("tpUnBind", "{\"tp_type\":\"fb\"}", "tpUnbind").getInt("errorCode"));
        assertEquals(1107, host.call("getTpUserGameInfo", "{\"tp_type\":\"fb\"}", "getTpUserGameInfo").getInt("errorCode"));
    }

    @Test
    public void purchasesMakeOrdersThatStayUnpaid() throws Exception {
        host.call("autoLogin", "{}", "autoLogin");
        // Both calls are sent the same way, and each waits up to 100 rounds for its own order
        // request, so the order list follows the call order.
        for (String call : new String[]{"appPurchase", "buySubscription"}) {
            int before = host.server.received("initial_platform_unique_order").size();
            host.send(call, "{\"channel_id\":\"1\",\"server_id\":\"7\",\"giftbag_id\":\"" + call + "\"}");
            for (int i = 0; i < 100 && host.server.received("initial_platform_unique_order").size() == before; i++) {
                MicroEndHost.sleep();
            }
        }
        List<JSONObject> orders = host.server.received("initial_platform_unique_order");
        assertEquals("appPurchase", orders.get(0).getString("giftbag_id"));
        assertEquals("buySubscription", orders.get(1).getString("giftbag_id"));
        // Half a second more gives any completion request time to arrive; none may, because the
        // orders must stay unpaid.
        Thread.sleep(500);
        assertTrue(host.server.received("complete_google_order_new").isEmpty());
        assertTrue(host.server.received("complete_google_subscription").isEmpty());

        // the page's pay button opens the SDK's pay window
        ShadowWindowManagerImpl windows = Shadow.extract(host.activity.getWindowManager());
        // The count before showPayView marks where the window the call adds will appear.
        int shown = windows.getViews().size();
        host.send("showPayView", "{\"server_id\":\"7\",\"giftbag_id\":\"gift1\",\"giftbag_name\":\"Starter Pack\",\"default_price\":\"30\"}");
        // The window appears after a delay, so the loop waits up to 200 rounds for exactly one new
        // window.
        for (int i = 0; i < 200 && windows.getViews().size() == shown; i++) {
            MicroEndHost.sleep();
        }
        assertEquals(shown + 1, windows.getViews().size());
    }

    /**
     * Schedules through the bridge, then fires the next scheduled alarm by giving its saved intent
     * to PushBroadcastReceiver, and returns the intent a tap on the posted notification would
     * send. It returns null when nothing was scheduled, and the title check means only pushes
     * titled Energy full can get past the firing step.
     */
    private Intent pushAndFire(String json) throws Exception {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
        host.send("pushLocalNotification", json);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        new PushBroadcastReceiver().onReceive(host.activity, Shadows.shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) is the only notification posted so far in each test that calls this.
        Notification posted = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        return Shadows.shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void localNotificationsFireAndComeBackAfterAReboot() throws Exception {
        // Seconds, the unit time_stamp is sent in.
        long now = System.currentTimeMillis() / 1000;
        // A time one minute in the past schedules no alarm, so null comes back; ten minutes ahead
        // schedules one, which then fires.
        assertNull(pushAndFire("{\"title\":\"old\",\"text\":\"x\",\"time_stamp\":" + (now - 60) + "}"));
        assertNotNull(pushAndFire("{\"title\":\"Energy full\",\"text\":\"Come back\",\"time_stamp\":" + (now + 600) + "}"));

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
        // After clearing, no alarm is pending, yet a boot broadcast schedules one again carrying
        // the Energy full push's title and text.
        host.send("clearLocalNotification", "{}");
        assertNull(alarms.getNextScheduledAlarm());
        new BootBroadcastReceiver().onReceive(host.activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent rearmed = Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Energy full", rearmed.getStringExtra("contentTitle"));
        assertEquals("Come back", rearmed.getStringExtra("contentText"));
    }

    @Test
    public void notificationTapReachesThePage() throws Exception {
        long later = System.currentTimeMillis() / 1000 + 600;
        // frontend_params is a JSON string nested inside the JSON, hence the double escaping; the
        // page later receives it back unchanged as data.
        Intent tap = pushAndFire("{\"title\":\"Energy full\",\"text\":\"x\",\"frontend_params\":\"{\\\"page\\\":\\\"shop\\\"}\",\"time_stamp\":" + later + "}");
        // The tap targets an activity named MainActivity in the app's package, given by class
        // name.
        assertEquals(host.activity.getPackageName() + ".MainActivity", tap.getComponent().getClassName());
        int before = MicroEndHost.PageShadow.replies.size();
        // Goes through the activity's onNewIntent, which passes the intent to MicroEnd; the reply
        // method is named sdkNotifactionReceived.
        host.controller.newIntent(tap);
        JSONObject received = host.awaitReply("sdkNotifactionReceived", before);
        assertEquals("{\"page\":\"shop\"}", received.getString("data"));
    }

    @Test
    public void webCallsAndDeviceCalls() throws Exception {
        // The server answers the fan count from its settings, and the reply carries it as a
        // number.
        host.server.settings.put("facebook_fan_count", "42");
        assertEquals(42, host.call("getFacebookFanCount", "{}", "getFacebookFanCount").getInt("fan_count"));
        host.send("setLanguage", "{\"newLang\":\"en_EN\"}");
        // The escaped quotes check that they survive the trip both ways; the server adds [en] in
        // front and sees the language set just before.
        JSONObject translated = host.call("translateFrontend", "{\"msgID\":\"9\",\"text\":\"say \\\"hi\\\"\",\"target\":\"en\"}", "translateFrontend");
        assertEquals("[en] say \"hi\"", translated.getString("translated_text"));
        assertEquals("en_EN", host.server.received("translate_frontend").get(0).getString("lang"));

        host.call("autoLogin", "{}", "autoLogin");
        host.send("fbShare", "{\"link\":\"https://game.example/share\",\"tag\":\"#moe\",\"type\":\"invite\"}");
        // The tag is percent-encoded in the share URL, with '#' becoming %23.
        assertTrue(Shadows.shadowOf(host.activity).getNextStartedActivity().getDataString().contains("hashtag=%23moe"));
        host.send("openBrowser", "{\"url\":\"https://game.example/news\"}");
        Intent browser = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/news", browser.getDataString());

        JSONObject info = host.call("getAppBasicInfo", "{}", "getAppBasicInfo").getJSONObject("appInfo");
        assertEquals("android", info.getString("osType"));
        assertEquals("en_EN", info.getString("lang"));
        // note starts at 0, and setNewNote replaces it; both are strings.
        assertEquals("0", info.getString("note"));
        host.send("setNewNote", "{\"note\":\"3\"}");
        assertEquals("3", host.call("getAppBasicInfo", "{}", "getAppBasicInfo").getJSONObject("appInfo").getString("note"));

        host.send("copyToClipboard", "{\"text\":\"GIFT-CODE\"}");
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE", clipboard.getText().toString());
        JSONObject volume = host.call("getCurrentVolume", "{}", "getCurrentVolume");
        assertEquals("0", volume.getString("isMute"));
        // Volume comes back as a fraction from 0 to 1.
        assertTrue(volume.getDouble("volume") >= 0 && volume.getDouble("volume") <= 1);

        SecurityManager before = System.getSecurityManager();
        // exitGame calls System.exit. This manager turns checkExit into an exception carrying the
        // status and allows every other check, so the test sees status 0 without the JVM ending;
        // finally puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.bridge.exitGame("{}");
            throw new AssertionError("exitGame returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static WebResourceRequest request(final String url) {
        // A dynamic proxy in which only getUrl answers and every other method returns null, so it
        // suits only code that reads nothing but the URL.
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(MicroEndTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    @Test
    public void loadingViewsAndTheCache() throws Exception {
        host.send("updateLoadingText", "{\"loading_text\":\"Loading maps\"}");
        // One looper round lets the posted text update run before the check.
        MicroEndHost.sleep();
        assertEquals("Loading maps", MicroEnd.loadingTextView.getText().toString());
        host.send("hideLoading", "{}");
        // Waits up to 60 rounds for the welcome image to be gone; the loading text is expected
        // gone by then as well.
        for (int i = 0; i < 60 && MicroEnd.welcomeImageView.getVisibility() != View.GONE; i++) {
            MicroEndHost.sleep();
        }
        assertEquals(View.GONE, MicroEnd.welcomeImageView.getVisibility());
        assertEquals(View.GONE, MicroEnd.loadingTextView.getVisibility());

        byte[] script = "var game = 1;".getBytes(StandardCharsets.UTF_8);
        // The good file name carries the MD5 of its contents, while the bad one carries a
        // different 32-digit hex value; only the good file is expected in the cache.
        String good = "js/main." + XinydUtils.md5("var game = 1;") + ".js";
        String bad = "js/other.0123456789abcdef0123456789abcdef.js";
        host.server.files.put("/game/" + good, script);
        host.server.files.put("/game/" + bad, script);
        WebViewClient client = Shadows.shadowOf(MicroEnd.gameWebView).getWebViewClient();
        // The first request is answered from the server, and the file is then written to the
        // cache; the loop below waits for it to appear.
        WebResourceResponse fromServer = client.shouldInterceptRequest(MicroEnd.gameWebView, request(MicroEnd.rootPath + good));
        assertEquals("var game = 1;", new String(fromServer.getData().readAllBytes(), StandardCharsets.UTF_8));
        client.shouldInterceptRequest(MicroEnd.gameWebView, request(MicroEnd.rootPath + bad));
        File cache = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "webview/cache/");
        for (int i = 0; i < 100 && !new File(cache, good).exists(); i++) {
            MicroEndHost.sleep();
        }
        // An extra pause gives any write of the bad file time to happen, so its absence means
        // something.
        Thread.sleep(300);
        assertFalse(new File(cache, bad).exists());
        // With the server's files gone, the next request can be answered only from the cache.
        host.server.files.clear();
        WebResourceResponse fromCache = client.shouldInterceptRequest(MicroEnd.gameWebView, request(MicroEnd.rootPath + good));
        assertEquals("var game = 1;", new String(fromCache.getData().readAllBytes(), StandardCharsets.UTF_8));

        // clearCacheFile removes the cached file and also clears the WebView's own cache.
        host.send("clearCacheFile", "{}");
        assertFalse(new File(cache, good).exists());
        assertTrue(Shadows.shadowOf(MicroEnd.gameWebView).wasClearCacheCalled());
    }

    @Test
    public void diagnosticsAndTracking() throws Exception {
        // The three console levels are kept and then sent together in one upload body.
        host.send("consoleLog", "{\"message\":\"log line\"}");
        host.send("consoleError", "{\"message\":\"error line\"}");
        host.send("consoleWarn", "{\"message\":\"warn line\"}");
        host.send("uploadConsoleLog", "{}");
        for (int i = 0; i < 100 && host.server.received("apis/sdk/upload_sdk_log").isEmpty(); i++) {
            MicroEndHost.sleep();
        }
        String upload = host.server.received("apis/sdk/upload_sdk_log").get(0).getString("body");
        assertTrue(upload.contains("log line") && upload.contains("error line") && upload.contains("warn line"));

        // Ping results come back to the page and are also reported to the error-info endpoint;
        // while the server fails, the page gets -1.
        JSONObject ping = host.call("pingURLs", "{\"urls\":[\"127.0.0.1\"]}", "pingURLs");
        assertEquals(0, ping.getInt("errorCode"));
        assertEquals("127.0.0.1", ping.getJSONArray("pingResults").getJSONObject(0).getString("target_ip"));
        List<JSONObject> reports = host.server.received("home_api/receive_sdk_error_info");
        assertTrue(reports.get(reports.size() - 1).getString("ping_results").contains("127.0.0.1"));
        host.server.setFailing(true);
        assertEquals(-1, host.call("pingURLs", "{\"urls\":[\"127.0.0.1\"]}", "pingURLs").getInt("errorCode"));
        host.server.setFailing(false);

        host.send("trackStart", "{\"player_id\":\"p42\"}");
        assertEquals("p42", Constant.currentPlayerID);
        StringBuilder events = new StringBuilder("[");
        // Builds twenty [level_up, i] pairs as JSON array text, which is then sent as the string
        // value of events; for example, the first two are [level_up,0] and [level_up,1] with
        // level_up quoted.
        for (int i = 0; i < 20; i++) {
            events.append(i == 0 ? "" : ",").append("[\"level_up\",").append(i).append("]");
        }
        host.send("logEvents", new JSONObject().put("events", events.append("]").toString()).toString());
        // Waits up to 100 rounds for at least one send_pub_msg request; how many events each
        // request carries is not checked.
        for (int i = 0; i < 100 && host.server.received("send_pub_msg").isEmpty(); i++) {
            MicroEndHost.sleep();
        }
        assertFalse(host.server.received("send_pub_msg").isEmpty());
        host.send("afTracking", "{\"event_name\":\"af_first_battle\",\"params\":\"{\\\"stage\\\":\\\"3\\\"}\"}");
        // afTracking is checked only through the XinydSDK log line it writes.
        assertTrue(ShadowLog.getLogsForTag("XinydSDK").stream().anyMatch(l -> l.msg.equals("af tracking ----> af_first_battle")));
    }
}
