package com.bravalio.platform.android.helpcenter;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;

import java.util.ArrayList;

/**
 * Where the help center is: the tree's root, the entry to open on, the entry shown and the
 * selected tab of the three-tab window over its siblings.
 */
public class GameHelpCenter {
    public static HelpDocument rootDocument;
    public static HelpDocument targetDocument;
    private static HelpDocument curDocument;
    private static int curTab;

    /** True at the root (the entry without parent), or before anything is shown. */
    public static boolean isRoot() {
        return curDocument == null || curDocument.getParent() == null;
    }

    public static HelpDocument getCurDocument() {
        return curDocument;
    }

    public static void setCurDocument(HelpDocument document) {
        curDocument = document;
    }

    /** Shows the sibling on page {@code page}; pages run right to left for ar_SA. */
    public static void setCurDocument(int page) {
        ArrayList<HelpDocument> siblings = curDocument.getParent().getMenu().getMenuList();
        curDocument = siblings.get(Constant.language.equals("ar_SA") ? siblings.size() - 1 - page : page);
    }

    public static int getCurTab() {
        return curTab;
    }

    public static void setCurTab(int tab) {
        curTab = tab;
    }

    /** Titles of the shown entry and its siblings, in the tree's order. */
    public static ArrayList<String> getTabList() {
        ArrayList<String> tabs = new ArrayList<>();
        if (curDocument != null && curDocument.getParent() != null) {
            for (HelpDocument sibling : curDocument.getParent().getMenu().getMenuList()) {
                tabs.add(sibling.getTitle());
            }
        }
        return tabs;
    }

    public static void clear() {
        rootDocument = null;
        targetDocument = null;
        curDocument = null;
        curTab = 0;
    }
}
