/*
 * Drives LoginView's on-screen login flows inside SdkHost, which supplies the activity, a platform
 * stub server, and helpers to find views by text, wait for a condition and read the last toast.
 * Tests click and type as a user would. They then check the requests the stub received,
 * Constant.CURRENT_USER and Constant.currentUser (which must end up as the same object), and the
 * users stored by UserDBManager. Covered are phone login with a wrong and a right code, re-login
 * of a stored user, switching between two stored accounts, guest phone binding, and Weibo and
 * WeChat logins whose SDK answers the test replays.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weixin.WXEntryActivity;
import com.bravalio.platform.android.weixin.WeixinFunction;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    private static final String PHONE = "13800138000";
    /**
     * Built fresh for each test and stopped in tearDown.
     */
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void askCode(String phone) throws Exception {
        // The request count is read first, so the wait below ends only on a new request and not on
        // one left by an earlier step.
        int before = host.server.received("get_verification_code").size();
        host.find(EditText.class, "请输入手机号码").setText(phone);
        host.find(Button.class, "下一步").performClick();
        // Only an 11-digit number is waited for; a shorter one is refused on the device with a
        // toast and no request, so waiting would only time out.
        if (phone.length() == 11) {
            SdkHost.await(() -> host.server.received("get_verification_code").size() > before && host.find(TextView.class, "验证码已发送至") != null);
        }
    }

    private void enterCode(String code, String mid) throws Exception {
        int before = host.server.received(mid).size();
        // The code goes in one digit per field, into six views with consecutive ids starting at
        // 0x300b; the request counted below is expected once all six are filled.
        for (int i = 0; i < 6; i++) {
            ((EditText) host.byId(0x300b + i)).setText(code.substring(i, i + 1));
        }
        SdkHost.await(() -> host.server.received(mid).size() > before);
    }

    private void quickLogin() throws Exception {
        host.find(TextView.class, "快速登录").performClick();
        host.find(Button.class, "确定").performClick();
        // User type 0 marks the guest account that quick login creates, and the wait ends only
        // once that user is current.
        SdkHost.await(() -> Constant.CURRENT_USER != null && Constant.CURRENT_USER.getUserType() == 0);
    }

    @Test
    public void phoneLoginThenTheStoredUserThenTheAccountChoice() throws Exception {
        new LoginView(host.activity).login();
        // Ten digits, so the check fails before anything is sent.
        askCode("1380013800");
        assertEquals("请输入正确手机号", SdkHost.lastToast());
        assertTrue(host.server.received("get_verification_code").isEmpty());

        askCode(PHONE);
        String code = host.server.logins.verificationCode(PHONE);
        // Builds a wrong code by dropping the first digit and appending 9, or 0 when the first
        // digit is 9: "123456" becomes "234569". It can never equal the real code, since that
        // would need six equal digits that also equal the appended one.
        enterCode(code.substring(1) + (code.charAt(0) == '9' ? "0" : "9"), "mobile_login");
        SdkHost.await(() -> "wrong verification code".equals(SdkHost.lastToast()));
        assertEquals("wrong verification code", SdkHost.lastToast());
        // A refused code leaves no logged-in user.
        assertNull(Constant.currentUser);

        enterCode(code, "mobile_login");
        SdkHost.await(() -> Constant.currentUser != null);
        XinydUser phoneUser = Constant.CURRENT_USER;
        assertSame(phoneUser, Constant.currentUser);
        // Type 10 is the phone account; the stored user's third-party entry under 10 holds the
        // bare phone number.
        assertEquals(10, phoneUser.getUserType());
        assertEquals(PHONE, UserDBManager.getAllUser(host.activity).get(0).getTpUser(10).getTpUserId());

        // the next start logs the stored phone user in again
        new LoginView(host.activity).login();
        // Waits for a different object rather than for a non-null one, since the earlier phone
        // user is still current when login() starts.
        SdkHost.await(() -> Constant.currentUser != phoneUser);
        JSONObject sent = host.server.received("tp_login").get(0);
        // On re-login the stored user goes through tp_login, with "mobile" put before the phone
        // number as the third-party id.
        assertEquals("mobile" + PHONE, sent.getString("tp_user_id"));
        assertEquals(phoneUser.getUserId(), Constant.currentUser.getUserID());

        // switch: add a guest, then choose the phone user from the two stored ones
        host.find(TextView.class, "切换账号").performClick();
        host.find(TextView.class, "添加新账号").performClick();
        quickLogin();
        host.find(TextView.class, "切换账号").performClick();
        // The account list sits in the newest window and must hold two entries: the phone user and
        // the guest just added.
        ListView list = SdkHost.first(host.windows().get(host.windows().size() - 1), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // The test doesn't fix the order of the two rows, so the phone user's row is found by its
        // type 10.
        int row = ((XinydUser) list.getAdapter().getItem(0)).getUserType() == 10 ? 0 : 1;
        list.performItemClick(null, row, row);
        // Picking the row fills the login view with the phone number before the login button is
        // pressed.
        assertNotNull(host.find(TextView.class, PHONE));
        host.find(Button.class, "登录").performClick();
        SdkHost.await(() -> Constant.CURRENT_USER.getUserType() == 10);
        // The same account id comes back as at the first phone login.
        assertEquals(phoneUser.getUserId(), Constant.CURRENT_USER.getUserId());
    }

    @Test
    public void guestBindsAPhoneAndReadsTheAgreement() throws Exception {
        new LoginView(host.activity).login();
        quickLogin();
        // The guest's id is kept to show that binding upgrades this same account instead of making
        // a new one.
        String guest = Constant.currentUser.getUserID();
        assertNotNull(host.find(TextView.class, "绑定手机"));

        askCode(PHONE);
        // The agreement page is opened mid-flow and left with the back button, and entering the
        // code must still work afterwards.
        host.find(TextView.class, "友塔游戏服务协议").performClick();
        assertNotNull(host.find(TextView.class, "注册或登录即表示您同意本条款"));
        host.find(Button.class, "返回").performClick();
        enterCode(host.server.logins.verificationCode(PHONE), "mobile_bind");
        SdkHost.await(() -> Constant.CURRENT_USER.getUserType() == 10);
        assertEquals(guest, Constant.CURRENT_USER.getUserId());
        assertSame(Constant.CURRENT_USER, Constant.currentUser);
        // The bind request names the guest by uid.
        assertEquals(guest, host.server.received("mobile_bind").get(0).getString("uid"));
        assertEquals(10, UserDBManager.getAllUser(host.activity).get(0).getUserType());
    }

    @Test
    public void weiboLoginEndsInItsReturnPath() throws Exception {
        // This system property points Weibo's API calls at the stub.
        System.setProperty(WeiboFunction.API_URL_SETTING, host.server.baseUrl());
        Constant.WbAppKey = "wb-key";
        Constant.WbRedirectUrl = "https://api.weibo.com/oauth2/default.html";
        // the Weibo SDK's own start (a visitor login on Weibo's servers) is taken as done
        Field started = com.sina.weibo.sdk.a.class.getDeclaredField("a");
        started.setAccessible(true);
        started.set(null, true);
        Field authInfo = com.sina.weibo.sdk.a.class.getDeclaredField("b");
        authInfo.setAccessible(true);
        authInfo.set(null, new AuthInfo(host.activity, Constant.WbAppKey, Constant.WbRedirectUrl, "email"));

        new LoginView(host.activity).login();
        host.find(TextView.class, "微博登录").performClick();
        // The click must launch an activity of the Weibo SDK; the test only checks its class, and
        // the result is delivered by hand below.
        assertTrue(Shadows.shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName().contains("weibo"));
        // Feeds the Weibo answer back through Xinyd.xinydOnActivityResult with request code 32973
        // and a token the stub issued for uid 1001 and that nickname.
        Xinyd.xinydOnActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("uid", "1001")
                .putExtra("access_token", host.server.logins.weiboToken("1001", "微博玩家")).putExtra("expires_in", "3600"));
        SdkHost.await(() -> Constant.CURRENT_USER != null);
        // Type 4 is the Weibo user; its nickname lands in the email field and is also shown on
        // screen.
        assertEquals(4, Constant.CURRENT_USER.getUserType());
        assertEquals("微博玩家", Constant.currentUser.getEmail());
        assertEquals("1001", host.server.received("tp_login").get(0).getString("tp_user_id"));
        assertNotNull(host.find(TextView.class, "微博玩家"));
    }

    @Test
    public void weixinLoginEndsInItsReturnPath() throws Exception {
        // Points the WeChat token exchange at the stub.
        System.setProperty(WeixinFunction.API_URL_SETTING, host.server.baseUrl());
        Constant.WxAppId = "wx-app";
        Constant.WxAppSecret = "wx-secret";
        new LoginView(host.activity).login();

        host.find(TextView.class, "微信登录").performClick();
        // A code the stub doesn't know must end in its error toast and leave no user.
        weixinAnswers("not-a-code");
        SdkHost.await(() -> "invalid code".equals(SdkHost.lastToast()));
        assertEquals("invalid code", SdkHost.lastToast());

        host.find(TextView.class, "微信登录").performClick();
        weixinAnswers(host.server.logins.weixinCode("wx-open-1", "微信玩家"));
        SdkHost.await(() -> Constant.CURRENT_USER != null);
        assertEquals(5, Constant.CURRENT_USER.getUserType());
        assertEquals("微信玩家", Constant.currentUser.getEmail());
        JSONObject sent = host.server.received("tp_login").get(0);
        assertEquals("wx-open-1", sent.getString("tp_user_id"));
        // Index 1 is the second token exchange, made for the valid code after the refused one, and
        // it must carry the app id set above.
        assertEquals("wx-app", host.server.received("/sns/oauth2/access_token").get(1).getString("appid"));
    }

    /** Plays the WeChat app: its sign-in answer to the app's WXEntryActivity. */
    private void weixinAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.activity.getPackageName();
        args.bundle = new Bundle();
        // The response is packed into a bundle the way the WeChat app sends it, with its token key
        // and a sendresp content naming the app id.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp?appid=" + Constant.WxAppId;
        // send starts an activity on the host; the loop skips other started intents until it
        // reaches the one for WXEntryActivity, and that activity is then built so it handles the
        // answer.
        MMessageActV2.send(host.activity, args);
        Intent answer = Shadows.shadowOf(host.activity).getNextStartedActivity();
        while (!answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")) {
            answer = Shadows.shadowOf(host.activity).getNextStartedActivity();
        }
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }
}
