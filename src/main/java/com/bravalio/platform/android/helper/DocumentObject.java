package com.bravalio.platform.android.helper;

/**
 * An entry of the game's help tree: a Menu or a Document, with its title and place in its
 * parent menu.
 */
public class DocumentObject {
    protected String title = "";
    protected Menu parentMenu;
    protected int siblingsNo;
    protected boolean isHot;
    protected boolean isNew;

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
