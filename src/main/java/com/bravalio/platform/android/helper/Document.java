package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;

import org.json.JSONObject;

/**
 * An article of the help tree, read from {@code "article": {"article_id", "type", "content"}}.
 * Each one is listed in the FAQ's title search, and the one numbered Constant.helperTargetId is
 * the one the helper opens on.
 */
public class Document extends DocumentObject {
    private final int articleId;
    private final String type;
    private final String content;

    public Document(JSONObject json, Menu parentMenu, int siblingsNo) {
        super(json, parentMenu, siblingsNo);
        JSONObject article = json.optJSONObject("article");
        articleId = article.optInt("article_id");
        type = article.optString("type");
        content = article.optString("content");
        GameHelperDocumentActivity.searchMap.put(title, this);
        GameHelperDocumentActivity.searchTitleList.add(title);
        if (articleId == Constant.helperTargetId) {
            Constant.targetDocumentObject = this;
        }
    }

    /** The article's category, shown in the title bar. */
    public String getType() {
        return type;
    }

    public int getArticleId() {
        return articleId;
    }

    /** Shows the article's HTML content, with working links. */
    public void showContent(Activity activity, TextView textView) {
        textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
