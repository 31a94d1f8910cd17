// Part of the platform server stand-in: phone logins (verification codes, mobile_login,
// mobile_bind), the user types of the login view's providers in tp_login, the Huawei channel
// (cn_channel_login, cn_channel_pay), and on GET paths the WeChat and Weibo web APIs that the
// login view reads, for the codes and tokens their sign-ins were given here.
package platformstub;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginCalls {
    private static final Map<String, Integer> USER_TYPES = Map.of("mobile", 10, "wb", 4, "wx", 5);
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> providerUsers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orders;

    LoginCalls(PlatformServer server) {
        PlatformServer.Handler tpLogin = server.handler("tp_login");
        PlatformServer.Handler tpBind = server.handler("tp_bind");
        server.on("get_verification_code", this::sendCode);
        server.on("mobile_login", p -> !codeOk(p) ? error(1202, "wrong verification code")
                : tpLogin.handle(mobile(p)).put("user_type", 10).put("tp_user_id", p.getString("login_email")));
        server.on("mobile_bind", p -> !codeOk(p) ? error(1202, "wrong verification code")
                : tpBind.handle(mobile(p).put("uid", p.optString("uid"))));
        server.on("tp_login", p -> typed(p, tpLogin.handle(p)));
        server.on("cn_channel_login", p -> tpLogin.handle(new JSONObject().put("tp_type", p.getString("platform_type"))
                .put("tp_user_id", new JSONObject(p.getString("login_info")).getString("access_token"))));
        server.on("cn_channel_pay", this::channelPay);
        server.onPath("/sns/oauth2/access_token", q -> {
            JSONObject user = take(q.optString("code"));
            if (user == null) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            // Unlike WeChat's own answer, this one has no refresh_token, and the token never
            // expires after expires_in: issue keeps it in providerUsers, and nothing removes it.
            return new JSONObject().put("access_token", issue(user)).put("expires_in", 7200)
                    .put("openid", user.getString("openid")).put("scope", q.optString("scope", "snsapi_userinfo"));
        });
        server.onPath("/sns/userinfo", q -> {
            JSONObject user = user(q.optString("access_token"));
            // WeChat's userinfo also carries fields such as sex, headimgurl and unionid. This
            // answer holds only the openid and nickname that weixinCode stored.
            return user != null && user.optString("openid").equals(q.optString("openid")) ? user
                    : new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        });
        server.onPath("/2/users/show.json", q -> {
            JSONObject user = user(q.optString("access_token"));
            // A Weibo user object also carries fields such as name and profile_image_url. This one
            // holds only the id, idstr and screen_name given to weiboToken, and its token likewise
            // never expires here.
            return user != null && user.optString("idstr").equals(q.optString("uid")) ? user
                    : new JSONObject().put("error_code", 21332).put("error", "invalid_access_token");
        });
    }

    /** The verification code last sent to this phone (what its text message brings). */
    public synchronized String verificationCode(String phone) {
        return codes.get(phone);
    }

    /** A sign-in code, as the WeChat app gives it back, for this WeChat user. */
    public synchronized String weixinCode(String openid, String nickname) throws Exception {
        String code = UUID.randomUUID().toString();
        providerUsers.put(code, new JSONObject().put("openid", openid).put("nickname", nickname));
        return code;
    }

    /** An access token, as the Weibo SDK gives it back, for this Weibo user. */
    public synchronized String weiboToken(String uid, String screenName) throws Exception {
        return issue(new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid).put("screen_name", screenName));
    }

    private synchronized String issue(JSONObject user) {
        String token = UUID.randomUUID().toString();
        providerUsers.put(token, user);
        return token;
    }

    private synchronized JSONObject take(String code) {
        return providerUsers.remove(code);
    }

    private synchronized JSONObject user(String token) {
        return providerUsers.get(token);
    }

    private synchronized JSONObject sendCode(JSONObject p) throws Exception {
        String phone = p.optString("login_email");
        if (!phone.matches("1\\d{10}")) {
            return error(1201, "wrong phone number");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return error(0, "");
    }

    /** A right code is used up. */
    private synchronized boolean codeOk(JSONObject p) {
        String phone = p.optString("login_email");
        boolean ok = codes.containsKey(phone) && codes.get(phone).equals(p.optString("verification_code"));
        if (ok) {
            codes.remove(phone);
        }
        return ok;
    }

    private static JSONObject mobile(JSONObject p) throws Exception {
        return new JSONObject().put("tp_type", "mobile").put("tp_user_id", "mobile" + p.getString("login_email"))
                .put("device_id", p.optString("device_id"));
    }

    /** A provider's user keeps its type, its id (a phone without "mobile") and its data with the token. */
    private static JSONObject typed(JSONObject p, JSONObject answer) throws Exception {
        Integer type = USER_TYPES.get(p.optString("tp_type"));
        if (type == null || answer.optInt("error_code", -1) != 0) {
            return answer;
        }
        JSONObject data = new JSONObject(p.optString("tp_data", "{}")).put("access_token", p.optString("tp_token"));
        return answer.put("user_type", type).put("tp_user_id", p.getString("tp_user_id").replaceFirst("^mobile", ""))
                .put("tp_data", data.toString()).put("email", data.optString("email", answer.optString("email")));
    }

    private synchronized JSONObject channelPay(JSONObject p) throws Exception {
        for (String key : new String[]{"uid", "server_id", "platform_type", "currency_name", "pay_amount"}) {
            if (p.optString(key).isEmpty()) {
                return error(1203, key + " is required");
            }
        }
        return error(0, "").put("order_sn", "CN" + System.currentTimeMillis() + orders++)
                .put("initial_res", new JSONObject().put("pay_amount", p.getString("pay_amount"))
                        .put("product_name", p.optString("giftbag_id", p.getString("pay_amount") + " " + p.getString("currency_name")))
                        .put("product_des", "server " + p.getString("server_id")));
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
