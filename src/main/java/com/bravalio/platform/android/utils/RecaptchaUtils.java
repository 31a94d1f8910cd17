/*
 * Wraps the Google reCAPTCHA Android client in three steps. init builds a tasks client from a site
 * key, startGoogleRecaptcha executes an action to obtain a token, and sendTokenToPlatform posts
 * that token to the platform server, which answers with a score and reasons. All state is static
 * and shared: the client, the initSuccess flag, the activity captured by init, and a cached score
 * and reasons for the init action. init completes asynchronously, and until it succeeds every
 * request reports onFailed to its listener.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecaptchaUtils {

    /**
     * Assigned only in init's success callback.
     */
    private static RecaptchaTasksClient recaptchaTasksClient;
    public static boolean initSuccess=false;
    private static Activity activity;

    /**
     * -1 means no score is cached yet; getInitScore treats it as the cue to make a request.
     */
    private static double initScore=-1;
    /**
     * The init action name is used both by the optional request made right after init and by
     * getInitScore.
     */
    private static String INIT_ACTION="";
    private static JSONArray initReasons;

    /**
     * init stops with only a log line when the site key is empty, the reCAPTCHA class is absent,
     * or the API level is below 23. In each of these cases initSuccess stays false.
     */
    public static void init(String siteKey,final boolean enableInitRecaptcha,String expectedAction){
        activity = Constant.activity;
        XinydUtils.logD("init with siteKey, enableInitRecaptcha: "+ enableInitRecaptcha +", expectedAction: "+expectedAction);
        if (TextUtils.isEmpty(siteKey)){
            XinydUtils.logD("siteKey is empty, stop init. ");
            return;
        }
        try {
            // This probe lets the SDK run when the reCAPTCHA library is not packaged. Without it,
            // touching Recaptcha would throw NoClassDefFoundError.
            Class.forName("com.google.android.recaptcha.Recaptcha");
        } catch (ClassNotFoundException e) {
            XinydUtils.logD("class Recaptcha not found, stop init.");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            XinydUtils.logD("Build.VERSION.SDK_INT < 23, stop init.");
            return;
        }
        // Stored before the asynchronous call so that the success callback and later getInitScore
        // calls both see it.
        INIT_ACTION = expectedAction;
        Recaptcha.getTasksClient(activity.getApplication(), siteKey)
                .addOnSuccessListener(activity, new OnSuccessListener<RecaptchaTasksClient>() {
                    @Override
                    public void onSuccess(RecaptchaTasksClient recaptchaTasksClient) {
                        initSuccess = true;
                        RecaptchaUtils.recaptchaTasksClient = recaptchaTasksClient;
                        XinydUtils.logD("Recaptcha init Success");
                        // When enabled, this prefetches the init-action score so that getInitScore
                        // can answer from the cache. A failure here is ignored, which leaves
                        // initScore at -1.
                        if (enableInitRecaptcha){
                            startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                                @Override
                                public void onSuccess(double score, JSONArray reasons) {
                                    initScore = score;
                                    initReasons = reasons;
                                }

                                @Override
                                public void onFailed(String errorMsg) {

                                }
                            });
                        }

                    }
                }).addOnFailureListener(activity,new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An init failure is only written to the file log; initSuccess stays false.
                SDKLog.writeTOFileLog("Recaptcha init failed. "+ XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
            }
        });
    }

    /**
     * Has three outcomes. If init has not succeeded, onFailed is called at once. If no score is
     * cached, the init action is run and its result is cached and forwarded. Otherwise the cached
     * values are returned. Concurrent calls made before the cache fills each start their own
     * request.
     */
    public static void getInitScore(final XinydInterface.onRecaptchaListener listener){
        if (!initSuccess){
            listener.onFailed("init failed.");
            return;
        }
        if (initScore==-1){
            XinydUtils.logD("initScore is -1, start request init score");
            startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                @Override
                public void onSuccess(double score, JSONArray reasons) {
                    initScore = score;
                    initReasons = reasons;
                    listener.onSuccess(initScore, initReasons);
                }

                @Override
                public void onFailed(String errorMsg) {
                    listener.onFailed(errorMsg);
                }
            });
        }else{
            // The cached score is delivered synchronously, on the caller's thread.
            listener.onSuccess(initScore,initReasons);
        }
    }


    /**
     * Failures before execution call the listener synchronously. On success the flow continues in
     * sendTokenToPlatform on a new thread, so onSuccess and later failures arrive off the calling
     * thread.
     */
    public static void startGoogleRecaptcha(final String action, final XinydInterface.onRecaptchaListener listener){
        XinydUtils.logD("recaptchaTest action: "+action);
        if (initSuccess && recaptchaTasksClient!=null){
            recaptchaTasksClient.executeTask(RecaptchaAction.custom(action))
                    .addOnSuccessListener(activity, new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            XinydUtils.logD("recaptchaTest Success token: "+token);
                            sendTokenToPlatform(token,action,listener);
                        }
                    }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    SDKLog.writeTOFileLog("recaptchaTest executeTask failed. action: "+action+ XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                    listener.onFailed("executeTask failed");
                }
            });
        }else{
            XinydUtils.logD("recaptchaTest init failed");
            listener.onFailed("recaptchaTest init failed");
        }

    }


    /**
     * The network call runs on a new thread, and the listener is invoked on that worker thread.
     */
    public static void sendTokenToPlatform(final String token, final String action, final XinydInterface.onRecaptchaListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,String> map=new HashMap<String,String>();
                    map.put("token",token);
                    map.put("expected_action",action);
                    map.put("os_type","android");
                    map.put("game_id", String.valueOf(Constant.gameID));
                    String result = XinydNetwork.makeRequest(Constant.platformURL,map, "recaptcha");
                    JSONObject jsonObject = new JSONObject(result);
                    // A response without error_code counts as -1, so only an explicit 0 is treated
                    // as success.
                    int errorCode = jsonObject.optInt("error_code",-1);
                    if (errorCode==0){
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        // optDouble yields NaN when score is absent, and that NaN is passed on;
                        // reasons may be null. If "data" is missing, dataJsonObject is null and
                        // the resulting exception ends in the catch below.
                        Double score = dataJsonObject.optDouble("score");
                        JSONArray reasons = dataJsonObject.optJSONArray("reasons");
                        XinydUtils.logD("sendTokenToPlatform success, result: "+result);
                        listener.onSuccess(score,reasons);
                    }else{
                        String errorMsg = jsonObject.optString("error_msg");
                        SDKLog.writeTOFileLog("sendTokenToPlatform failed, error_message: " + errorMsg +
                                ",errorCode: "+errorCode, "SDK_OTHER_LOG");
                        listener.onFailed(errorMsg);
                    }
                } catch (Exception e) {
                    // Any network, parse or missing-field exception becomes onFailed with a fixed
                    // message.
                    SDKLog.writeTOFileLog("sendTokenToPlatform exception: "+ XinydNetwork.getExceptionAllInfo(e), "SDK_OTHER_LOG");
                    listener.onFailed("sendTokenToPlatform exception");
                    return;
                }
            }
        }).start();
    }

}
