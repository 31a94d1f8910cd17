package com.bravalio.platform.android.adjust;

import java.util.HashMap;

/**
 * Maps the SDK's event names to the game's Adjust event tokens. The tokens are game settings not
 * held in this code, so they are placeholders to be filled in per game.
 */
public class AdjustEventCode {
    private final HashMap<String, String> codes = new HashMap<>();

    public AdjustEventCode() {
        codes.put("adjust_login", "ADJUST_EVENT_TOKEN_LOGIN");
        codes.put("adjust_register", "ADJUST_EVENT_TOKEN_REGISTER");
        codes.put("adjust_purchase", "ADJUST_EVENT_TOKEN_PURCHASE");
        codes.put("af_purchase_small", "ADJUST_EVENT_TOKEN_PURCHASE_SMALL");
        codes.put("af_purchase_plus", "ADJUST_EVENT_TOKEN_PURCHASE_PLUS");
        codes.put("af_get_app_basic_info", "ADJUST_EVENT_TOKEN_GET_APP_BASIC_INFO");
        codes.put("af_get_game_package_info_success", "ADJUST_EVENT_TOKEN_GET_GAME_PACKAGE_INFO_SUCCESS");
        codes.put("af_get_game_package_info_failed", "ADJUST_EVENT_TOKEN_GET_GAME_PACKAGE_INFO_FAILED");
    }

    /** The token for eventName, or "" when it has none. */
    public String getCode(String eventName) {
        String code = codes.get(eventName);
        return code == null ? "" : code;
    }
}
