package com.bravalio.platform.android.helper;

import com.bravalio.platform.android.Constant;

import org.json.JSONObject;

/**
 * An entry of the game's help tree: a Menu or a Document, with its title and place in its
 * parent menu. An entry whose title is Constant.helperTargetTiele is the one the helper opens on.
 */
public class DocumentObject {
    protected String title = "";
    protected Menu parentMenu;
    protected int siblingsNo;
    protected boolean isHot;
    protected boolean isNew;

    /** Reads "title", "is_hot" and "is_new" of an entry of the help-system JSON. */
    public DocumentObject(JSONObject json, Menu parentMenu, int siblingsNo) {
        this.title = json.optString("title");
        this.parentMenu = parentMenu;
        this.siblingsNo = siblingsNo;
        this.isHot = json.optInt("is_hot") == 1;
        this.isNew = json.optInt("is_new") == 1;
        if (!title.isEmpty() && title.equals(Constant.helperTargetTiele)) {
            Constant.targetDocumentObject = this;
        }
    }

    public String getTitle() {
        return title;
    }

    public Menu getParentMenu() {
        return parentMenu;
    }

    public int getSiblingsNo() {
        return siblingsNo;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public boolean getIsNew() {
        return isNew;
    }
}
