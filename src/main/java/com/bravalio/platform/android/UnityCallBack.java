/*
 * Packs SDK results into JSON strings and hands them to Unity through
 * UnityPlayer.UnitySendMessage, always calling the method "BeCallFunc" on a named game object.
 * unitySendMesage picks that object from Constant.gameID, and the three email methods send through
 * it, so their target follows the game. The three pay methods instead send opCode 44 straight to
 * "XYDSDK", and only when Constant.gameID is 138 and the caller passes isProductHandled true;
 * otherwise they send nothing. In every method the send sits inside the try, so a JSONException
 * while building skips the message and only prints the stack trace.
 */
package com.bravalio.platform.android;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallBack {

    /**
     * Games 93, 97 and 107 receive on the object "SdkInterface"; every other gameID receives on
     * "XYDSDK", with the same method name and the same string.
     */
    public static void unitySendMesage(String str){
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 107) {
            UnityPlayer.UnitySendMessage("SdkInterface", "BeCallFunc", str.toString());
        }
        else {
            UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", str.toString());
        }
    }

    /**
     * Success and cancel messages share opCode 44, method "payCallback" and errorCode 0, so Unity
     * tells them apart only by the "type" field.
     */
    public static void paySuccess(boolean isProductHandled){
        if (Constant.gameID == 138) {
            if (isProductHandled) {
                JSONObject info = new JSONObject();
                try {
                    info.put("opCode", 44);
                    info.put("method", "payCallback");
                    info.put("type", "paySuccess");
                    info.put("errorCode", 0);
                    XinydUtils.logD("UnityCallBack paySuccess:" + info.toString());
                    UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void payCancel(boolean isProductHandled){
        if (Constant.gameID == 138) {
            if (isProductHandled) {
                JSONObject info = new JSONObject();
                try {
                    info.put("opCode", 44);
                    info.put("method", "payCallback");
                    info.put("type", "payCancel");
                    info.put("errorCode", 0);
                    XinydUtils.logD("UnityCallBack payCancel:" + info.toString());
                    UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike success and cancel, this message carries the caller's errorCode and errorMsg; e.g.
     * payFailed(true, "timeout", 3) sends type "payFailed", errorCode 3 and errorMsg "timeout",
     * while payFailed(false, ...) sends nothing.
     */
    public static void payFailed(boolean isProductHandled, String errorMsg, int errorCode){
        if (Constant.gameID == 138) {
            if (isProductHandled) {
                JSONObject info = new JSONObject();
                try {
                    info.put("opCode", 44);
                    info.put("method", "payCallback");
                    info.put("type", "payFailed");
                    info.put("errorCode", errorCode);
                    info.put("errorMsg", errorMsg);
                    XinydUtils.logD("UnityCallBack payFailed:" + info.toString());
                    UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * opCode comes from the caller (UnityInterface.bindUserEmail passes 41); unbanTime is 0 except
     * on the rate-limit path, where errorCode is 801.
     */
    public static void bindUserEmail(int opCode, int errorCode, String errorMsg, String email, long unbanTime) {
        JSONObject info = new JSONObject();
        try {
            info.put("opCode", opCode);
            info.put("errorCode", errorCode);
            info.put("errorMsg", errorMsg);
            info.put("email", email);
            info.put("unbanTime", unbanTime);
            XinydUtils.logD("UnityCallBack bindUserEmail:" + info.toString());
            unitySendMesage(info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no email or unbanTime, only opCode (42 from UnityInterface), errorCode and errorMsg.
     */
    public static void unbindUserEmail(int opCode, int errorCode, String errorMsg) {
        JSONObject info = new JSONObject();
        try {
            info.put("opCode", opCode);
            info.put("errorCode", errorCode);
            info.put("errorMsg", errorMsg);
            XinydUtils.logD("UnityCallBack unbindUserEmail:" + info.toString());
            unitySendMesage(info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as bindUserEmail plus isCheck; UnityInterface passes opCode 40, and on its
     * failure and limit paths it sends an empty email and isCheck 0.
     */
    public static void queryUserEmail(int opCode, int errorCode, String errorMsg, String email, int isCheck, long unbanTime) {
        JSONObject info = new JSONObject();
        try {
            info.put("opCode", opCode);
            info.put("errorCode", errorCode);
            info.put("errorMsg", errorMsg);
            info.put("isCheck", isCheck);
            info.put("email", email);
            info.put("unbanTime", unbanTime);
            XinydUtils.logD("UnityCallBack queryUserEmail:" + info.toString());
            unitySendMesage(info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
