/*
 * Connects an APM component (XydApm) to the platform's own network and upload paths, then passes
 * scene, frame-rate, quality, ping and player settings straight through to its singleton.
 * initContext registers a NetworkInterface whose requests run on BigDataTrack's executor and whose
 * uploads go to BigDataTrack.uploadApmData. It also sets the flag that onPause checks. onPause is
 * the only pass-through method that checks that flag; the others call the singleton whether or not
 * initContext has run.
 */
package com.bravalio.platform.android.apm;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Map;

public class ApmAgent {
    
    /**
     * Set only by initContext and read only by onPause, so a pause is passed on only once setup
     * has happened.
     */
    private static boolean hasInit;
    
    public static void initContext(){
        hasInit = true;
        XydApm.setSDKVersion("2.240304.1");
        XydApm.getInstance().initContext(Constant.activity, new NetworkInterface() {
            @Override
            public void makeApiRequest(String url, Map<String, String> data, String eventSeq, NetworkResultListener networkResultListener) {
                // A null or empty url falls back to Constant.platformURL, so callers may pass no
                // URL for the default endpoint.
                final String realUrl = TextUtils.isEmpty(url) ? Constant.platformURL : url;
                // The blocking request runs on the shared BigDataTrack executor, so the listener
                // is called on that background thread, not on the caller's thread.
                BigDataTrack.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = XinydNetwork.makeRequest(realUrl, data, eventSeq);
                        // A null or empty response counts as a failure and is reported as "network
                        // error" with code -1; any non-empty body counts as success.
                        if(!TextUtils.isEmpty(result)){
                            networkResultListener.onSuccess(result);
                        }else{
                            networkResultListener.onFailed("network error", -1);
                        }
                        
                    }
                });
            }

            @Override
            public void upload(String content, int eventSeq) {
                BigDataTrack.uploadApmData(content, eventSeq);
            }
        });
    }
    
    /**
     * 埋点游戏场景加载 （目前设置默认销毁功能时间为60s，若是超过这个时间则被动销毁）
     * @param scene 如游戏界面则填：game
     */
    public static void markSceneLoad(String scene) {
        markSceneLoad(scene, 60);
    }

    /**
     * 埋点游戏场景加载 （设置被动销毁功能时间为自定义时间，若是超过这个时间则被动销毁）
     * @param scene 如游戏界面则填：game
     * @param destroyTime 销毁监听时间
     */
    public static void markSceneLoad(String scene, int destroyTime) {
        // Player, platform, device and topic are read from Constant again on every scene mark, so
        // changes made since the last mark are picked up before the scene is recorded.
        XydApm.getInstance().setGameInfo(Constant.currentPlayerID, Constant.platformID, Constant.deviceID, BigDataTrack.topic);
        XydApm.getInstance().markSceneLoad(scene, destroyTime);
    }
    
    public static void markSceneFin() {
        XydApm.getInstance().markSceneFin();
    }
    
    public static void setTargetFrameRate(int frameRate) {
        XydApm.getInstance().setTargetFrameRate(frameRate);
    }
    
    public static void setAPMPlayerInfo(String info) {
        XydApm.getInstance().setPlayerInfo(info);
    }
    
    public static void setQualityLAndResolution(int qualityLevel, int qualityResolution) {
        XydApm.getInstance().setQualityLAndResolution(qualityLevel, qualityResolution);
    }
    
    public static void setPingUrl(String pingUrl) {
        XydApm.getInstance().setPingUrl(pingUrl);
    }
    
    public static void onPause() {
        if(hasInit) {
            XydApm.getInstance().onPause();
        }
    }
}
