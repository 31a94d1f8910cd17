// Part of the platform server stand-in: the help system behind the FAQ and the help center. It
// holds a small help tree (menus and articles), serves it, searches it and counts the "Yes" votes.
package platformstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class HelpCalls {
    private final Map<Integer, Integer> accessNum = new HashMap<>();
    private final JSONObject tree;

    HelpCalls(PlatformServer server) {
        tree = tree();
        // help_system_list is the tree as a JSON string
        server.on("get_list_of_help_system", p -> ok().put("help_system_list", tree.toString()));
        server.on("get_help_system_dir", p -> ok().put("help_system_list", tree.toString()));
        server.on("search_content_by_keyword", p -> ok().put("keyword", p.optString("keyword"))
                .put("article_ids", search(tree, p.optString("keyword").toLowerCase(), new JSONArray())));
        server.on("add_help_system_accessnum", this::addAccessNum);
    }

    /** Menus have "menu": {"menu_list": [...]}, articles "article": {"article_id", "type", ...}. */
    private static JSONObject tree() {
        try {
            return menu("Help",
                    menu("[?] Account",
                            article(101, "Bind my account", "<p>Open <b>Settings</b> and tap <i>Bind</i>.</p>", false),
                            article(102, "I forgot my password", "<p>Tap <b>Forgot password</b> on the sign-in page.</p>", false)).put("is_hot", 1),
                    menu("Payment",
                            article(201, "My purchase did not arrive", "<p>Restart the game to receive a purchase.</p>", true),
                            menu("Refunds", article(211, "Asking for a refund", "<p>Refunds are made by the store you paid in.</p>", false))),
                    menu("[!] Events", article(301, "Weekly events", "<p>New events start every Monday.</p>", false)).put("is_new", 1),
                    article(401, "Contact us", "<p>Write to us from the game's settings.</p>", false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject menu(String title, JSONObject... entries) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject entry : entries) {
            if (entry.has("article")) {
                entry.getJSONObject("article").put("type", title);
            }
            list.put(entry);
        }
        return new JSONObject().put("title", title).put("menu", new JSONObject().put("menu_list", list));
    }

    private static JSONObject article(int id, String title, String content, boolean canShare) throws Exception {
        return new JSONObject().put("title", title).put("article", new JSONObject().put("article_id", id)
                .put("content", content).put("can_share", canShare ? 1 : 0)
                .put("all_langs_title", new JSONObject().put("en_EN", title)));
    }

    /** Ids of the articles whose title or content holds the keyword, any case ("": all). */
    private static JSONArray search(JSONObject entry, String keyword, JSONArray ids) {
        JSONObject article = entry.optJSONObject("article");
        if (article != null && (entry.optString("title").toLowerCase().contains(keyword)
                || article.optString("content").toLowerCase().contains(keyword))) {
            ids.put(article.optInt("article_id"));
        }
        JSONArray list = entry.has("menu") ? entry.optJSONObject("menu").optJSONArray("menu_list") : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            search(list.optJSONObject(i), keyword, ids);
        }
        return ids;
    }

    private synchronized JSONObject addAccessNum(JSONObject p) throws Exception {
        int id = Integer.parseInt(p.optString("article_id", "0"));
        JSONArray all = search(tree, "", new JSONArray());
        for (int i = 0; i < all.length(); i++) {
            if (all.optInt(i) == id) {
                accessNum.merge(id, 1, Integer::sum);
                return ok().put("article_id", id).put("access_num", accessNum.get(id));
            }
        }
        return error(1201, "no such article");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }
}
