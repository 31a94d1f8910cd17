// Part of the platform server stand-in: the app update (get_apk_url, the APK it serves with
// Range) and the reCAPTCHA score of a token.
package platformstub;

import org.json.JSONArray;
import org.json.JSONObject;

class RestCalls {
    RestCalls(PlatformServer server) {
        server.settings.put("apk_name", "game-2.apk");
        server.on("get_apk_url", p -> new JSONObject().put("error_code", 0)
                .put("apk_url", server.baseUrl() + "apk/" + server.settings.get("apk_name")));
        // a token made for another action than the one expected scores low
        server.on("recaptcha", p -> {
            String[] token = p.getString("token").split("\\|");
            boolean expected = token.length == 3 && token[1].equals(p.optString("expected_action"));
            return new JSONObject().put("error_code", 0).put("data", new JSONObject()
                    .put("score", expected ? 0.9 : 0.1)
                    .put("reasons", expected ? new JSONArray() : new JSONArray().put("UNEXPECTED_ACTION")));
        });
    }

    /** The APK of a name: its bytes are the name repeated, 64 KiB in all. */
    static byte[] apk(String name) {
        byte[] bytes = new byte[65536];
        byte[] pattern = name.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        return bytes;
    }
}
