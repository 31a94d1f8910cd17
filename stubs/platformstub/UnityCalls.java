// Part of the platform server stand-in: the calls of the Unity bridge that the platform answers,
// the emails bound to game players and each device's privacy (cookie) choices, kept in memory.
package platformstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UnityCalls {
    /** Binds allowed per player within LIMIT_SECONDS; more give error 801 until unban_time. */
    private static final int BIND_LIMIT = 3;
    private static final long LIMIT_SECONDS = 600;

    private final Map<String, JSONObject> emails = new HashMap<>();
    private final Map<String, List<Long>> bindTimes = new HashMap<>();
    private final Map<String, JSONObject> privacy = new HashMap<>();
    private final PlatformServer server;

    UnityCalls(PlatformServer server) {
        this.server = server;
        // where the device is: "eea", "usa" (both strict privacy locations) or "none"
        server.settings.put("privacy_location", "eea");
        server.settings.put("privacy_version", "2");
        server.on("bind_user_email", this::bindEmail);
        server.on("query_user_email", this::queryEmail);
        server.on("unbind_user_email", this::unbindEmail);
        server.on("privacy_get_info", this::privacyInfo);
        server.on("privacy_update_status", this::privacyUpdate);
    }

    private synchronized JSONObject bindEmail(JSONObject p) throws Exception {
        String player = p.optString("player_id");
        if (player.isEmpty()) {
            return error(1202, "unknown player");
        }
        if (!p.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(1201, "invalid email");
        }
        long now = System.currentTimeMillis() / 1000;
        List<Long> times = bindTimes.computeIfAbsent(player, k -> new ArrayList<>());
        times.removeIf(t -> t <= now - LIMIT_SECONDS);
        if (times.size() >= BIND_LIMIT) {
            return error(801, "too many tries").put("unban_time", times.get(0) + LIMIT_SECONDS);
        }
        times.add(now);
        emails.put(player, new JSONObject().put("email", p.getString("email")).put("is_check", 0));
        return error(0, "a verification mail was sent to " + p.getString("email"));
    }

    private synchronized JSONObject queryEmail(JSONObject p) throws Exception {
        JSONObject bound = emails.get(p.optString("player_id"));
        if (bound == null) {
            return error(1202, "unknown player");
        }
        return error(0, "").put("email", bound.get("email")).put("is_check", bound.get("is_check"));
    }

    private synchronized JSONObject unbindEmail(JSONObject p) throws Exception {
        JSONObject bound = emails.get(p.optString("player_id"));
        if (bound == null) {
            return error(1202, "unknown player");
        }
        if (bound.getString("email").isEmpty()) {
            return error(1203, "no email bound");
        }
        bound.put("email", "").put("is_check", 0);
        return error(0, "email unbound");
    }

    /** The privacy texts and the device's last choices; nothing to show outside a strict location. */
    private synchronized JSONObject privacyInfo(JSONObject p) throws Exception {
        String location = server.settings.get("privacy_location");
        JSONObject data = new JSONObject().put("is_privacy_strict_location", !"none".equals(location))
                .put("is_usa_strict_location", "usa".equals(location));
        if ("none".equals(location)) {
            return error(0, "").put("data", data);
        }
        JSONObject chosen = privacy.getOrDefault(p.optString("device_id"), new JSONObject());
        String base = server.baseUrl() + "privacy/";
        data.put("new_privacy_version", Integer.parseInt(server.settings.get("privacy_version")))
                .put("privacy_title", "Cookie settings")
                .put("privacy_cookie_policy_content", "We use cookies, see the Terms of Service, Privacy Policy and Cookie Policy. Choose here.")
                .put("second_privacy_cookie_policy_content", "Choose the cookies we may use (Cookie Policy).")
                .put("accept_all", "Accept all").put("continue", "Continue").put("accept_control", "Allow all")
                .put("privacy_cookie_policy_content_bold_front", new JSONArray().put("We use cookies"))
                .put("match_replace", new JSONObject()
                        .put("terms_of_service", link("Terms of Service", base + "terms"))
                        .put("privacy_policy", link("Privacy Policy", base + "policy"))
                        .put("cookie_policy", link("Cookie Policy", base + "cookies")))
                .put("mark_value", new JSONObject().put("here", new JSONObject().put("match_txt", "here")
                        .put("event", "open_settings").put("underlined", true)))
                .put("strictly_cookie_button", button("Strictly necessary", true))
                .put("performance_cookie_button", button("Performance", chosen.optInt("performance") == 1))
                .put("marketing_cookie_button", button("Marketing", chosen.optInt("marketing") == 1));
        return error(0, "").put("data", data);
    }

    private synchronized JSONObject privacyUpdate(JSONObject p) throws Exception {
        privacy.put(p.optString("device_id"), new JSONObject().put("performance", p.optInt("performance"))
                .put("marketing", p.optInt("marketing")).put("version", p.optInt("new_privacy_version")));
        return error(0, "");
    }

    private static JSONObject link(String text, String url) throws Exception {
        return new JSONObject().put("match_txt", text).put("replace_value", url).put("underlined", true);
    }

    private static JSONObject button(String name, boolean on) throws Exception {
        return new JSONObject().put("button_name", name).put("button_value", name + " cookies")
                .put("button_status", on).put("button_status_txt", on ? "On" : "Off");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
