package com.bravalio.platform.android.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Each UnityInterface call group from the call to the message Unity receives or what the game opens. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Built fresh for every test in setUp and stopped in tearDown, so each test gets its own
     * server and activity.
     */
    private UnityHost host;

    @Before
    public void setUp() {
        // Static state lives for the whole JVM, so it is cleared before the host starts; a user
        // signed in or privacy info loaded by an earlier test then cannot carry into this one.
        Constant.currentUser = null;
        PrivacyPolicyDialog.privacyInfo = null;
        host = new UnityHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tpLoginNewSendsTheSessionOrTheFailure() throws Exception {
        // Counting messages first makes awaitMessage skip anything Unity received before this
        // call; opCode 1 is the login reply.
        int from = UnityHost.messages().size();
        host.call("tpLoginNew", "{\"tpCode\":\"fb\"}");
        host.followBrowser(host.nextStarted());
        JSONObject login = host.awaitMessage(1, from);
        assertEquals("fb", host.server.received("tp_login").get(0).getString("tp_type"));
        assertEquals(Constant.currentUser.getUserSession().getSID(), login.getString("sessionID"));
        assertEquals(Constant.currentUser.getUserSession().getToken(), login.getString("loginToken"));
        // The platform ID is the 29 that UnityGameActivity passes to Xinyd.init.
        assertEquals("29", login.getString("platformID"));

        // the page opened with the login status carries this session
        host.call("openUrlWithLoginStatus", "https://game.example/event?id=3");
        // The opened page keeps its own id parameter and gains uid, sid and token from the
        // signed-in user.
        Uri page = host.nextStarted().getData();
        assertEquals("3", page.getQueryParameter("id"));
        assertEquals(Constant.currentUser.getUserID(), page.getQueryParameter("uid"));
        assertEquals(login.getString("sessionID"), page.getQueryParameter("sid"));
        assertEquals(login.getString("loginToken"), page.getQueryParameter("token"));

        // An unsupported tpCode still answers on opCode 1, with the error text in place of a
        // session.
        JSONObject failed = host.callForMessage("tpLoginNew", "{\"tpCode\":\"twitter\"}", 1);
        assertEquals("unsupported third party: twitter", failed.getString("errorMsg"));
    }

    @Test
    public void bindQueryAndUnbindTheEmailOfAPlayer() throws Exception {
        // opCode 41 answers binds, 40 answers queries and 42 answers unbinds; a malformed address
        // gets 1201 and the email is echoed back.
        JSONObject bad = host.callForMessage("bindUserEmail", "{\"player_id\":\"p1\",\"email\":\"nope\"}", 41);
        assertEquals(1201, bad.getInt("errorCode"));
        assertEquals("nope", bad.getString("email"));
        JSONObject bound = host.callForMessage("bindUserEmail", "{\"player_id\":\"p1\",\"email\":\"a@game.example\"}", 41);
        assertEquals(0, bound.getInt("errorCode"));
        // The index is 1 because the rejected bind with nope was also sent to the server and is
        // request 0.
        assertEquals("a@game.example", host.server.received("bind_user_email").get(1).getString("email"));

        JSONObject query = host.callForMessage("queryUserEmail", "{\"player_id\":\"p1\"}", 40);
        assertEquals(0, query.getInt("errorCode"));
        assertEquals("a@game.example", query.getString("email"));
        assertEquals(0, query.getInt("isCheck"));
        // An unknown player, p9, gets 1202 from both query and unbind.
        assertEquals(1202, host.callForMessage("queryUserEmail", "{\"player_id\":\"p9\"}", 40).getInt("errorCode"));

        assertEquals(0, host.callForMessage("unbindUserEmail", "{\"player_id\":\"p1\"}", 42).getInt("errorCode"));
        // After the unbind the query still succeeds but returns an empty email, and a second
        // unbind of p1 gets 1203.
        assertEquals("", host.callForMessage("queryUserEmail", "{\"player_id\":\"p1\"}", 40).getString("email"));
        assertEquals(1203, host.callForMessage("unbindUserEmail", "{\"player_id\":\"p1\"}", 42).getInt("errorCode"));
        assertEquals(1202, host.callForMessage("unbindUserEmail", "{\"player_id\":\"p9\"}", 42).getInt("errorCode"));

        // the fourth bind within ten minutes hits the limit, with the time it ends
        host.callForMessage("bindUserEmail", "{\"player_id\":\"p1\",\"email\":\"b@game.example\"}", 41);
        host.callForMessage("bindUserEmail", "{\"player_id\":\"p1\",\"email\":\"c@game.example\"}", 41);
        JSONObject limited = host.callForMessage("bindUserEmail", "{\"player_id\":\"p1\",\"email\":\"d@game.example\"}", 41);
        assertEquals(801, limited.getInt("errorCode"));
        // unbanTime is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(limited.getLong("unbanTime") > System.currentTimeMillis() / 1000);
    }

    @Test
    public void privacyStateIsReadSavedAndSetOnTheSettingsPage() throws Exception {
        // saved and sent even before any privacy info was loaded
        host.call("updatePrivacyState", "{\"performanceCookieState\":1,\"marketingCookieState\":0}");
        // updatePrivacyState produces no Unity message to wait on, so the test polls the server's
        // privacy_update_status requests instead; index 0 is the first of them.
        JSONObject sent = awaitReceived("privacy_update_status", 0);
        assertEquals("1", sent.getString("performance"));
        assertEquals("0", sent.getString("marketing"));
        // With no privacy info loaded, the version sent is 1, and the dialog's stored version
        // follows it.
        assertEquals("1", sent.getString("new_privacy_version"));
        assertEquals(1, PrivacyPolicyDialog.getPrivacyVersion());

        // opCode 45 reports the saved cookie choices together with the strict-location flag.
        JSONObject state = host.callForMessage("getPrivacyState", "", 45);
        assertEquals(1, state.getInt("status"));
        assertEquals(1, state.getInt("isPrivacyStrictLocation"));
        assertEquals(1, state.getInt("performanceCookieState"));
        assertEquals(0, state.getInt("marketingCookieState"));

        // the settings page: allow all, then confirm
        int before = host.windows().size();
        // The window count taken just before shows which window the dialog adds; the loop waits up
        // to 100 idle rounds for it to appear.
        host.call("showPrivacyDialogView", "");
        for (int i = 0; i < 100 && host.windows().size() == before; i++) {
            UnityHost.idle();
        }
        // The new window is the one at the old count, the first one added after the call.
        View page = host.windows().get(before);
        List<View> views = new ArrayList<>();
        UnityHost.collect(page, views);
        List<Switch> switches = new ArrayList<>();
        for (View view : views) {
            if (view instanceof Switch) {
                switches.add((Switch) view);
            }
        }
        // Three switches are expected on the page, and the first must start checked.
        assertEquals(3, switches.size());
        assertTrue(switches.get(0).isChecked());
        switches.get(2).setChecked(true);
        for (View view : views) {
            // Every TextView whose text is exactly Accept all is clicked, not only the first one
            // found.
            if (view instanceof TextView && "Accept all".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
        // Index 1 is the second privacy_update_status request, after the one sent by
        // updatePrivacyState; the version advances from 1 to 2.
        sent = awaitReceived("privacy_update_status", 1);
        assertEquals("1", sent.getString("performance"));
        assertEquals("1", sent.getString("marketing"));
        assertEquals(2, PrivacyPolicyDialog.getPrivacyVersion());
        assertTrue(XinydAFTracking.isEeaLocation && XinydAFTracking.marketingAllowed);
        // One more idle round lets the dialog's removal run before the window list is checked.
        UnityHost.idle();
        assertFalse(host.windows().contains(page));

        host.server.settings.put("privacy_location", "none");
        assertEquals(0, host.callForMessage("getPrivacyState", "", 45).getInt("isPrivacyStrictLocation"));
        // With the server failing, the reply has just two keys, opCode (matched by awaitMessage)
        // and status 0, so its length minus one is 1.
        host.server.setFailing(true);
        state = host.callForMessage("getPrivacyState", "", 45);
        assertEquals(0, state.getInt("status"));
        assertEquals(1, state.length() - 1);
    }

    @Test
    public void trackingApmNotificationAndReviewReachTheirParts() throws Exception {
        // a protobuf event goes out when the game pauses
        host.call("logProtoEvent", "CgZiYXR0bGU=");
        host.controller.pause();
        JSONObject batch = awaitEvent("event_type", "7");
        JSONArray events = batch.getJSONArray("event_list");
        assertEquals(1, events.length());
        assertEquals("CgZiYXR0bGU=", events.getJSONArray(0).getString(0));

        // the scene's record is uploaded when the game marks it finished
        ApmAgent.initContext();
        host.call("markSceneLoadWithMaxTime", "{\"sceneId\":\"battle\",\"maxTime\":30}");
        ApmAgent.markSceneFin();
        // The scene record is found among the send_pub_msg requests by its scene_id and carries
        // platform ID 29.
        JSONObject scene = awaitEvent("scene_id", "battle");
        assertEquals("29", scene.getString("platform_id"));

        // the install's FCM token reaches the platform
        host.call("registerNotification", "");
        // The first record_reg_id request must carry a reg_id beginning with fcm-.
        assertTrue(awaitReceived("record_reg_id", 0).getString("reg_id").startsWith("fcm-"));

        // Play's review flow is out of reach under Robolectric: the store page opens instead
        host.call("launchGoogleReview", "");
        Intent store = host.nextStarted();
        assertEquals("market://details?id=com.eldero.moemoegirls", store.getDataString());
    }

    @Test
    public void deviceValuesComeBackAsStrings() throws Exception {
        // testReturn hands back a fixed string, while the device checks answer 0 or 1 as text.
        assertEquals("testtest", host.call("testReturn", ""));
        assertEquals("0", host.call("isEmulator", ""));
        // The host is stopped and rebuilt after setHardware, so a new server and activity start
        // with the hardware reported as ranchu.
        host.stop();
        ShadowBuild.setHardware("ranchu");
        host = new UnityHost();
        assertEquals("1", host.call("isEmulator", ""));
        assertEquals("0", host.call("isGooglePlayGamesOnPC", ""));
        // Declaring the HPE_EXPERIENCE system feature on the package manager turns
        // isGooglePlayGamesOnPC to 1.
        Shadows.shadowOf(host.activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertEquals("1", host.call("isGooglePlayGamesOnPC", ""));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes; in MiB that is 4294967296 / 1048576 = 4096.
        memory.totalMem = 4L << 30;
        Shadows.shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals("4096", host.call("getSystemTotalMemory", ""));
        // The CPU info is a JSON array of three strings whose last is Build.HARDWARE, which is
        // ranchu after setHardware.
        JSONArray cpu = new JSONArray(host.call("getCpuType", ""));
        assertEquals(3, cpu.length());
        assertEquals(android.os.Build.HARDWARE, cpu.getString(2));
    }

    @Test
    public void photoWallSendsThePickedImage() throws Exception {
        int from = UnityHost.messages().size();
        host.call("getImageFromCameraToPhotoWall", "");
        // The picker is a GET_CONTENT intent; pick returns the file's URI as its result and
        // presses Send on the newest window.
        Intent picker = host.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        host.pick(picker, new File("src/main/res/drawable/app_welcome_logo.png"));
        // opCode 27 carries the sent image with status 1.
        JSONObject sent = host.awaitMessage(27, from);
        assertEquals(1, sent.getInt("status"));
        // sent as a copy scaled to 340 wide
        assertEquals(340, sent.getInt("width"));
        assertEquals(170, sent.getInt("height"));
        // The path points at the scaled copy itself, which is decoded again to check its width.
        assertEquals(340, BitmapFactory.decodeFile(sent.getString("path")).getWidth());
    }

    /**
     * Polls up to 200 idle rounds until the server holds more than index requests with this mid,
     * then returns request number index; List.get throws if it never arrived.
     */
    private JSONObject awaitReceived(String mid, int index) {
        for (int i = 0; i < 200 && host.server.received(mid).size() <= index; i++) {
            UnityHost.idle();
        }
        return host.server.received(mid).get(index);
    }

    /** The event data of the first send_pub_msg request whose key has the value (null if none in 10 s). */
    private JSONObject awaitEvent(String key, String value) throws Exception {
        // Each round rescans every send_pub_msg request from the start, so an event recorded in
        // any earlier round still matches.
        for (int i = 0; i < 200; i++) {
            for (JSONObject sent : host.server.received("send_pub_msg")) {
                JSONObject event = decode(sent);
                if (value.equals(event.optString(key))) {
                    return event;
                }
            }
            UnityHost.idle();
        }
        return null;
    }

    /** The event data of a send_pub_msg request. */
    private static JSONObject decode(JSONObject sent) throws Exception {
        // msg is a JSON string holding a messages array; only its first entry's data is read,
        // base64-decoded without line wrapping and parsed as the event JSON.
        String data = new JSONObject(sent.getString("msg")).getJSONArray("messages").getJSONObject(0).getString("data");
        return new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP)));
    }
}
