/*
 * Calls the SDK's other login and pay entry points directly, without the login screens, against
 * the platform stub in SdkHost. Each listener callback is written to told as one line, and next()
 * waits for a new line and returns it, so a test can check each outcome in order. Covered are
 * phone login and binding, the Huawei channel's init, login and pay, Amazon and VK logins
 * completed by replaying their sign-in answers, and a login message delivered over a local
 * WebSocket.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.amazon.AmazonFunction;
import com.bravalio.platform.android.cn.CNHuawei;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.mobile.MobileFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.vk.VKLoginHelper;
import com.huawei.gamebox.buoy.sdk.impl.BuoyOpenSDK;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginsTest {
    private SdkHost host;
    /** What the listeners were told, one line each. */
    private final List<String> told = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Xinyd.XydLoginListener loginListener() {
        return new Xinyd.XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
                // A success is written as "<code> <user id>", or as "<code> <message>" when there
                // is no user, for example "0 42" or "1202 wrong verification code".
                told.add(response.getCode() + " " + (user == null ? response.getMsg() : user.getUserId()));
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                told.add("fail " + errorCode + " " + errorMsg);
            }

            @Override
            public void onException(XinydLoginException e) {
                told.add("exception " + e.getMessage());
            }
        };
    }

    private String next() throws Exception {
        // The size is read before waiting, so only a line added after this call ends the wait; the
        // newest line is returned.
        int size = told.size();
        SdkHost.await(() -> told.size() > size);
        return told.get(told.size() - 1);
    }

    private String code(String phone) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_email", phone);
        // The code is requested through the SDK's own request path, so the stub issues one for
        // this phone, and it is then read back from the stub.
        XinydUtils.makeRequest(Constant.platformURL, params, "get_verification_code");
        return host.server.logins.verificationCode(phone);
    }

    @Test
    public void mobileLoginAndBindSetAndStoreTheUser() throws Exception {
        MobileFunction.mobileLogin("13900139000", "000000", loginListener());
        // A made-up code is refused with 1202.
        assertEquals("1202 wrong verification code", next());
        MobileFunction.mobileLogin("13900139000", code("13900139000"), loginListener());
        // Dropping the first two characters of "0 <uid>" leaves the user id, which relies on the
        // success code being the single digit 0.
        String uid = next().substring(2);
        assertSame(Constant.CURRENT_USER, Constant.currentUser);
        assertEquals(uid, Constant.currentUser.getUserID());
        assertEquals("13900139000", UserDBManager.getAllUser(host.activity).get(0).getTpUser(10).getTpUserId());

        // A guest login provides an account to bind a phone to.
        XinydUtils.anonyLogin(loginListener());
        String guest = next().substring(2);
        MobileFunction.MobileBindListener bind = new MobileFunction.MobileBindListener() {
            @Override
            public void onComplete(int retCode, String retMsg, XinydUser user) {
                told.add(retCode + " " + (user == null ? retMsg : user.getUserId()));
            }

            @Override
            public void onException(int abortCode, Exception e) {
                told.add("exception " + abortCode);
            }

            @Override
            public void onFailed(int failureCode, String exceptionMsg, String exception) {
                told.add("fail " + failureCode);
            }
        };
        MobileFunction.mobileBind(guest, "13900139000", code("13900139000"), bind);
        // The first number already belongs to the phone user made above, so the stub refuses the
        // bind with 1106.
        assertEquals("1106 this account is bound to another user", next());
        MobileFunction.mobileBind(guest, "13700137000", code("13700137000"), bind);
        // An unused number binds, and the callback returns the guest's own id.
        assertEquals("0 " + guest, next());
        assertSame(Constant.CURRENT_USER, Constant.currentUser);
        // The stored user at index 0 now has phone type 10.
        assertEquals(10, UserDBManager.getAllUser(host.activity).get(0).getUserType());
    }

    @Test
    public void huaweiChannelInitLoginAndPay() throws Exception {
        Constant.cnChannel_sdkType = "hw";
        // CNHuawei is built from JSON holding the app id, CP id, buoy key, CP name and currency.
        CNHuawei huawei = new CNHuawei(host.activity, new JSONObject().put("hwappid", "10086").put("hwcpid", "900")
                .put("hwbuoyprivatekey", "buoy").put("cpName", "Yotta").put("currency_name", "CNY"));
        huawei.getParams().setLoginListener(loginListener());
        huawei.login(host.activity);
        String uid = next().substring(2);
        JSONObject login = host.server.received("cn_channel_login").get(0);
        assertEquals("hw", login.getString("platform_type"));
        // The access token inside login_info begins with the configured app id 10086, tying the
        // token to this configuration.
        assertTrue(new JSONObject(login.getString("login_info")).getString("access_token").startsWith("hw-10086-"));
        assertEquals(uid, Constant.currentUser.getUserID());
        // The channel login also sets a non-empty session id.
        assertTrue(Constant.CURRENT_USER.getSession().getSID().length() > 0);
        // The Huawei floating window may appear only after login has finished, hence the wait.
        SdkHost.await(() -> BuoyOpenSDK.getIntance().isSmallWindowShown());
        assertTrue(BuoyOpenSDK.getIntance().isSmallWindowShown());

        // A pay of 6.00 must reach the stub as cn_channel_pay with the user's uid and currency,
        // then pass an order to MobileSecurePayHelper with that amount and the CP name as
        // userName.
        huawei.pay(host.activity, "7", "6.00", "gift1", null);
        SdkHost.await(() -> MobileSecurePayHelper.lastOrder != null);
        JSONObject order = host.server.received("cn_channel_pay").get(0);
        assertEquals(uid, order.getString("uid"));
        assertEquals("CNY", order.getString("currency_name"));
        assertEquals("6.00", MobileSecurePayHelper.lastOrder.get("amount"));
        assertEquals("Yotta", MobileSecurePayHelper.lastOrder.get("userName"));
        // The expected toast text comes from XinydUtils.getWords, so the check follows the current
        // language.
        assertEquals(XinydUtils.getWords("Stored value failure"), SdkHost.lastToast());

        // The order and toast are cleared so the next pay's outcome is read on its own.
        MobileSecurePayHelper.lastOrder = null;
        ShadowToast.reset();
        // With an empty first argument the pay stops on the device: the same toast, no second
        // cn_channel_pay request and no order.
        huawei.pay(host.activity, "", "6.00", "gift1", null);
        SdkHost.await(() -> SdkHost.lastToast() != null);
        assertEquals(XinydUtils.getWords("Stored value failure"), SdkHost.lastToast());
        assertEquals(1, host.server.received("cn_channel_pay").size());
        assertNull(MobileSecurePayHelper.lastOrder);
    }

    @Test
    public void amazonLoginReturnsThroughTheSignInPage() throws Exception {
        AmazonFunction amazon = AmazonFunction.getInstance(host.activity);
        amazon.initAmazon();
        amazon.login(AmazonFunction.AmazonLoginMode.LOGIN_MODE_NOMAL, loginListener());
        // Login opens Amazon's authorization page in a browser; the test only checks its address.
        assertTrue(Shadows.shadowOf(host.activity).getNextStartedActivity().getDataString().startsWith("https://www.amazon.com/ap/oa"));
        // The sign-in answer comes back as a redirect, and amazonResume then completes the login
        // from it.
        signInPageAnswers("user_id=amzn1.account.A1&name=Amy&email=amy%40example.com");
        amazon.amazonResume();
        String uid = next().substring(2);
        JSONObject sent = host.server.received("tp_login").get(0);
        assertEquals("amazon", sent.getString("tp_type"));
        assertEquals("amzn1.account.A1", sent.getString("tp_user_id"));
        // The Amazon name travels inside tp_data as nickname.
        assertEquals("Amy", new JSONObject(sent.getString("tp_data")).getString("nickname"));
        assertEquals(uid, Constant.currentUser.getUserID());

        amazon.login(AmazonFunction.AmazonLoginMode.LOGIN_MODE_NOMAL, loginListener());
        // An access_denied redirect becomes onFail with -5001 and the description; it is read
        // without waiting, so it must arrive during amazonResume.
        signInPageAnswers("error=access_denied&error_description=canceled");
        amazon.amazonResume();
        assertEquals("fail -5001 canceled", told.get(told.size() - 1));
    }

    private void signInPageAnswers(String query) {
        // Plays the browser returning to the app: a VIEW intent on the amzn scheme for the
        // package, carrying the given query, opens WorkflowActivity.
        Robolectric.buildActivity(WorkflowActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://com.eldero.moemoegirls?" + query))).setup();
    }

    @Test
    public void vkLoginReturnsThroughTheActivityResult() throws Exception {
        XinydInterface.onThirdPartyLoginListener listener = new XinydInterface.onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> fields) {
                // Each success is written as third-party id, nickname and extra.
                told.add(fields.get("tp_user_id") + " " + fields.get("nickname") + " " + fields.get("extra"));
            }

            @Override
            public void onCanceled() {
                told.add("canceled");
            }

            @Override
            public void onFailed(int errCode, String msg) {
                told.add("fail " + errCode);
            }
        };
        VKLoginHelper.initVK(host.activity);
        VKLoginHelper.login(listener);
        // Login must start VK's web auth activity, whose result is delivered by hand below.
        assertTrue(Shadows.shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName().contains("VKWebViewAuthActivity"));
        // Request code 282 with token, user id and email as extras plays a finished VK sign-in.
        Xinyd.xinydOnActivityResult(282, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token")
                .putExtra("user_id", "77").putExtra("email", "v@vk.example"));
        // The email stands in as nickname and the access token as extra.
        assertEquals("77 v@vk.example vk-token", told.get(0));

        VKLoginHelper.login(listener);
        // A canceled result with no intent is reported through onFailed, not onCanceled.
        Xinyd.xinydOnActivityResult(282, Activity.RESULT_CANCELED, null);
        assertTrue(told.get(1).startsWith("fail "));
    }

    @Test
    public void webSocketLoginCodeReachesTheCallback() throws Exception {
        // A WebSocket server on a free loopback port plays the login service: on each connection
        // it sends the user JSON URL-encoded.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.send(Uri.encode("{\"uid\":\"10001\",\"name\":\"Yotta player\"}"));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                // onStart runs once the server is listening, and the test waits for it before
                // connecting.
                told.add("started");
            }
        };
        server.start();
        SdkHost.await(() -> told.contains("started"));
        try {
            new YottaWSUtils("ws://127.0.0.1:" + server.getPort()).open(told::add);
            // The callback receives the message decoded back to plain JSON.
            assertEquals("{\"uid\":\"10001\",\"name\":\"Yotta player\"}", next());
        } finally {
            server.stop();
        }
    }
}
