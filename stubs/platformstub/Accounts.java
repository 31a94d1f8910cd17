// Part of the platform server stand-in: accounts (device, third-party and email logins, binds)
// and the orders made for the store, kept in memory and answered from what earlier calls stored.
package platformstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Accounts {
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> uidByKey = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final PlatformServer server;
    private int nextUid = 10001;

    Accounts(PlatformServer server) {
        this.server = server;
        server.on("anony_login", p -> login(user("device:" + p.getString("device_id"), 0, p)));
        server.on("tp_login", p -> login(user(p.getString("tp_type") + ":" + p.getString("tp_user_id"), 2, p)));
        server.on("account_login", this::accountLogin);
        server.on("anony_upgrade", this::anonyUpgrade);
        server.on("tp_bind", this::tpBind);
        server.on("tp_unbind", this::tpUnbind);
        server.on("get_bind_info", p -> ok().put("bind_data", new JSONArray(binds(known(p)).keySet())));
        server.on("get_tp_user_game_info", this::tpUserGameInfo);
        server.on("initial_platform_unique_order", this::newOrder);
        server.on("check_order_status", this::orderStatus);
    }

    /** Marks an order paid, as the store would once the player pays. */
    synchronized void pay(String orderSn) throws Exception {
        orders.get(orderSn).put("paid", true);
    }

    /** The store orders made so far, oldest first. */
    synchronized List<String> orderSns() {
        return new ArrayList<>(orders.keySet());
    }

    private synchronized JSONObject user(String key, int userType, JSONObject p) throws Exception {
        String uid = uidByKey.get(key);
        if (uid == null) {
            uid = String.valueOf(nextUid++);
            uidByKey.put(key, uid);
            users.put(uid, new JSONObject().put("uid", uid).put("email", "").put("user_type", userType)
                    .put("tp_type", p.optString("tp_type")).put("tp_user_id", p.optString("tp_user_id"))
                    .put("tp_data", p.optString("tp_data", "{}")).put("binds", new JSONObject()));
        }
        return users.get(uid);
    }

    /** A login answer: the user with a new session. */
    private JSONObject login(JSONObject user) throws Exception {
        JSONObject answer = ok();
        for (String key : new String[]{"uid", "email", "user_type", "tp_type", "tp_user_id", "tp_data"}) {
            answer.put(key, user.get(key));
        }
        return answer.put("sid", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString())
                .put("uname", user.getString("email").isEmpty() ? "guest" + user.getString("uid") : user.getString("email"));
    }

    private synchronized JSONObject accountLogin(JSONObject p) throws Exception {
        String uid = uidByKey.get("email:" + p.optString("login_email"));
        if (uid == null) {
            return error(1102, "no account for this email");
        }
        if (!users.get(uid).getString("password").equals(p.optString("password"))) {
            return error(1101, "wrong password");
        }
        return login(users.get(uid));
    }

    private synchronized JSONObject anonyUpgrade(JSONObject p) throws Exception {
        String email = p.optString("login_email");
        if (!p.optString("password").equals(p.optString("repassword"))) {
            return error(1103, "the passwords differ");
        }
        if (email.isEmpty() || p.optString("password").isEmpty()) {
            return error(1108, "email and password are required");
        }
        if (uidByKey.containsKey("email:" + email)) {
            return error(1104, "email already used");
        }
        JSONObject user = users.get(p.optString("uid"));
        if (user == null) {
            return error(1105, "unknown user");
        }
        user.put("email", email).put("password", p.getString("password")).put("user_type", 1);
        uidByKey.put("email:" + email, user.getString("uid"));
        return login(user);
    }

    private synchronized JSONObject tpBind(JSONObject p) throws Exception {
        JSONObject user = known(p);
        String key = p.getString("tp_type") + ":" + p.getString("tp_user_id");
        String owner = uidByKey.get(key);
        if (owner != null && !owner.equals(user.getString("uid"))) {
            return error(1106, "this account is bound to another user");
        }
        uidByKey.put(key, user.getString("uid"));
        binds(user).put(p.getString("tp_type"), p.getString("tp_user_id"));
        return ok().put("player_info", playerInfo(user, p));
    }

    private synchronized JSONObject tpUnbind(JSONObject p) throws Exception {
        JSONObject user = known(p);
        Object tpUserId = binds(user).remove(p.getString("tp_type"));
        if (tpUserId == null) {
            return error(1107, "not bound");
        }
        uidByKey.remove(p.getString("tp_type") + ":" + tpUserId);
        return ok();
    }

    private synchronized JSONObject tpUserGameInfo(JSONObject p) throws Exception {
        JSONObject user = known(p);
        if (!binds(user).has(p.getString("tp_type"))) {
            return error(1107, "not bound").put("player_info", new JSONObject());
        }
        return ok().put("player_info", playerInfo(user, p));
    }

    private JSONObject playerInfo(JSONObject user, JSONObject p) throws Exception {
        return new JSONObject().put("uid", user.getString("uid")).put("tp_type", p.getString("tp_type"))
                .put("tp_user_id", binds(user).getString(p.getString("tp_type")))
                .put("server_id", p.optString("server_id", "-1"));
    }

    private synchronized JSONObject newOrder(JSONObject p) throws Exception {
        if (!users.containsKey(p.optString("pay_user_id"))) {
            return error(1105, "unknown user");
        }
        String orderSn = "GP" + System.currentTimeMillis() + orders.size();
        orders.put(orderSn, new JSONObject(p.toString()).put("order_sn", orderSn).put("paid", false)
                .put("create_time", System.currentTimeMillis() / 1000));
        return ok().put("data", new JSONObject().put("order_sn", orderSn)
                .put("third_product_id", server.settings.get("third_product_id")));
    }

    private synchronized JSONObject orderStatus(JSONObject p) throws Exception {
        JSONArray list = new JSONArray(p.getString("order_list"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject order = orders.get(list.getString(i));
            if (order != null) {
                result.put(new JSONObject().put("order_sn", order.get("order_sn"))
                        .put("get_payment", order.getBoolean("paid") ? 1 : 0)
                        .put("pay_amount", order.optString("pay_amount")).put("create_time", order.get("create_time")));
            }
        }
        return ok().put("order_check_res", result);
    }

    private JSONObject known(JSONObject p) throws Exception {
        JSONObject user = users.get(p.optString("uid"));
        if (user == null) {
            throw new Exception("unknown user");
        }
        return user;
    }

    private static JSONObject binds(JSONObject user) throws Exception {
        return user.getJSONObject("binds");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
