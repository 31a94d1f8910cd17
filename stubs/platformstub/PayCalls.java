// Part of the platform server stand-in: the pay windows' calls (newpay). It holds a pay catalogue
// (a method of each trigger mode newpay handles, and a group of seven), the giftbags' names, the
// prepaid cards a test issues, each user's virtual balance, and the orders and invoices it is
// given. Stands in for the platform's pay server and, for cards, for the card issuer's check.
package platformstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class PayCalls {
    /** Where newpay downloads the pay method icons, under the pay URL. */
    static final String ICON_PATH = "/assets/img/pay_method_img/";

    private final PlatformServer server;
    private final JSONArray methodList = new JSONArray();
    private final Map<String, JSONObject> methods = new LinkedHashMap<>();
    private final Map<String, String> giftbags = new HashMap<>();
    private final Map<String, JSONObject> cards = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();

    PayCalls(PlatformServer server) {
        this.server = server;
        try {
            catalogue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("query_pay_method_amounts", this::methodAmounts);
        server.on("query_pay_virtual_amount", this::virtualAmount);
        server.on("initial_pay_order", this::initialPayOrder);
        server.on("query_order_status", this::orderStatus);
        server.on("record_invoice_info", this::recordInvoice);
    }

    private void catalogue() throws Exception {
        giftbags.put("gift1", "Starter Pack");
        giftbags.put("gift2", "Diamond Chest");
        // payment_unique_id, pay_type_id, method_id, method_code, method_name, trigger_mode, region key, region name
        method("p1", "10", "101", "mycard_ingame", "MyCard", "card", "TW", "Taiwan")
                .put("giftbag_amount_list", gears("1", "TWD", "30", "150", "3", "USD", "1", "5"));
        group("cards", 1);
        method("p2", "20", "201", "mol_card", "MOL Card", "card", "MY", "Malaysia")
                .put("giftbag_amount_list", gears("2", "MYR", "4.2", "21"));
        method("p3", "30", "301", "bank_transfer", "Bank Transfer", "bank", "TW", "Taiwan")
                .put("giftbag_amount_list", gears("1", "TWD", "30", "150"));
        method("p4", "30", "302", "bank", "Virtual Account", "virtual_bank", "TW", "Taiwan")
                .put("giftbag_amount_list", gears("1", "TWD", "30", "150"));
        method("p5", "10", "102", "mycard_billing", "MyCard Billing", "url", "TW", "Taiwan")
                .put("giftbag_amount_list", gears("1", "TWD", "30", "150"));
        method("p6", "40", "401", "paypal", "PayPal", "url_post", "GL", "Global")
                .put("giftbag_amount_list", gears("3", "USD", "1", "5"));
        method("p7", "50", "501", "unipin", "UniPin", "url", "MY", "Malaysia")
                .put("giftbag_amount_list", gears("2", "MYR", "4.2", "21"))
                .put("fixed_amount", new JSONArray().put(new JSONObject().put("currency_id", "2")
                        .put("amount_list", new JSONArray().put("2").put("5").put("10").put("25"))));
        method("p8", "60", "601", "google_play", "Google Play", "google_store", "GL", "Global")
                .put("giftbag_amount_list", gears("3", "USD", "0.99", "4.99"));
        method("p9", "70", "701", "alipay", "Alipay", "alipay", "GL", "Global")
                .put("giftbag_amount_list", gears("3", "USD", "1", "5"));
        method("p10", "30", "303", "web_atm", "WebATM", "url", "TW", "Taiwan")
                .put("giftbag_amount_list", gears("1", "TWD", "30", "150"));
        // a group of seven web-paid methods, shown as one panel of tiles
        String[] counters = {"Convenience Store", "Mobile Wallet", "Prepaid Card", "Carrier Billing", "Online Banking", "ATM", "Bank Counter"};
        for (int i = 0; i < counters.length; i++) {
            method("p" + (11 + i), "80", String.valueOf(801 + i), "th_counter_" + (i + 1), counters[i], "url", "TH", "Thailand")
                    .put("giftbag_amount_list", gears("4", "THB", "32", "160"));
        }
        group("th_counters", counters.length);
    }

    /** Issues a prepaid card (cardId and password, or a serial number with password "") worth value. */
    synchronized void issueCard(String cardId, String password, String currencyId, double value) throws Exception {
        cards.put(cardId, new JSONObject().put("password", password).put("currency_id", currencyId).put("value", value));
    }

    /** Marks one of this part's orders paid, as its pay page would; false if the order is not one of them. */
    synchronized boolean pay(String orderSn) throws Exception {
        JSONObject order = orders.get(orderSn);
        if (order == null) {
            return false;
        }
        order.put("paid", true);
        return true;
    }

    /** Serves a catalogue icon: a small PNG of the app's drawables stands for each. */
    void sendIcon(HttpExchange exchange, String path) throws Exception {
        String name = path.substring(ICON_PATH.length()).replace(".png", "");
        byte[] png = hasIcon(name) ? Files.readAllBytes(Paths.get("src/main/res/drawable/pay_success.png")) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(png.length > 0 ? 200 : 404, png.length > 0 ? png.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private synchronized boolean hasIcon(String name) {
        for (JSONObject method : methods.values()) {
            if (method.optString("method_icon").equals(name)) {
                return true;
            }
        }
        return methodList.toString().contains("\"group_code\":\"" + name + "\"");
    }

    private JSONObject method(String uniqueId, String payTypeId, String methodId, String code, String name, String trigger,
                              String regionKey, String regionName) throws Exception {
        JSONObject method = new JSONObject().put("payment_unique_id", uniqueId).put("pay_type_id", payTypeId)
                .put("method_id", methodId).put("method_code", code).put("method_name", name).put("method_icon", code)
                .put("method_description", name).put("trigger_mode", trigger).put("method_order", methods.size() + 1)
                .put("region", new JSONObject().put(regionKey, regionName));
        methods.put(payTypeId + "/" + methodId, method);
        methodList.put(method);
        return method;
    }

    /** Puts the last count methods into one group named code. */
    private void group(String code, int count) throws Exception {
        JSONArray members = new JSONArray();
        int first = methodList.length() - count;
        for (int i = 0; i < count; i++) {
            members.put(methodList.remove(first));
        }
        methodList.put(new JSONObject().put("group_code", code).put("method_order", String.valueOf(members.getJSONObject(0).getInt("method_order")))
                .put("methods", members));
    }

    /** Gears for the default amounts 30 and 150: currency id, name, then the amounts for 30 and 150, per currency. */
    private static JSONArray gears(String... values) throws Exception {
        JSONArray gears = new JSONArray();
        for (int i = 0; i < values.length; i += 4) {
            for (int j = 0; j < 2; j++) {
                gears.put(new JSONObject().put("currency_id", values[i]).put("currency_name", values[i + 1])
                        .put("pay_amount", values[i + 2 + j]).put("default_currency", "TWD").put("default_amount", j == 0 ? "30" : "150"));
            }
        }
        return gears;
    }

    private synchronized JSONObject methodAmounts(JSONObject p) throws Exception {
        JSONArray defaults = new JSONArray();
        String[] ids = {"p1", "p5", "p8"};
        for (int i = 0; i < Math.min(ids.length, p.optInt("default_method_num", ids.length)); i++) {
            defaults.put(new JSONObject().put("payment_unique_id", ids[i]));
        }
        return ok().put("data", new JSONObject().put("default", defaults).put("method_list", methodList)
                .put("default_pay_area", "TW"));
    }

    /** The balances of the card and fixed-amount methods, in the currencies the user holds. */
    private synchronized JSONObject virtualAmount(JSONObject p) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject method : methods.values()) {
            if (!method.getString("trigger_mode").equals("card") && !method.has("fixed_amount")) {
                continue;
            }
            JSONArray currencies = new JSONArray();
            JSONArray gears = method.getJSONArray("giftbag_amount_list");
            for (int i = 0; i < gears.length(); i += 2) {
                String currencyId = gears.getJSONObject(i).getString("currency_id");
                if (balances.containsKey(p.optString("uid") + "/" + currencyId)) {
                    currencies.put(new JSONObject().put("currency_id", currencyId)
                            .put("currency_name", gears.getJSONObject(i).getString("currency_name"))
                            .put("virtual_amount", amount(balance(p.optString("uid"), currencyId))));
                }
            }
            list.put(new JSONObject().put("payment_unique_id", method.get("payment_unique_id"))
                    .put("pay_type_id", method.get("pay_type_id")).put("method_id", method.get("method_id"))
                    .put("currency_list", currencies));
        }
        return ok().put("data", new JSONObject().put("pay_method_list", list));
    }

    private synchronized JSONObject initialPayOrder(JSONObject p) throws Exception {
        JSONObject method = methods.get(p.optString("pay_type_id") + "/" + p.optString("method_id"));
        String uid = p.optString("pay_user_id");
        if (method == null || uid.isEmpty()) {
            return error(3000, method == null ? "unknown pay method" : "no user");
        }
        String currencyId = p.optString("currency_id");
        double price = Double.parseDouble(p.optString("pay_amount", "0").isEmpty() ? "0" : p.optString("pay_amount"));
        String trigger = method.getString("trigger_mode");
        JSONObject data = p.optString("pay_method_data").isEmpty() ? new JSONObject() : new JSONObject(p.getString("pay_method_data"));
        String orderSn = "PO" + System.currentTimeMillis() + orders.size();
        JSONObject order = new JSONObject(p.toString()).put("order_sn", orderSn).put("trigger_mode", trigger).put("paid", false);
        JSONObject answer = new JSONObject().put("order_sn", orderSn);
        String message = "";
        if (p.optString("use_virtual").equals("1") || trigger.equals("card")) {
            // a card (cardId and cardPwd, or a serial number) tops the balance up; the balance pays
            String cardId = data.optString("cardId", data.optString("serial_number"));
            JSONObject card = cards.get(cardId);
            if (!cardId.isEmpty() && (card == null || !card.getString("password").equals(data.optString("cardPwd")))) {
                return error(3001, "invalid card").put("data", new JSONObject().put("virtual_amount", amount(balance(uid, currencyId))));
            }
            if (card != null) {
                cards.remove(cardId);
                balances.put(uid + "/" + card.getString("currency_id"), balance(uid, card.getString("currency_id")) + card.getDouble("value"));
            }
            if (balance(uid, currencyId) < price) {
                orders.put(orderSn, order);
                return error(3003, "the balance does not cover this giftbag yet")
                        .put("data", answer.put("virtual_amount", amount(balance(uid, currencyId))));
            }
            balances.put(uid + "/" + currencyId, balance(uid, currencyId) - price);
            order.put("paid", true);
            answer.put("virtual_amount", amount(balance(uid, currencyId)));
        } else if (trigger.equals("bank")) {
            for (String field : new String[]{"bank_account", "name", "bank_name", "pay_time"}) {
                if (data.optString(field).isEmpty()) {
                    return error(3004, field + " required");
                }
            }
            message = "order " + orderSn + " made; it is paid once the transfer arrives";
        } else if (trigger.equals("virtual_bank")) {
            answer.put("initial_res", "virtual account: 9630-" + String.format("%08d", orders.size() + 1));
        } else if (trigger.equals("url") && !fixedAmount(method, currencyId, price)) {
            return error(3007, "not an amount of this method");
        } else if (trigger.equals("url")) {
            answer.put("url", server.baseUrl() + "pay/page?order_sn=" + orderSn);
        } else if (trigger.equals("url_post")) {
            answer.put("pay_infos", new JSONObject().put("post_url", server.baseUrl() + "pay/post").put("merchant_id", "M100")
                    .put("token", orderSn).put("amount", p.optString("pay_amount")).put("currency", currencyId));
        } else if (trigger.equals("alipay")) {
            answer.put("initial_res", "app_id=local&out_trade_no=" + orderSn + "&total_amount=" + p.optString("pay_amount"));
        } else {
            return error(3000, "no pay order for " + trigger);
        }
        orders.put(orderSn, order);
        return ok().put("error_msg", message).put("data", answer);
    }

    /** Whether a method that takes fixed amounts only takes this one (any amount when it has none). */
    private static boolean fixedAmount(JSONObject method, String currencyId, double amount) throws Exception {
        JSONArray fixed = method.optJSONArray("fixed_amount");
        for (int i = 0; fixed != null && i < fixed.length(); i++) {
            JSONArray amounts = fixed.getJSONObject(i).getJSONArray("amount_list");
            for (int j = 0; j < amounts.length() && fixed.getJSONObject(i).getString("currency_id").equals(currencyId); j++) {
                if (Double.parseDouble(amounts.getString(j)) == amount) {
                    return true;
                }
            }
        }
        return fixed == null;
    }

    private synchronized JSONObject orderStatus(JSONObject p) throws Exception {
        JSONObject order = orders.get(p.optString("order_sn"));
        if (order == null || !order.getString("pay_user_id").equals(p.optString("uid"))) {
            return error(3005, "no such order");
        }
        String name = giftbags.get(order.optString("giftbag_id"));
        return ok().put("data", new JSONObject().put("order_status", order.getBoolean("paid"))
                .put("giftbag_name", name == null ? "" : name)
                .put("virtual_amount", amount(balance(order.getString("pay_user_id"), order.optString("currency_id")))));
    }

    private synchronized JSONObject recordInvoice(JSONObject p) throws Exception {
        for (String field : new String[]{"uid", "invoice_bank_account", "invoice_name", "invoice_address", "invoice_area_code"}) {
            if (p.optString(field).isEmpty()) {
                return error(3006, field + " required");
            }
        }
        return ok();
    }

    private double balance(String uid, String currencyId) {
        Double balance = balances.get(uid + "/" + currencyId);
        return balance == null ? 0 : balance;
    }

    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
