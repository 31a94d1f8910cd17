package com.bravalio.platform.android.login;

import java.util.HashMap;

/**
 * What a third-party sign-in hands to the platform login: the provider's user id, the name it
 * gives and one extra value (a token where the provider gives one).
 */
public class XinydThirdPartyUtils {

    public interface Callback {
        void run(String value);
    }

    public static HashMap<String, String> getParams(String id, String name, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tp_user_id", id);
        params.put("nickname", name);
        params.put("extra", extra);
        return params;
    }
}
