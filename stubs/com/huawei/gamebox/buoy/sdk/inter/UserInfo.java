// Stand-in for Huawei's game buoy SDK (sign-in answer), not served here; only the called members.
package com.huawei.gamebox.buoy.sdk.inter;

import java.util.HashMap;

public interface UserInfo {
    void dealUserInfo(HashMap<String, String> userInfo);
}
