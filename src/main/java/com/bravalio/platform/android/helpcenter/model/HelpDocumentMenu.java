package com.bravalio.platform.android.helpcenter.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The entries of a help center menu, in the order of its "menu_list".
 */
public class HelpDocumentMenu {
    private final ArrayList<HelpDocument> menuList = new ArrayList<>();

    HelpDocumentMenu(JSONObject json, HelpDocument owner) {
        JSONArray list = json.optJSONArray("menu_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            menuList.add(new HelpDocument(list.optJSONObject(i), owner, i));
        }
    }

    public ArrayList<HelpDocument> getMenuList() {
        return menuList;
    }
}
