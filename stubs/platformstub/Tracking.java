// Part of the platform server stand-in: the event pipeline (send_pub_msg, which also carries the
// APM records), push tokens and push receipts, the batch of stored push reports, and the Adjust
// attribution of a device; each answer is checked against the request and the package-info settings.
package platformstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class Tracking {
    private final PlatformServer server;
    private final Map<String, String> regIds = new HashMap<>();
    private final Map<String, String> adjustIds = new HashMap<>();

    Tracking(PlatformServer server) {
        this.server = server;
        server.settings.put("pubsub_error_topic", "");
        server.settings.put("pubsub_batch_time_interval", "10");
        server.settings.put("pubsub_batch_event_num", "20");
        server.on("send_pub_msg", this::sendPubMsg);
        server.on("record_reg_id", p -> p.optString("reg_id").isEmpty() ? error(1301, "reg_id is required")
                : ok().put("replaced", remember(regIds, p, p.getString("reg_id")) != null));
        server.on("record_push_data", p -> p.optString("notice_id").isEmpty() ? error(1302, "notice_id is required")
                : ok().put("notice_id", p.getString("notice_id")).put("type", p.optString("type")));
        server.on("batch_request", this::batchRequest);
        server.on("update_device_info", p -> ok().put("adjust_id", new JSONObject(p.getString("aj_data")).optString("adjust_id")));
        server.on("update_device_adjust_id", p -> p.optString("adjust_id").isEmpty() ? error(1301, "adjust_id is required")
                : ok().put("replaced", remember(adjustIds, p, p.getString("adjust_id")) != null));
    }

    /** The topic must be the one package info gave for the message type; each data must be Base64 JSON. */
    private JSONObject sendPubMsg(JSONObject p) throws Exception {
        String topic = server.settings.get("2".equals(p.optString("type")) ? "pubsub_error_topic" : "pubsub_topic");
        if (!p.optString("topic").equals(topic)) {
            return error(1201, "unknown topic " + p.optString("topic"));
        }
        JSONArray messages = new JSONObject(p.getString("msg")).getJSONArray("messages");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            new JSONObject(new String(Base64.getDecoder().decode(message.getString("data")), "UTF-8"));
            ids.put(message.getJSONObject("attributes").getString("eventid"));
        }
        return ok().put("message_ids", ids);
    }

    /** Each stored report is a {type, body} whose body is a mid request; the answer counts them. */
    private JSONObject batchRequest(JSONObject p) throws Exception {
        JSONArray batch = new JSONArray(p.getString("batch"));
        JSONArray mids = new JSONArray();
        for (int i = 0; i < batch.length(); i++) {
            JSONObject item = batch.getJSONObject(i);
            JSONObject body = new JSONObject(item.getString("body"));
            body.getJSONObject("payload");
            mids.put(body.getString("mid") + ":" + item.getString("type"));
        }
        return ok().put("done", mids);
    }

    private synchronized String remember(Map<String, String> map, JSONObject p, String value) {
        return map.put(p.optString("device_id"), value);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
