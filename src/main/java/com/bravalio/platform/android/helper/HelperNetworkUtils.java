package com.bravalio.platform.android.helper;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

/**
 * The help screens' records on the platform.
 */
public class HelperNetworkUtils {

    /**
     * Records an action of the player on a help article (e.g. "desc_share") as a share record, on
     * a worker thread; a failure is only logged.
     */
    public static void sendHelper(final String action, final int articleId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    map.put("event_name", action);
                    map.put("uid", Constant.currentUser.getUserID());
                    map.put("value_1", String.valueOf(articleId));
                    map.put("value_2", "android");
                    XinydUtils.logD("record_share_data result: "
                            + XinydNetwork.makeRequest(Constant.platformURL, map, "record_share_data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
