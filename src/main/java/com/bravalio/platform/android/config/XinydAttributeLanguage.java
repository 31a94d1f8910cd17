package com.bravalio.platform.android.config;

import com.bravalio.platform.android.Constant;

/**
 * Keeps the user's attribute language (sent as attribute_lang with every platform request) in
 * attribute_lang.txt, in the same two folders as the device id (see XinydDeviceID).
 */
public class XinydAttributeLanguage {
    private static final String ATTRIBUTE_LANG_FILE = "attribute_lang.txt";

    /** The language stored in dir, or "" when there is none. */
    public static String getAttributeLanguageFromFile(String dir) {
        return XinydDeviceID.readValue(dir, ATTRIBUTE_LANG_FILE);
    }

    /** Sets Constant.attributeLang and stores it. */
    public static void setAttributeLanguage(String attributeLang) {
        Constant.attributeLang = attributeLang;
        XinydDeviceID.writeValue(ATTRIBUTE_LANG_FILE, attributeLang);
    }
}
