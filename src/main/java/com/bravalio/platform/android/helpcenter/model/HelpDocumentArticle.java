package com.bravalio.platform.android.helpcenter.model;

import org.json.JSONObject;

/**
 * A help center article: its id, HTML content, whether players may share it, and its title in
 * every language ({@code "all_langs_title": {"en_EN": ..., ...}}).
 */
public class HelpDocumentArticle {
    private final int articleId;
    private final String content;
    private final boolean canShare;
    private final JSONObject allLangsTitle;

    HelpDocumentArticle(JSONObject json) {
        articleId = json.optInt("article_id");
        content = json.optString("content");
        canShare = json.optInt("can_share") == 1;
        allLangsTitle = json.optJSONObject("all_langs_title");
    }

    public int getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public JSONObject getAllLangsTitle() {
        return allLangsTitle;
    }
}
