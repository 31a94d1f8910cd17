package com.bravalio.platform.android.apm;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * APM engine: times a scene load from markSceneLoad to markSceneFin and uploads one record per
 * scene through the NetworkInterface, with the round trip to the ping URL when one is set.
 */
public class XydApm {
    private static String sdkVersion = "";
    private static final XydApm instance = new XydApm();
    private NetworkInterface network;
    private String playerId, platformId, deviceId, playerInfo = "", pingUrl = "";
    private int frameRate, quality, resolution, eventSeq, maxTimeSec;
    private String sceneId;  // the open scene, null when none
    private long sceneStart;

    public static XydApm getInstance() {
        return instance;
    }

    public static void setSDKVersion(String version) {
        sdkVersion = version;
    }

    public void initContext(Activity activity, NetworkInterface networkInterface) {
        network = networkInterface;
    }

    /** The topic is chosen by the upload path (BigDataTrack), so it is not kept here. */
    public synchronized void setGameInfo(String playerId, String platformId, String deviceId, String topic) {
        this.playerId = playerId;
        this.platformId = platformId;
        this.deviceId = deviceId;
    }

    /** Starts timing sceneId; a scene still open is dropped. A mark not finished within maxTimeSec is destroyed. */
    public synchronized void markSceneLoad(String sceneId, int maxTimeSec) {
        this.sceneId = sceneId;
        this.maxTimeSec = maxTimeSec;
        sceneStart = SystemClock.elapsedRealtime();
    }

    /** Ends the open scene and uploads its record; without an open scene, or past its time, nothing is uploaded. */
    public synchronized void markSceneFin() {
        if (sceneId == null || network == null) {
            return;
        }
        long loadMs = SystemClock.elapsedRealtime() - sceneStart;
        if (loadMs > maxTimeSec * 1000L) {
            sceneId = null;
            return;
        }
        final Map<String, Object> record = new HashMap<>();
        record.put("scene_id", sceneId);
        record.put("load_ms", loadMs);
        record.put("player_id", playerId);
        record.put("platform_id", platformId);
        record.put("device_id", deviceId);
        record.put("frame_rate", frameRate);
        record.put("quality", quality);
        record.put("resolution", resolution);
        record.put("player_info", playerInfo);
        record.put("sdk_version", sdkVersion);
        final int seq = ++eventSeq;
        sceneId = null;
        if (TextUtils.isEmpty(pingUrl)) {
            upload(record, seq);
            return;
        }
        final long pingStart = SystemClock.elapsedRealtime();
        network.makeApiRequest(pingUrl, new HashMap<>(), "ping", new NetworkResultListener() {
            @Override
            public void onSuccess(String result) {
                record.put("ping_ms", SystemClock.elapsedRealtime() - pingStart);
                upload(record, seq);
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                record.put("ping_ms", -1);
                upload(record, seq);
            }
        });
    }

    private void upload(Map<String, Object> record, int seq) {
        network.upload(new JSONObject(record).toString(), seq);
    }
    public synchronized void setTargetFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public synchronized void setPlayerInfo(String info) {
        playerInfo = info;
    }

    public synchronized void setQualityLAndResolution(int quality, int resolution) {
        this.quality = quality;
        this.resolution = resolution;
    }

    /** Each record then waits for one request to url and carries its time, -1 on failure. */
    public synchronized void setPingUrl(String url) {
        pingUrl = url;
    }

    /** A load that spans the background is no real load time, so the open scene is dropped. */
    public synchronized void onPause() {
        sceneId = null;
    }
}
