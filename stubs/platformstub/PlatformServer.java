// Stand-in for the SDK's platform server (the account, order and content server), which is not
// rebuilt here. It runs in-process on loopback for tests and starts.
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local platform server answering XinydNetwork: signed mid requests on
 * {@code server/mobile_api_new/} and the unsigned error reports on
 * {@code home_api/receive_sdk_error_info}.
 */
public class PlatformServer {

    /** Answers one mid; gets the payload without the sign. */
    public interface Handler {
        JSONObject handle(JSONObject payload) throws Exception;
    }

    private static final String MID_PATH = "/server/mobile_api_new/";
    private static final String ERROR_INFO_PATH = "home_api/receive_sdk_error_info";
    private static final String UPLOAD_LOG_PATH = "apis/sdk/upload_sdk_log";

    /**
     * Values for the package_info of get_game_package_info, keyed by the package_info field
     * names; the test URL has the empty key "", pubsub_info uses pubsub_project_id, pubsub_topic
     * and pubsub_access_token (and Tracking's pubsub_error_topic, pubsub_batch_time_interval,
     * pubsub_batch_event_num).
     */
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Files served on GET by path (as "/game/index.html"), such as the web game's pages. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final String clientSecret;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private volatile boolean failing;
    private final Accounts accounts;
    /** Phone logins, the Huawei channel, and WeChat's and Weibo's web APIs. */
    public final LoginCalls logins;
    private final MediaCalls media;
    private final PayCalls payCalls;

    private PlatformServer(String clientSecret) throws IOException {
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);

        settings.put("fbAppId", "");
        settings.put("game_domain", "127.0.0.1:" + server.getAddress().getPort());
        settings.put("base64EncodedPublicKey", "");
        settings.put("payment_id", "google");
        settings.put("currency_name", "USD");
        settings.put("third_product_id", "local_test_product");
        settings.put("isNeedFbPurchaseAmountTracking", "0");
        settings.put("micro_end_url", baseUrl() + "game/index.html");
        settings.put("sub_version_id", "");
        settings.put("line_channel_id", "");
        settings.put("twitter_app_key", "");
        settings.put("twitter_app_secret", "");
        settings.put("ad_mob_app_id", "");
        settings.put("pubsub_project_id", "");
        settings.put("pubsub_topic", "");
        settings.put("pubsub_access_token", "");
        settings.put("", "");
        settings.put("game_api_keyword", "error_code");

