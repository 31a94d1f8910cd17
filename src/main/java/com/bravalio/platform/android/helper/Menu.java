package com.bravalio.platform.android.helper;

import java.util.ArrayList;

/**
 * A menu of the help tree: its entries are menus and documents.
 */
public class Menu extends DocumentObject {
    protected final ArrayList<DocumentObject> subObjects = new ArrayList<>();

    public ArrayList<DocumentObject> getSubObjects() {
        return subObjects;
    }
}
