/*
 * Exposes static entry points that each take one String, usually a JSON object, and forward the
 * request to SDK modules for login, email binding, privacy, tracking and device info. Asynchronous
 * results come back through listener callbacks, which build a JSON message with a fixed opCode and
 * pass it to UnityCallBack.unitySendMesage: 1 for login, 27 for the camera image, 40, 41 and 42
 * for email query, bind and unbind, and 45 for privacy state. A few methods instead answer at once
 * by returning a String. Where the argument is parsed, a malformed JSON string is written with
 * SDKLog.writeExceptionLog and no request is made.
 */
package com.bravalio.platform.android;

import android.util.Log;

import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.google.utils.GooglePlayReview;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.privacy.PrivacyInfo;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.DataMode;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityInterface {

    /**
     * param must be JSON with "tpCode". A login reaches Unity as opCode 1: the session on success,
     * errorMsg on failure. Cancel and parse errors are only logged.
     */
    public static void tpLoginNew(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            // optString yields "" when "tpCode" is missing, so the login call still runs with an
            // empty code rather than failing the parse.
            String tpCode = paramsJsonObject.optString("tpCode");
            Xinyd.tpLoginNew(tpCode, new XinydInterface.onXinydLoginListener() {
                @Override
                public void onSuccessed(XinydUser user) {
                    String sessionID = user.getUserSession().getSID();
                    String loginToken = user.getUserSession().getToken();

                    Log.e("xydSDK", "sessionID is "+sessionID);

                    // The send sits outside the try, so if a put fails Unity still receives
                    // whatever keys were added before it.
                    JSONObject info = new JSONObject();

                    try {
                        info.put("opCode", 1);
                        info.put("sessionID", sessionID);
                        info.put("loginToken", loginToken);
                        info.put("platformID", Constant.platformID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    UnityCallBack.unitySendMesage(info.toString());
                }

                @Override
                public void onFailed(String errorMsg) {
                    Log.e("xydSDK", "onFailed");
                    JSONObject info = new JSONObject();
                    try {
                        info.put("opCode", 1);
                        info.put("errorMsg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityCallBack.unitySendMesage(info.toString());
                }

                @Override
                public void onCanceled() {
                    Log.e("xydSDK", "onCanceled");
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * content is not used; the call only triggers XinydNotification's registration.
     */
    public static void registerNotification(String content) {
        XinydNotification.registerNotification();
    }

    //打大数据点-埋点
    public static void logProtoEvent(String param) {
        BigDataTrack.logEvnets(param, DataMode.DATA_MODE_PROTOBUF);
    }

    public static void openUrlWithLoginStatus(String url) {
        XinydLogin.openUrlWithLoginStatus(url);
    }

    /**
     * params is ignored; the review flow runs against Constant.activity, which must be set before
     * this is called.
     */
    public static void launchGoogleReview(String params) {
        GooglePlayReview.launchGoogleReview(Constant.activity);
    }

    /**
     * Returns "1" or "0" as text rather than a boolean, the same convention as
     * isGooglePlayGamesOnPC; params is ignored.
     */
    public static String isEmulator(String params) {
        return ""+(Constant.isEmulator?1:0);
    }

    /**
     * Answers "1" when the package manager reports the feature
     * "com.google.android.play.feature.HPE_EXPERIENCE", else "0"; Constant.activity must be
     * non-null, since nothing here catches an exception.
     */
    public static String isGooglePlayGamesOnPC(String params) {
        return ""+(Constant.activity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")?1:0);
    }

    /**
     * Expects "player_id" and "email" keys, and missing keys become "". Every outcome is reported
     * with opCode 41, and the email echoed back is the requested one captured by the listener, not
     * one returned by the server.
     */
    public static void bindUserEmail(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            String playerId = paramsJsonObject.optString("player_id");
            String email = paramsJsonObject.optString("email");

            Xinyd.bindUserEmail(playerId, email, new XinydInterface.onBindEmailListener() {
                @Override
                public void onSuccessed(String msg) {
                    UnityCallBack.bindUserEmail(41, 0, msg, email, 0);
                }

                @Override
                public void onTriggerLimit(String msg, long unbanTime) {
                    // 801 marks the rate limit; only this path carries a non-zero unbanTime.
                    UnityCallBack.bindUserEmail(41, 801, msg, email, unbanTime);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Server code and message pass through unchanged, e.g. onFailed(7, "busy")
                    // sends errorCode 7 and errorMsg "busy".
                    UnityCallBack.bindUserEmail(41, code, msg, email, 0);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Reports with opCode 40. Only onBound carries an email and isCheck; the limit and failure
     * paths send an empty email and isCheck 0.
     */
    public static void queryUserEmail(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            String playerId = paramsJsonObject.optString("player_id");

            Xinyd.queryUserEmail(playerId, new XinydInterface.onQueryEmailListener() {
                @Override
                public void onBound(String email, int isCheck) {
                    UnityCallBack.queryUserEmail(40, 0 , "", email,isCheck, 0);
                }

                @Override
                public void onTriggerLimit(String msg, long unbanTime) {
                    // The limit path sends errorCode 801 with an empty errorMsg; the listener's
                    // msg is not forwarded, only unbanTime.
                    UnityCallBack.queryUserEmail(40, 801, "", "",0,unbanTime);
                }

                @Override
                public void onFailed(int code, String msg) {
                    UnityCallBack.queryUserEmail(40, code, msg, "",0, 0);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Reports with opCode 42 through UnityCallBack.unbindUserEmail; unlike bind and query, this
     * listener has no rate-limit path.
     */
    public static void unbindUserEmail(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            String playerId = paramsJsonObject.optString("player_id");

            Xinyd.unbindUserEmail(playerId, new XinydInterface.onUnbindEmailListener() {
                @Override
                public void onSuccessed(String msg) {
                    UnityCallBack.unbindUserEmail(42, 0, msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    UnityCallBack.unbindUserEmail(42, code, msg);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }


    //记录场景打点信息
    public static void markSceneLoadWithMaxTime(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            String sceneId = paramsJsonObject.optString("sceneId");
            // optInt returns 0 for a missing or non-numeric "maxTime", so {"sceneId":"main"} marks
            // scene "main" with maxTime 0.
            int maxTime = paramsJsonObject.optInt("maxTime");

            ApmAgent.markSceneLoad(sceneId, maxTime);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    //从相机获取图片到相册墙
    public static void getImageFromCameraToPhotoWall(String params) {
        // params is ignored and there is no try here. The result comes back as opCode 27: status 1
        // with width, height and path, or status 0 alone.
        Xinyd.getImageFromCameraToPhotoWall(new XinydInterface.onSelectChatImageListener() {
            @Override
            public void onSuccess(int width, int height, String path) {
                Log.d("xydSDK", "getImageFromCameraToPhotoWall success, width: "+width+", height: "+height+", imagePath: "+path);
                JSONObject info = new JSONObject();
                try{
                    info.put("opCode",27);
                    info.put("status",1);
                    info.put("width",width);
                    info.put("height",height);
                    info.put("path",path);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityCallBack.unitySendMesage(info.toString());
            }

            @Override
            public void onFailed() {
                Log.d("xydSDK", "getImageFromCameraToPhotoWall failed");
                JSONObject info = new JSONObject();
                try{
                    info.put("opCode",27);
                    info.put("status",0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityCallBack.unitySendMesage(info.toString());
            }
        });
    }

    public static void getPrivacyState(String params) {
        // All three outcomes use opCode 45. Status 1 with isPrivacyStrictLocation 1 adds the two
        // cookie states; status 1 with isPrivacyStrictLocation 0 sends no cookie fields; status 0
        // means the lookup failed.
        PrivacyPolicyDialog.getPrivacyState(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                Log.d("xydSDK", "getPrivacyState Success");
                JSONObject info = new JSONObject();
                try{
                    info.put("opCode",45);
                    info.put("status",1);
                    info.put("isPrivacyStrictLocation",1);
                    // Booleans become 1 or 0: performance on and marketing off sends
                    // performanceCookieState 1 and marketingCookieState 0.
                    info.put("performanceCookieState", privacyInfo.performance_cookie_button.button_status ? 1 : 0);
                    info.put("marketingCookieState", privacyInfo.marketing_cookie_button.button_status ? 1 : 0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // The string is built once, so the logged text and the text sent to Unity are
                // identical.
                String str = info.toString();
                XinydUtils.logD(str);
                UnityCallBack.unitySendMesage(str);
            }

            @Override
            public void onNotPrivacyLocation() {
                Log.d("xydSDK", "getPrivacyState Success");
                JSONObject info = new JSONObject();
                try{
                    info.put("opCode",45);
                    info.put("status",1);
                    info.put("isPrivacyStrictLocation",0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = info.toString();
                XinydUtils.logD(str);
                UnityCallBack.unitySendMesage(str);
            }

            @Override
            public void onFailed() {
                Log.d("xydSDK", "getPrivacyState failed");
                JSONObject info = new JSONObject();
                try{
                    info.put("opCode",45);
                    info.put("status",0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = info.toString();
                XinydUtils.logD(str);
                UnityCallBack.unitySendMesage(str);
            }
        });
    }

    public static void updatePrivacyState(String param) {
        try {
            JSONObject paramsJsonObject = new JSONObject(param);
            // Missing keys read as 0, so {"performanceCookieState":1} passes marketing state 0
            // along with performance state 1.
            int performanceCookieState = paramsJsonObject.optInt("performanceCookieState");
            int marketingCookieState = paramsJsonObject.optInt("marketingCookieState");

            PrivacyPolicyDialog.updatePrivacyState(performanceCookieState, marketingCookieState);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void showPrivacyDialogView(String params) {
        PrivacyPolicyDialog.showPrivacyDialogView();
    }

    /**
     * Converted with String.valueOf so the number returns as text, like the other query methods.
     */
    public static String getSystemTotalMemory(String params) {
        return String.valueOf(SystemInfoUtils.getSystemTotalMemory());
    }

    public static String getCpuType(String params) {
        return SystemInfoUtils.getCpuType();
    }

    /**
     * Always returns "testtest", whatever params holds.
     */
    public static String testReturn(String params) {
        return "testtest";
    }
}