        on("get_game_package_info", this::gamePackageInfo);
        on("get_facebook_fan_count", p -> new JSONObject().put("error_code", 0).put("fan_count", Integer.parseInt(setting("facebook_fan_count"))));
        on("translate_frontend", p -> new JSONObject().put("error_code", 0).put("msgID", p.optString("msg_id"))
                .put("sid", p.optString("sid")).put("target", p.optString("target"))
                .put("translated_text", "[" + p.optString("target") + "] " + p.optString("text")));
        settings.put("facebook_fan_count", "0");
        for (String mid : new String[]{"record_share_data", "batch_request", "update_played_server"}) {
            on(mid, p -> new JSONObject().put("error_code", 0).put("error_msg", ""));
        }
        accounts = new Accounts(this);
        new RestCalls(this);
        new UnityCalls(this);
        logins = new LoginCalls(this);
        new HelpCalls(this);
        media = new MediaCalls(this);
        new Tracking(this);
        new MicroEndCalls(this);
        payCalls = new PayCalls(this);
    }

    /** Marks a store or pay-window order paid, as the store or pay page would once the player pays. */
    public void payOrder(String orderSn) throws Exception {
        if (!payCalls.pay(orderSn)) {
            accounts.pay(orderSn);
        }
    }

    /** The order_sn of each store order made so far, oldest first. */
    public List<String> storeOrders() {
        return accounts.orderSns();
    }

    /** Issues a prepaid card (a serial number has password "") worth value in the currency; it pays once. */
    public void issueCard(String cardId, String password, String currencyId, double value) throws Exception {
        payCalls.issueCard(cardId, password, currencyId, value);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static PlatformServer start(String clientSecret) {
        try {
            PlatformServer platformServer = new PlatformServer(clientSecret);
            platformServer.server.start();
            return platformServer;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the platform server", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds or replaces the answer for a mid. */
    public void on(String mid, Handler handler) {
        handlers.put(mid, handler);
    }

    /** The answer for a mid, to build on. */
    Handler handler(String mid) {
        return handlers.get(mid);
    }

    /** Adds or replaces the answer for a GET path; the handler gets the query parameters. */
    public void onPath(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** Payloads received for a mid, or bodies received on a plain path, in order. */
    public List<JSONObject> received(String mid) {
        synchronized (received) {
            List<JSONObject> list = received.get(mid);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** While true every request gets HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            if (failing) {
                reply(exchange, 500, new JSONObject().put("error_code", 500).put("error_msg", "failing"));
            } else if (path.equals(MID_PATH)) {
                reply(exchange, 200, answerMid(new JSONObject(body)));
            } else if (path.startsWith("/login/")) {
                // the browser sign-in: back to the app with the provider's id and name for this device
                String query = exchange.getRequestURI().getQuery();
                String device = query.replaceAll(".*device_id=([^&]*).*", "$1");
                String back = query.replaceAll(".*return_url=([^&]*).*", "$1");
                String provider = path.substring("/login/".length());
                exchange.getResponseHeaders().set("Location", back + "?id=" + provider + "-" + device + "&name=" + provider + "%20player");
                reply(exchange, 302, new JSONObject().put("error_code", 0));
            } else if (path.equals("/resolve")) {
                // DNS over HTTPS: the A record of the asked name
                String name = exchange.getRequestURI().getQuery().replaceAll(".*name=([^&]*).*", "$1");
                reply(exchange, 200, new JSONObject().put("Answer", new org.json.JSONArray()
                        .put(new JSONObject().put("data", InetAddress.getByName(name).getHostAddress()))));
            } else if (path.startsWith("/apk/")) {
                // the APK download, resumed from a Range start when one is given
                byte[] apk = RestCalls.apk(path.substring("/apk/".length()));
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                store("apk", new JSONObject().put("from", from));
                exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
                exchange.getResponseBody().write(apk, from, apk.length - from);
            } else if (paths.containsKey(path)) {
                JSONObject query = new JSONObject();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                store(path, query);
                reply(exchange, 200, paths.get(path).handle(query));
            } else if (files.containsKey(path)) {
                byte[] bytes = files.get(path);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            } else if (path.equals("/" + UPLOAD_LOG_PATH)) {
                // a multipart upload: kept as its text; it needs its file part
                store(UPLOAD_LOG_PATH, new JSONObject().put("body", body));
                boolean hasFile = body.contains("name=\"log_file\"");
                reply(exchange, 200, hasFile ? new JSONObject().put("error_code", 0) : error(1109, "no log_file"));
            } else if (path.startsWith(PayCalls.ICON_PATH)) {
                payCalls.sendIcon(exchange, path);
            } else if (path.equals("/" + ERROR_INFO_PATH)) {
                store(ERROR_INFO_PATH, new JSONObject(body));
                reply(exchange, 200, new JSONObject().put("error_code", 0));
            } else if (path.equals("/" + MediaCalls.UPLOAD_PATH)) {
                reply(exchange, 200, media.upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw));
            } else if (media.file(path) != null) {
                exchange.sendResponseHeaders(200, media.file(path).length);
                exchange.getResponseBody().write(media.file(path));
            } else {
                reply(exchange, 404, new JSONObject().put("error_code", 404));
            }
        } catch (Exception e) {
            reply(exchange, 400, error(400, String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answerMid(JSONObject request) throws Exception {
        String mid = request.optString("mid");
        JSONObject payload = new JSONObject(request.getJSONObject("payload").toString());
        String sign = String.valueOf(payload.remove("sign"));

        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, String.valueOf(payload.get(key)));
        }
        sorted.put("client_secret", clientSecret);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(text.toString()).equals(sign)) {
            return error(1001, "sign error");
        }

        store(mid, payload);
        Handler handler = handlers.get(mid);
        if (handler == null) {
            return error(404, "unknown mid " + mid);
        }
        try {
            return handler.handle(payload);
        } catch (Exception e) {
            return error(500, String.valueOf(e.getMessage()));
        }
    }

    private JSONObject gamePackageInfo(JSONObject payload) throws Exception {
        String deviceId = payload.optString("device_id");
        JSONObject pubsub = new JSONObject()
                .put("project_id", setting("pubsub_project_id"))
                .put("topic", setting("pubsub_topic"))
                .put("access_token", setting("pubsub_access_token"))
                .put("error_topic", setting("pubsub_error_topic"))
                .put("batch_time_interval", setting("pubsub_batch_time_interval"))
                .put("batch_event_num", setting("pubsub_batch_event_num"))
                .put("curr_time", System.currentTimeMillis());
        JSONObject info = new JSONObject().put("package_name", payload.optString("package_name"));
        String[] fields = {"fbAppId", "game_domain", "base64EncodedPublicKey", "payment_id",
                "currency_name", "third_product_id", "isNeedFbPurchaseAmountTracking", "micro_end_url",
                "sub_version_id", "line_channel_id", "twitter_app_key", "twitter_app_secret",
                "ad_mob_app_id", "", "game_api_keyword"};
        for (String field : fields) {
            info.put(field, setting(field));
        }
        info.put("pubsub_info", pubsub);
        return new JSONObject()
                .put("error_code", 0)
                .put("error_msg", "")
                .put("device_id", deviceId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : deviceId)
                .put("attribute_lang", payload.optString("lang"))
                .put("package_info", info);
    }

    private String setting(String key) {
        String value = settings.get(key);
        return value == null ? "" : value;
    }

    void store(String key, JSONObject body) {
        synchronized (received) {
            received.computeIfAbsent(key, k -> new ArrayList<>()).add(body);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("error_msg", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
