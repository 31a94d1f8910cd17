package org.egret.launcher.RTXMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.bravalio.platform.android.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EgretAppTest {
    private EgretHost host;

    @Before
    public void setUp() {
        // Static state is cleared before the host is built, so the microend URL and the signed-in
        // user come only from this test's own startup and calls.
        Constant.miroendURL = null;
        Constant.currentUser = null;
        host = new EgretHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startLoadsTheRuntimeAndThePackageInfo() throws Exception {
        // These launcher events are already recorded, in this order and ending in gameStarted,
        // when the test begins.
        assertEquals(Arrays.asList("requestingRuntime", "loadingRuntime", "loadingGame", "gameStarted"), host.launcher.getEvents());
        for (int i = 0; i < 100 && host.server.received("get_game_package_info").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The package info request carries the app's package name and game ID 115.
        JSONObject sent = host.server.received("get_game_package_info").get(0);
        assertEquals("com.eldero.moemoegirls", sent.getString("package_name"));
        assertEquals("115", sent.getString("game_id"));
        for (int i = 0; i < 100 && Constant.miroendURL == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(host.server.baseUrl() + "game/index.html", Constant.miroendURL);
    }

    @Test
    public void echoConsoleAndBackKey() throws Exception {
        // callNative works as an echo: the native side answers with a fixed callJS text.
        host.launcher.callJs("callNative", "hi");
        assertTrue(host.launcher.getReplies().contains("callJS message from native"));
        // the game's console lines go to the log under JS_SDK at their level; a line that is no JSON is dropped
        ShadowLog.clear();
        host.launcher.callJs("consoleLog", "{\"message\":\"loaded\"}");
        host.launcher.callJs("consoleWarn", "{\"message\":\"slow\"}");
        host.launcher.callJs("consoleError", "{\"message\":\"failed\"}");
        host.launcher.callJs("consoleLog", "not json");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("JS_SDK");
        assertEquals(3, logged.size());
        // Log.INFO, WARN and ERROR are 4, 5 and 6, so the first entry reads 4 loaded.
        assertEquals(Log.INFO + " loaded", logged.get(0).type + " " + logged.get(0).msg);
        assertEquals(Log.WARN + " slow", logged.get(1).type + " " + logged.get(1).msg);
        assertEquals(Log.ERROR + " failed", logged.get(2).type + " " + logged.get(2).msg);
        // onKeyDown returns true for back, so the activity consumes the key.
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void autoLoginFindsTheSameDeviceUserAgain() throws Exception {
        JSONObject first = host.call("autoLogin", "{}", "autoLogin");
        assertEquals(0, first.getInt("errorCode"));
        assertEquals("anonymous", first.getJSONObject("currentUser").getString("tpCode"));
        // A second host on the same server is a fresh start of the app on this device, and auto
        // login must find the same uid as the first host.
        EgretHost second = new EgretHost(host.server);
        JSONObject again = second.call("autoLogin", "{}", "autoLogin");
        assertEquals(first.getJSONObject("currentUser").getString("uid"), again.getJSONObject("currentUser").getString("uid"));
    }

    @Test
    public void facebookAndGoogleLoginComeBackThroughTheDeepLink() throws Exception {
        // Reply counts taken before each call let awaitReply skip earlier replies, and
        // followBrowser completes the sign-in the call opened.
        int before = host.launcher.getReplies().size();
        host.launcher.callJs("facebookLogin", "{}");
        host.followBrowser();
        JSONObject fb = host.awaitReply("facebookLogin", before);
        assertEquals(0, fb.getInt("errorCode"));
        assertEquals("fb", fb.getJSONObject("currentUser").getString("tpCode"));

        before = host.launcher.getReplies().size();
        host.launcher.callJs("googleLogin", "{}");
        host.followBrowser();
        JSONObject google = host.awaitReply("googleLogin", before);
        assertEquals(0, google.getInt("errorCode"));
        // The Google login must yield a different uid from the Facebook one.
        assertFalse(google.getJSONObject("currentUser").getString("uid").equals(fb.getJSONObject("currentUser").getString("uid")));
    }

    @Test
    public void purchaseMakesAnOrderThatStaysUnpaid() throws Exception {
        host.call("autoLogin", "{}", "autoLogin");
        host.launcher.callJs("appPurchase", "{\"channel_id\":\"1\",\"server_id\":\"7\",\"pay_amount\":\"0.99\",\"giftbag_id\":\"gift1\"}");
        for (int i = 0; i < 100 && host.server.received("initial_platform_unique_order").isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject order = host.server.received("initial_platform_unique_order").get(0);
        assertEquals("gift1", order.getString("giftbag_id"));
        assertEquals("7", order.getString("server_id"));
        // Half a second gives any completion request time to appear; none must appear.
        Thread.sleep(500);
        assertTrue(host.server.received("complete_google_order_new").isEmpty());
    }

    @Test
    public void bindUnbindAndBindInfo() throws Exception {
        // Before any login, getBindInfo fails and reports an empty bindData array.
        JSONObject none = host.call("getBindInfo", "{}", "getBindInfo");
        assertFalse(none.getInt("errorCode") == 0);
        assertEquals(0, none.getJSONArray("bindData").length());

        host.call("autoLogin", "{}", "autoLogin");
        int before = host.launcher.getReplies().size();
        // tpBind opens a sign-in in the same way the logins do; after it, fb is the first bound
        // type.
        host.launcher.callJs("tpBind", "{\"tp_type\":\"fb\"}");
        host.followBrowser();
        assertEquals(0, host.awaitReply("tpBind", before).getInt("errorCode"));
        assertEquals("fb", host.call("getBindInfo", "{}", "getBindInfo").getJSONArray("bindData").getString(0));

        JSONObject info = host.call("getTpUserGameInfo", "{\"tp_type\":\"fb\"}", "getTpUserGameInfo");
        // The game info of the fb account reports server_id -1.
        assertEquals("-1", info.getJSONObject("playerInfo").getString("server_id"));

        // The first unbind succeeds and empties the bind list; repeating it returns a nonzero
        // errorCode.
        assertEquals(0, host.call("tpUnBind", "{\"tp_type\":\"fb\"}", "tpUnbind").getInt("errorCode"));
        assertEquals(0, host.call("getBindInfo", "{}", "getBindInfo").getJSONArray("bindData").length());
        assertFalse(host.call("tpUnBind", "{\"tp_type\":\"fb\"}", "tpUnbind").getInt("errorCode") == 0);
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() throws Exception {
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = Shadows.shadowOf(alarms);
        // time_stamp is in seconds; a time 60 s in the past schedules no alarm.
        long past = System.currentTimeMillis() / 1000 - 60;
        host.launcher.callJs("pushLocalNotification", "{\"title\":\"old\",\"time_stamp\":" + past + "}");
        assertNull(shadowAlarms.getNextScheduledAlarm());

        // A time ten minutes ahead schedules an alarm; its PendingIntent's saved intent is handed
        // straight to PushBroadcastReceiver, which plays the alarm firing and posts the
        // notification.
        long future = System.currentTimeMillis() / 1000 + 600;
        host.launcher.callJs("pushLocalNotification", "{\"title\":\"Energy full\",\"text\":\"Come back\",\"time_stamp\":" + future + "}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        new com.bravalio.platform.android.microend.notification.PushBroadcastReceiver().onReceive(host.activity, fired);
        NotificationManager notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // android.title is the notification's title extra.
        assertEquals("Energy full", Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // clearLocalNotification cancels the scheduled alarm.
        host.launcher.callJs("clearLocalNotification", "{}");
        assertNull(shadowAlarms.getNextScheduledAlarm());
    }

    @Test
    public void webCallsAndTheirErrors() throws Exception {
        host.server.settings.put("facebook_fan_count", "42");
        assertEquals(42, host.call("getFacebookFanCount", "{}", "getFacebookFanCount").getInt("fan_count"));
        JSONObject translated = host.call("translateFrontend", "{\"msgID\":\"9\",\"text\":\"hi\",\"target\":\"en\"}", "translateFrontend");
        // The expected text is the input prefixed by the target language in brackets.
        assertEquals("[en] hi", translated.getString("translated_text"));

        host.call("autoLogin", "{}", "autoLogin");
        // These replies use error_code rather than errorCode; mismatched passwords give 1103.
        assertEquals(1103, host.call("anonyUpgrade", "{\"login_email\":\"a@b.c\",\"password\":\"1\",\"repassword\":\"2\"}", "anonyUpgrade").getInt("error_code"));
        assertEquals(0, host.call("anonyUpgrade", "{\"login_email\":\"a@b.c\",\"password\":\"1\",\"repassword\":\"1\"}", "anonyUpgrade").getInt("error_code"));
        // After the upgrade, a wrong password gives 1101 and the upgraded one gives 0.
        assertEquals(1101, host.call("accountLogin", "{\"login_email\":\"a@b.c\",\"password\":\"x\"}", "accountLogin").getInt("error_code"));
        assertEquals(0, host.call("accountLogin", "{\"login_email\":\"a@b.c\",\"password\":\"1\"}", "accountLogin").getInt("error_code"));
    }

    @Test
    public void languageAndFacebookShare() throws Exception {
        // The language set here is sent as lang on later requests, such as the fan count request.
        host.launcher.callJs("setLanguage", "{\"language\":\"en_EN\"}");
        host.call("getFacebookFanCount", "{}", "getFacebookFanCount");
        assertEquals("en_EN", host.server.received("get_facebook_fan_count").get(0).getString("lang"));

        host.call("autoLogin", "{}", "autoLogin");
        // The share URL the activity opens carries the tag as hashtag, with the # encoded as %23.
        host.launcher.callJs("fbShare", "{\"link\":\"https://game.example/share\",\"tag\":\"#moe\",\"type\":\"invite\"}");
        Intent share = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertTrue(share.getDataString().contains("hashtag=%23moe"));
        for (int i = 0; i < 100 && host.server.received("record_share_data").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // record_share_data stores the share type as value_1.
        assertEquals("invite", host.server.received("record_share_data").get(0).getString("value_1"));
    }
}
