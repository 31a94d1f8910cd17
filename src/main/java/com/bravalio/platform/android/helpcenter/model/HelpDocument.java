package com.bravalio.platform.android.helpcenter.model;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helpcenter.GameHelpCenter;
import com.bravalio.platform.android.helpcenter.GameHelpCenterActivity;

import org.json.JSONObject;

/**
 * An entry of the help center's tree: a menu ({@code "menu": {"menu_list": [...]}}) or an article
 * ({@code "article": {...}}), with its title and place among its parent's entries. Articles are
 * listed for the server search by id; the entry numbered Constant.helperTargetId, or titled
 * Constant.helperTargetTiele, is the one the help center opens on.
 */
public class HelpDocument {
    private final String title;
    private final HelpDocument parent;
    private final int siblingsNo;
    private HelpDocumentMenu menu;
    private HelpDocumentArticle article;

    public HelpDocument(JSONObject json, HelpDocument parent, int siblingsNo) {
        this.title = json.optString("title");
        this.parent = parent;
        this.siblingsNo = siblingsNo;
        if (json.has("menu")) {
            menu = new HelpDocumentMenu(json.optJSONObject("menu"), this);
        }
        if (json.has("article")) {
            article = new HelpDocumentArticle(json.optJSONObject("article"));
            GameHelpCenterActivity.searchMap.put(article.getArticleId(), this);
        }
        if ((!title.isEmpty() && title.equals(Constant.helperTargetTiele))
                || (article != null && article.getArticleId() == Constant.helperTargetId)) {
            GameHelpCenter.targetDocument = this;
        }
    }

    public String getTitle() {
        return title;
    }

    public HelpDocument getParent() {
        return parent;
    }

    public int getSiblingsNo() {
        return siblingsNo;
    }

    public boolean isMenu() {
        return menu != null;
    }

    public boolean isArticle() {
        return article != null;
    }

    public HelpDocumentMenu getMenu() {
        return menu;
    }

    public HelpDocumentArticle getArticle() {
        return article;
    }
}
