// Stand-in for Huawei's pay plugin, not served here; only the called members.
package com.android.huawei.pay.plugin;

import java.util.Map;

public interface IPayHandler {
    void onFinish(Map<String, String> payResp);
}
