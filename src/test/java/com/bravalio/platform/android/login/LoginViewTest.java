package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.model.XinydUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    private static final String PHONE = "13800138000";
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
        int before = host.server.received("get_verification_code").size();
        host.find(EditText.class, "请输入手机号码").setText(phone);
        host.find(Button.class, "下一步").performClick();
        if (phone.length() == 11) {
            SdkHost.await(() -> host.server.received("get_verification_code").size() > before && host.find(TextView.class, "验证码已发送至") != null);
        }
    }

    private void enterCode(String code, String mid) throws Exception {
        int before = host.server.received(mid).size();
        for (int i = 0; i < 6; i++) {
            ((EditText) host.byId(0x300b + i)).setText(code.substring(i, i + 1));
        }
        SdkHost.await(() -> host.server.received(mid).size() > before);
    }

    private void quickLogin() throws Exception {
        host.find(TextView.class, "快速登录").performClick();
        host.find(Button.class, "确定").performClick();
        SdkHost.await(() -> Constant.CURRENT_USER != null && Constant.CURRENT_USER.getUserType() == 0);
    }

    @Test
    public void phoneLoginThenTheStoredUserThenTheAccountChoice() throws Exception {
        new LoginView(host.activity).login();
        askCode("1380013800");
        assertEquals("请输入正确手机号", SdkHost.lastToast());
        assertTrue(host.server.received("get_verification_code").isEmpty());

        askCode(PHONE);
        String code = host.server.logins.verificationCode(PHONE);
        enterCode(code.substring(1) + (code.charAt(0) == '9' ? "0" : "9"), "mobile_login");
        SdkHost.await(() -> "wrong verification code".equals(SdkHost.lastToast()));
        assertEquals("wrong verification code", SdkHost.lastToast());
        assertNull(Constant.currentUser);

        enterCode(code, "mobile_login");
        SdkHost.await(() -> Constant.currentUser != null);
        XinydUser phoneUser = Constant.CURRENT_USER;
        assertSame(phoneUser, Constant.currentUser);
        assertEquals(10, phoneUser.getUserType());
        assertEquals(PHONE, UserDBManager.getAllUser(host.activity).get(0).getTpUser(10).getTpUserId());

        // the next start logs the stored phone user in again
        new LoginView(host.activity).login();
        SdkHost.await(() -> Constant.currentUser != phoneUser);
        JSONObject sent = host.server.received("tp_login").get(0);
        assertEquals("mobile" + PHONE, sent.getString("tp_user_id"));
        assertEquals(phoneUser.getUserId(), Constant.currentUser.getUserID());

        // switch: add a guest, then choose the phone user from the two stored ones
        host.find(TextView.class, "切换账号").performClick();
        host.find(TextView.class, "添加新账号").performClick();
        quickLogin();
        host.find(TextView.class, "切换账号").performClick();
        ListView list = SdkHost.first(host.windows().get(host.windows().size() - 1), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        int row = ((XinydUser) list.getAdapter().getItem(0)).getUserType() == 10 ? 0 : 1;
        list.performItemClick(null, row, row);
        assertNotNull(host.find(TextView.class, PHONE));
        host.find(Button.class, "登录").performClick();
        SdkHost.await(() -> Constant.CURRENT_USER.getUserType() == 10);
        assertEquals(phoneUser.getUserId(), Constant.CURRENT_USER.getUserId());
    }

    @Test
    public void guestBindsAPhoneAndReadsTheAgreement() throws Exception {
        new LoginView(host.activity).login();
        quickLogin();
        String guest = Constant.currentUser.getUserID();
        assertNotNull(host.find(TextView.class, "绑定手机"));

        askCode(PHONE);
        host.find(TextView.class, "友塔游戏服务协议").performClick();
        assertNotNull(host.find(TextView.class, "注册或登录即表示您同意本条款"));
        host.find(Button.class, "返回").performClick();
        enterCode(host.server.logins.verificationCode(PHONE), "mobile_bind");
        SdkHost.await(() -> Constant.CURRENT_USER.getUserType() == 10);
        assertEquals(guest, Constant.CURRENT_USER.getUserId());
        assertSame(Constant.CURRENT_USER, Constant.currentUser);
        assertEquals(guest, host.server.received("mobile_bind").get(0).getString("uid"));
        assertEquals(10, UserDBManager.getAllUser(host.activity).get(0).getUserType());
    }
}
