/*
 * Runs the game's activity under Robolectric against an in-process platform server and checks what
 * push messages, FCM tokens, tracked events, APM scene marks and the AppsFlyer, Adjust and
 * Facebook shadows produce. Tests change server settings, fail mode or tokens first and only then
 * call start(), so the host is built against that state. The main check is the server's payloads
 * recorded per mid. find and await search them, including the Base64 events packed inside
 * send_pub_msg. Because results arrive asynchronously, await and awaitCall keep idling the main
 * looper between 50 ms sleeps.
 */
package org.egret.launcher.RTXMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.TrackingSdkShadows.ShadowAdjust;
import com.bravalio.platform.android.TrackingSdkShadows.ShadowAppsFlyer;
import com.bravalio.platform.android.TrackingSdkShadows.ShadowFacebookGraph;
import com.bravalio.platform.android.TrackingSdkShadows.ShadowPlayServices;
import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.DataMode;
import com.bravalio.platform.android.track.Track;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformstub.PlatformServer;

/** Push notifications, the event pipeline, APM, AppsFlyer and Adjust, from the game app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTrackingTest {
    /**
     * A new server per test instance; tearDown stops it, so no payloads carry over between tests.
     */
    private final PlatformServer server = PlatformServer.start("YOUR_APP_SECRET");
    /**
     * Stays null until start() runs; the token test uses the FCM service before that.
     */
    private EgretHost host;

    @Before
    public void setUp() {
        // These statics outlive a test in the same JVM. Clearing them makes each test begin logged
        // out and without package info, which the token test relies on to see an early token held
        // back.
        Constant.currentUser = null;
        XinydConfig.isGetGamePackageInfoFinished = false;
        // The events test asserts these names: normal batches go to game-events, malformed input
        // to game-errors.
        server.settings.put("pubsub_topic", "game-events");
        server.settings.put("pubsub_error_topic", "game-errors");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept out of setUp so each test can adjust the server or fire a token before the activity
     * exists.
     */
    private void start() {
        host = new EgretHost(server);
    }

    /** A payload of mid received so far that contains text, plain or decoded (null if none). */
    private JSONObject find(String mid, String text) throws Exception {
        for (JSONObject payload : server.received(mid)) {
            // A payload matches on its raw JSON or on its decoded events. For payloads without
            // msg, decoded gives an empty list, whose text "[]" matches almost nothing.
            if (payload.toString().contains(text) || decoded(payload).toString().contains(text)) {
                return payload;
            }
        }
        return null;
    }

    /** Waits up to 5 s for find to see it. */
    private JSONObject await(String mid, String text) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s. On timeout it returns null, so a caller that
        // reads a field fails with a NullPointerException rather than an assertion message.
        for (int i = 0; i < 100 && find(mid, text) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return find(mid, text);
    }

    /** The events a send_pub_msg carries, each decoded from its Base64 data. */
    private static List<JSONObject> decoded(JSONObject payload) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Expected shape: msg is a JSON string whose messages array holds objects with Base64
        // data, decoded without line wrapping into one JSON event each.
        if (payload.has("msg")) {
            JSONArray messages = new JSONObject(payload.getString("msg")).getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                events.add(new JSONObject(new String(Base64.decode(messages.getJSONObject(i).getString("data"), Base64.NO_WRAP))));
            }
        }
        return events;
    }

    /**
     * An FCM message whose data map has the single entry key→json; tests use the keys default,
     * html and other.
     */
    private static RemoteMessage push(String key, String json) {
        Bundle data = new Bundle();
        data.putString(key, json);
        return new RemoteMessage(data);
    }

    @Test
    public void fcmMessagePostsANotificationThatOpensTheGame() throws Exception {
        start();
        host.call("autoLogin", "{}", "autoLogin");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The fields are traced below: title and text become the notification text, and notice_id,
        // push_id and frontend_params become extras of the tap intent.
        service.onMessageReceived(push("default", "{\"title\":\"Gift\",\"text\":\"Come back\",\"notice_id\":\"77\",\"push_id\":\"p1\",\"frontend_params\":\"shop\"}"));

        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Gift", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("77", tap.getStringExtra("notice_id"));
        assertEquals("p1", tap.getStringExtra("push_id"));
        assertEquals("shop", tap.getStringExtra("frontend_params"));
        // The tap intent resolves to an activity alias (opens.name) whose target is MainActivity.
        ActivityInfo opens = host.activity.getPackageManager().resolveActivity(tap, 0).activityInfo;
        assertEquals("com.eldero.moemoegirls.MainActivity", opens.name);
        assertEquals(MainActivity.class.getName(), opens.targetActivity);
        // Firing the PendingIntent must record a start of the same component the intent names.
        shown.get(0).contentIntent.send();
        assertEquals(tap.getComponent(), Shadows.shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent());

        // The receive is reported twice: as record_push_data with type receive, and as a pub/sub
        // event whose position is the notice_id 77.
        assertEquals("receive", await("record_push_data", "77").getString("type"));
        assertNotNull(await("send_pub_msg", "\"position\":\"77\""));

        // An unknown data key and malformed JSON must post nothing, so the count stays at 1.
        service.onMessageReceived(push("other", "{\"title\":\"x\"}"));
        service.onMessageReceived(push("default", "{not json"));
        assertEquals(1, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void pushReportThatFailsGoesInTheBatchAfterLogin() throws Exception {
        start();
        // While the server fails, the receive report cannot be sent; the 1 s sleep lets that
        // attempt fail before the server recovers. After login it must come inside a batch_request
        // whose first entry has type receive and a body with mid record_push_data.
        server.setFailing(true);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(push("html", "{\"title\":\"<b>Sale</b>\",\"text\":\"now\",\"notice_id\":\"88\"}"));
        Thread.sleep(1000);
        server.setFailing(false);
        host.call("autoLogin", "{}", "autoLogin");
        JSONArray batch = new JSONArray(await("batch_request", "88").getString("batch"));
        assertEquals("receive", batch.getJSONObject(0).getString("type"));
        assertEquals("record_push_data", new JSONObject(batch.getJSONObject(0).getString("body")).getString("mid"));
    }

    @Test
    public void newTokenReachesThePlatformAtOnceOrAfterPackageInfo() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A token that arrives before the app starts is kept in fcm_token.txt and not sent. After
        // start it reaches record_reg_id with subtype fcm, and the file is deleted.
        service.onNewToken("early-token");
        File kept = new File(service.getExternalFilesDir(null), "fcm_token.txt");
        assertTrue(kept.isFile());
        assertTrue(server.received("record_reg_id").isEmpty());
        start();
        assertEquals("fcm", await("record_reg_id", "early-token").getString("subtype"));
        assertFalse(kept.exists());

        // With the app running, a new token goes straight to the platform with the package name,
        // and also to AppsFlyer's uninstall token and Adjust's push token.
        service.onNewToken("later-token");
        assertEquals("com.eldero.moemoegirls", await("record_reg_id", "later-token").getString("package_name"));
        assertTrue(ShadowAppsFlyer.calls.contains("uninstallToken later-token"));
        assertTrue(ShadowAdjust.calls.contains("pushToken later-token"));
    }

    @Test
    public void eventsGoOutAtTheBatchSizeAndBadEventsToTheErrorTopic() throws Exception {
        // A batch size of 3 with a 60 s interval keeps the timer out of the test. Two events
        // (login, level) wait, as 500 ms later nothing is sent; the third fills the batch, which
        // goes out as one event_type 1 message with 3 events.
        server.settings.put("pubsub_batch_event_num", "3");
        server.settings.put("pubsub_batch_time_interval", "60");
        start();
        host.call("autoLogin", "{}", "autoLogin");
        Track.logEvent("[[\"login\",1],[\"level\",2]]");
        Thread.sleep(500);
        assertNull(find("send_pub_msg", "level"));
        Track.logEvent("[[\"shop\",3]]");
        JSONObject sent = await("send_pub_msg", "shop");
        assertEquals("game-events", sent.getString("topic"));
        JSONObject batch = decoded(sent).get(0);
        assertEquals(1, batch.getInt("event_type"));
        assertEquals(3, batch.getJSONArray("events").length());

        // Text that is not a JSON array goes to the error topic with type "2" and the
        // JSONException in error_info.
        Track.logEvent("not json");
        JSONObject error = await("send_pub_msg", "not json");
        assertEquals("game-errors", error.getString("topic"));
        assertEquals("2", error.getString("type"));
        assertTrue(error.getString("error_info").contains("JSONException"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void timerFlushesGameProtobufAndOrderEvents() throws Exception {
        // A 1 s interval lets the timer flush without reaching a batch size. The test expects
        // event_type 1 for logEvent and 7 for the protobuf bytes. The third message is awaited
        // only by event_type 10, after the purchase call.
        server.settings.put("pubsub_batch_time_interval", "1");
        start();
        host.call("autoLogin", "{}", "autoLogin");
        host.launcher.callJs("appPurchase", "{\"channel_id\":\"1\",\"server_id\":\"7\",\"pay_amount\":\"0.99\",\"giftbag_id\":\"gift1\"}");
        Track.logEvent("[[\"tutorial\",1]]");
        BigDataTrack.logEvnets("proto-bytes", DataMode.DATA_MODE_PROTOBUF);
        assertEquals(1, decoded(await("send_pub_msg", "tutorial")).get(0).getInt("event_type"));
        assertEquals(7, decoded(await("send_pub_msg", "proto-bytes")).get(0).getInt("event_type"));
        assertEquals(10, decoded(await("send_pub_msg", "\"event_type\":10")).get(0).getInt("event_type"));
    }

    @Test
    public void failedSendIsStoredOnPauseAndSentAfterLogin() throws Exception {
        // A batch size of 1 sends each event at once, so the single event's send fails against the
        // failing server.
        server.settings.put("pubsub_batch_event_num", "1");
        server.settings.put("pubsub_batch_time_interval", "60");
        start();
        server.setFailing(true);
        Track.logEvent("[[\"offline\",1]]");
        Thread.sleep(1000);
        host.controller.pause();
        server.setFailing(false);
        Thread.sleep(500);
        // No send within 500 ms of the server recovering, so the event is not retried on its own;
        // it must come out after resume and login.
        assertNull(find("send_pub_msg", "offline"));
        host.controller.resume();
        host.call("autoLogin", "{}", "autoLogin");
        assertNotNull(await("send_pub_msg", "offline"));
    }

    @Test
    public void apmSceneLoadReachesTheUpload() throws Exception {
        start();
        // battle is paused between its load and finish marks and must never be uploaded.
        ApmAgent.markSceneLoad("battle");
        host.controller.pause();
        ApmAgent.markSceneFin();
        host.controller.resume();
        // a mark finished after its destroy time is gone
        ApmAgent.markSceneLoad("lobby", 2);
        // 5 s passes the 2 given to lobby, so its finish comes too late.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ApmAgent.markSceneFin();
        ApmAgent.markSceneLoad("game");
        ApmAgent.markSceneFin();
        // Only game, marked and finished with no pause or delay, is expected in the upload, with a
        // load_ms of at least 0.
        JSONObject record = decoded(await("send_pub_msg", "scene_id")).get(0);
        assertEquals("game", record.getString("scene_id"));
        assertTrue(record.getLong("load_ms") >= 0);
        assertNull(find("send_pub_msg", "battle"));
        assertNull(find("send_pub_msg", "lobby"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void appsFlyerAndAdjustStartOnceAndGetLoginAndPurchase() throws Exception {
        start();
        // The shadows record the application by identity hash. The asserts count exactly one start
        // call each for AppsFlyer and Adjust after the activity starts.
        int app = System.identityHashCode(host.activity.getApplication());
        assertEquals(1, ShadowAppsFlyer.calls.stream().filter(("startTracking " + app)::equals).count());
        assertEquals(1, ShadowAdjust.calls.stream().filter(("onCreate YOUR_ADJUST_APP_TOKEN production " + app)::equals).count());
        JSONObject login = host.call("autoLogin", "{}", "autoLogin");
        // A JSON fragment such as "uid":"42" that the AppsFlyer login and Adjust purchase calls
        // must contain.
        String uid = "\"uid\":\"" + login.getJSONObject("currentUser").getString("uid") + "\"";
        assertTrue(awaitCall(ShadowAppsFlyer.calls, "af_login ", uid));
        assertTrue(awaitCall(ShadowAdjust.calls, "event ADJUST_EVENT_TOKEN_LOGIN null null ", Constant.deviceID));

        host.launcher.callJs("appPurchase", "{\"channel_id\":\"1\",\"server_id\":\"7\",\"pay_amount\":\"5.99\",\"giftbag_id\":\"gift1\"}");
        // The purchase call must create a platform order for gift1. The test then pays the first
        // stored order and logs in again, and expects Adjust, AppsFlyer and Facebook purchase
        // reports carrying 5.99 and that order_sn.
        assertNotNull(await("initial_platform_unique_order", "gift1"));
        Thread.sleep(500);
        String orderSn = server.storeOrders().get(0);
        server.payOrder(orderSn);
        host.call("autoLogin", "{}", "autoLogin");
        assertTrue(awaitCall(ShadowAdjust.calls, "event ADJUST_EVENT_TOKEN_PURCHASE 5.99 " + orderSn + " ", uid));
        assertTrue(awaitCall(ShadowAppsFlyer.calls, "af_purchase ", "\"order_sn\":\"" + orderSn + "\""));
        assertTrue(awaitCall(ShadowFacebookGraph.requests, "YOUR_FACEBOOK_APP_ID/activities ", "fb_mobile_purchase"));
    }

    /** Waits up to 5 s, running the main looper, for an SDK call that starts with start and contains text. */
    private static boolean awaitCall(List<String> calls, String start, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Checks the list under its own monitor, since the shadows may append from other
            // threads while this looks.
            synchronized (calls) {
                if (calls.stream().anyMatch(c -> c.startsWith(start) && c.contains(text))) {
                    return true;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return false;
    }
}
