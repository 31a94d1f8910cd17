// Stand-in for Huawei's pay plugin, not served here; only the called members. Its pay screen
// answers unpaid (returnCode 30000, the player left the pay screen), with the order's requestId;
// it keeps the last order it was given.
package com.android.huawei.pay.plugin;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MobileSecurePayHelper implements IHuaweiPay {
    public static Map<String, Object> lastOrder;

    @Override
    public void startPay(Activity activity, Map<String, Object> params, IPayHandler handler) {
        lastOrder = params;
        Map<String, String> resp = new HashMap<>();
        resp.put("returnCode", "30000");
        resp.put("errMsg", "unpaid");
        resp.put("requestId", String.valueOf(params.get("requestId")));
        handler.onFinish(resp);
    }
}
