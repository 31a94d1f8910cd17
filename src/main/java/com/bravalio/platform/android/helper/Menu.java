package com.bravalio.platform.android.helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A menu of the help tree: its entries are menus and documents, read from
 * {@code "menu": {"menu_list": [...]}}; an entry with a "menu" is a menu, any other a document.
 */
public class Menu extends DocumentObject {
    protected final ArrayList<DocumentObject> subObjects = new ArrayList<>();

    public Menu(JSONObject json, Menu parentMenu, int siblingsNo) {
        super(json, parentMenu, siblingsNo);
        JSONArray list = json.optJSONObject("menu").optJSONArray("menu_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject sub = list.optJSONObject(i);
            subObjects.add(sub.has("menu") ? new Menu(sub, this, i) : new Document(sub, this, i));
        }
    }

    public ArrayList<DocumentObject> getSubObjects() {
        return subObjects;
    }
}
