/*
 * Collects analytics events from the game and the SDK, batches them, encodes each batch and posts
 * it to a "send_pub_msg" endpoint. Events go into three in-memory buffers guarded by dataLock:
 * game events, protobuf event pairs and pre-encoded SDK order events. A buffer is flushed when it
 * reaches batchEventNum, on a repeating Timer every batchTimeInterval seconds, or at once while
 * the app is paused. Every send runs on a six-thread pool, and the DataSource of each send decides
 * what happens next: a failed normal send goes to an in-memory cache that is retried after the
 * next success, and pause-time sends are written to a database first. Database rows are resent
 * after login, and each request id comes from sequence counters persisted in shared preferences.
 */
package com.bravalio.platform.android.track;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so every caller shares one set of buffers, counters, timer and failure
 * cache.
 */
public class BigDataTrack {
    /**
     * The two topic modes; getTopic sends TOPIC_ERROR data to errorTopic and everything else to
     * topic.
     */
    private static final int TOPIC_NORMAL = 1;
    private static final int TOPIC_ERROR = 2;
    /**
     * Modes for getReqId, each of which selects its own pair of counters for the request id.
     */
    private static final int GAME = 1;
    private static final int GAME_PROTOBUF = 2;
    private static final int DEVICE_TRACK = 3;
    private static final int APM = 4;
    private static final int ORDER_TRACK = 5;
    /**
     * Shared-preference keys under which each counter is persisted after every increment.
     */
    private static final String GAME_EVENT_SEQ = "GAME_EVENT_SEQ";
    private static final String GAME_BACKEND_SEQ = "GAME_BACKEND_SEQ";
    private static final String PROTOBUF_GAME_EVENT_SEQ = "PROTOBUF_GAME_EVENT_SEQ";
    private static final String PROTOBUF_GAME_BACKEND_SEQ = "PROTOBUF_GAME_BACKEND_SEQ";
    private static final String DEVICE_TRACK_EVENT_SEQ = "DEVICE_TRACK_EVENT_SEQ";
    private static final String ORDER_TRACK_EVENT_SEQ = "ORDER_TRACK_EVENT_SEQ";
    private static final String EXPERIMENT_EVENT_SEQ = "EXPERIMENT_EVENT_SEQ";
    /**
     * Seconds since the epoch; the stored value 0 means no install time has been saved yet.
     */
    private static long firstInstallTime;
    private static long currentStartTime;
    /**
     * Loaded from preferences by initReqId, so that counting carries on across launches.
     */
    private static int gameBackendSeq = 0;
    private static int gameEventSeq = 0;
    private static int protobufGameBackendSeq = 0;
    private static int protobufGameEventSeq = 0;
    private static int deviceTrackEventSeq = 0;
    private static int orderTrackEventSeq = 0;
    private static int experimentEventSeq = 0;
    /**
     * Normal and error topic names, filled by init from the server config and read by the sending
     * threads.
     */
    public static volatile String topic = "";
    private static volatile String errorTopic = "";
    /**
     * Seconds between timer flushes, and the buffer length that forces an early flush.
     */
    private static int batchTimeInterval = 10;
    private static int batchEventNum = 20;
    /**
     * Local clock minus server clock in milliseconds; 0 until init gets a server time.
     */
    private static long calibrateTime = 0;
    /**
     * Guards the three event buffers and the swap that replaces each with an empty array when it
     * is flushed.
     */
    private static final Object dataLock = new Object();
    /**
     * Set by trackOnPause and cleared by trackOnResume; while it is set, logEvnets flushes its
     * buffers on every call.
     */
    private static volatile boolean isOnPause;
    private static Timer timer;
    /**
     * Keeps a second sendFailedData pass from starting while one is already queuing retries.
     */
    private static volatile boolean isSendFailedData = false;
    /**
     * Pending batches; every flush builds a message from one of these and replaces it with a new
     * empty array.
     */
    private static JSONArray protobufEventList = new JSONArray();
    private static JSONArray eventArray = new JSONArray();
    private static JSONArray sdkEventArray = new JSONArray();
    /**
     * Sends that failed with DataSource.NORMAL, waiting for retry; it is locked on itself by every
     * method that changes it.
     */
    private static final LinkedList<PubSubData> failedData = new LinkedList<>();
    /**
     * Cached entries whose retry is in flight, so a second pass does not post them again;
     * membership uses PubSubData's equals and hashCode.
     */
    private static final HashSet<PubSubData> retryingData = new HashSet<>();

    /**
     * Maps each data mode to the event_type number put into a game batch.
     */
    private static final HashMap<DataMode, Integer> eventTypeMap = new HashMap<DataMode, Integer>(){{
        put(DataMode.DATA_MODE_ARRAY, 1);
        put(DataMode.DATA_MODE_JSON, 6);
        put(DataMode.DATA_MODE_PROTOBUF, 7);
    }};

    /**
     * Runs every network send, so listener callbacks run on these pool threads and not on the
     * caller's thread.
     */
    public static final ExecutorService executorService = Executors.newFixedThreadPool(6);

    /**
     * Tells postDataToPlatform where the data came from, which decides how it is cached, saved to
     * the database or deleted after the send.
     */
    enum DataSource{
        NORMAL,
        ON_PAUSE,
        FAILED_CACHE,
        DATEBASE
    }
    /**
     * Must run before any event is logged; otherwise the counters begin at 0, and the first
     * increment saves that low value over the stored one.
     */
    public static void initReqId(Activity activity){
        try {
            XinydSharedPreferencesUtils.init(activity);
            firstInstallTime = XinydSharedPreferencesUtils.getLongValue("first_install_time");
            // On first launch, records the install time once; later launches reuse the stored
            // seconds.
            if(firstInstallTime == 0){
                firstInstallTime = System.currentTimeMillis()/1000;
                XinydSharedPreferencesUtils.saveLongValue("first_install_time", firstInstallTime);
            }
            // The install and start times in seconds become part of every event id made by
            // generateEventId.
            currentStartTime = System.currentTimeMillis()/1000;
            gameEventSeq = XinydSharedPreferencesUtils.getIntValue(GAME_EVENT_SEQ);
            gameBackendSeq = XinydSharedPreferencesUtils.getIntValue(GAME_BACKEND_SEQ);
            protobufGameEventSeq = XinydSharedPreferencesUtils.getIntValue(PROTOBUF_GAME_EVENT_SEQ);
            protobufGameBackendSeq = XinydSharedPreferencesUtils.getIntValue(PROTOBUF_GAME_BACKEND_SEQ);
            deviceTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(DEVICE_TRACK_EVENT_SEQ);
            orderTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(ORDER_TRACK_EVENT_SEQ);
            experimentEventSeq=XinydSharedPreferencesUtils.getIntValue(EXPERIMENT_EVENT_SEQ);
            XinydUtils.logD("initReqId protobufGameEventSeq: " + protobufGameEventSeq);
            XinydUtils.logD("initReqId protobufGameBackendSeq: " + protobufGameBackendSeq);
            XinydUtils.logD("initReqId deviceTrackEventSeq: " + deviceTrackEventSeq);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }
    /**
     * Applies the server's batching and topic settings; any exception, such as bad JSON, keeps the
     * earlier values and is logged to a file.
     */
    public static void init(JSONObject data){
        try {
            PubSubInfo pubSubInfo = PubSubInfo.parseJson(data);
            topic = pubSubInfo.getTopic();
            errorTopic = pubSubInfo.getErrorTopic();
            batchTimeInterval = pubSubInfo.getBatchTimeInterval();
            batchEventNum = pubSubInfo.getBatchEventNum();
            long serverTime = pubSubInfo.getServerTime();
            // -1 means no server time. For example, a local time of 1000500 ms and a server time
            // of 1000000 give calibrateTime 500, which calibrateLocalTime subtracts from later
            // readings.
            if(serverTime != -1){
                calibrateTime = System.currentTimeMillis() - serverTime;
                Constant.calibrateTime = calibrateTime;
            }
        }catch (Exception e){
            SDKLog.writeTOFileLog("pubsub init data error, json: " + data, "SDK_NETWORK_LOG");
        }
    }

    /**
     * Passes playerID to the tracking call even when it is empty, though only a non-empty id is
     * stored; then it starts the flush timer.
     */
    public static void initBigDataTrack(String playerID){
        if(!TextUtils.isEmpty(playerID)){
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(playerID);
        }
        XinydAFTracking.setAFCustomerUserID(playerID);
        setTimerTask();
    }

    /**
     * Starts or restarts the periodic flush; setTimerTask cancels any earlier timer first.
     */
    public static void trackStart(){
        setTimerTask();
    }

    public static void setPlayerId(String playerID) {
        if(!TextUtils.isEmpty(playerID)){
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(playerID);
            XinydAFTracking.setAFCustomerUserID(playerID);
        }
    }

    public static void logGameLoginEvent(String info, int stageID,String app_v){
        logGameLoginEvent(info, stageID, app_v, DataSource.NORMAL);
    }
    /**
     * Synchronized so that the counter increment and the reqId built from it stay paired. For
     * example, a counter at 6 becomes 7 and the reqId is "7-7".
     */
    public static synchronized void logGameLoginEvent(String info, int stageID,String app_v,DataSource dataSource){
        XinydUtils.logD("logGameLoginEvent info: " + info+", stageId: "+stageID);
        try {
            // An empty version falls back to the app version held in Constant.
            if(TextUtils.isEmpty(app_v)){
                app_v = Constant.appVersion;
            }
            increaseDeviceTrackEventSeq();
            String reqId = getReqId(DEVICE_TRACK);
            JSONObject data = new JSONObject();
            data.put("event_type", 8);
            data.put("system_info", info);
            data.put("stage_id", stageID);
            data.put("app_v",app_v);
            data.put("timestamp_mills", calibrateLocalTime());
            data.put("device_id", Constant.deviceID);
            data.put("platform_id", Constant.platformID);
            data.put("os_type", "android");
            data.put("req_id", reqId);
            data.put("sdk_version", "2.240304.1");
            String message = packageMessage(data.toString(), reqId);
            // The data id includes the current milliseconds and the reqId, so each device event
            // gets a distinct database key.
            String dataId = "device_tracking_"+System.currentTimeMillis()+"_"+reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
            postDataToPlatform(pubSubData,dataSource);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * On pause, the order is: set the pause flag, flush every buffer as ON_PAUSE (each one is
     * saved to the database before its send), move the failed cache into the database, then stop
     * the timer.
     */
    public static void trackOnPause(){
        isOnPause = true;
        // On a first install, records a background event with stage 999, sent like the other pause
        // data.
        if(Constant.isFirstInstall){
            logGameLoginEvent("enter background", 999,"",DataSource.ON_PAUSE);
        }
        sendData(DataSource.ON_PAUSE);
        saveFailedDataToLocal();
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Moves every cached failure into the database and empties the cache, so that
     * trackOnAfterLogin can resend them on a later run.
     */
    private static void saveFailedDataToLocal(){
        LinkedList<PubSubData> dataList = failedData;
        XinydUtils.logD("saveFailedDataToLocal,failedData.size: "+dataList.size());
        try {
            if(!dataList.isEmpty()){
                synchronized (dataList) {
                    for (int i = 0; i < dataList.size(); i++) {
                        savePubSubDataToDatabase(dataList.get(i));
                    }
                    dataList.clear();
                    XinydUtils.logD("saveFailedDataToLocal Complete");
                }
            }
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    private static void savePubSubDataToDatabase(PubSubData pubSubData){
        PubSubDataDBManager.insertPubSubData(Constant.activity,pubSubData);
    }

    /**
     * A null id is ignored so that the database manager is never asked to delete it.
     */
    private static void deletePubSubDataFromLocal(String dataid){
        if(dataid == null){
            return;
        }
        PubSubDataDBManager.deletePubSubData(Constant.activity,dataid);
    }

    /**
     * Runs only when the network is up; it reads every stored row on a new thread and resends each
     * one as DATEBASE, so a success deletes that row and a failure leaves it stored.
     */
    public static void trackOnAfterLogin(){
        if(XinydNetwork.isNetConnection(Constant.activity)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        LinkedList<PubSubData> list = PubSubDataDBManager.getAllData(Constant.activity);
                        XinydUtils.logD("trackOnAfterLogin list size: "+list.size());
                        for(int i =0;i < list.size();i++){
                            PubSubData data = list.get(i);
                            postDataToPlatform(data, DataSource.DATEBASE);
                            // Sends are queued on the pool without waiting, so the loop pauses 200
                            // ms at i = 0, 5, 10 and so on, and after any row once the failed
                            // cache holds 20 or more entries.
                            if(i%5==0 || failedData.size()>=20){
                                XinydUtils.logD("trackOnAfterLogin sleep,i:"+i+", failedData size: "+failedData.size());
                                Thread.sleep(200);
                            }
                        }
                    }catch (Exception e){
                        SDKLog.writeExceptionLog(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Clears the pause flag so that logEvnets goes back to threshold flushing, and restarts the
     * timer that trackOnPause cancelled.
     */
    public static void trackOnResume(){
        isOnPause = false;
        setTimerTask();
    }

    /**
     * Sends a caller-built payload right away without buffering; because reqId is empty, its event
     * id is a random UUID.
     */
    public static void sendDataToPubSub(String info){
        XinydUtils.logD("====sendDataToPubSub start, content===="+info+", playerID: "+ Constant.currentPlayerID);
        if(TextUtils.isEmpty(info)){
            return;
        }
        String message = packageMessage(info, "");
        String dataId = UUID.randomUUID().toString();
        PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
        postDataToPlatform(pubSubData, DataSource.NORMAL);
    }

    /**
     * Game id 107 takes JSON mode and every other id takes array mode; sendGameDataToPubSub
     * applies the same check to pick event_type, so the two must stay in step.
     */
    public static void logEvnets(String data){
        if (Constant.gameID == 107){
            logEvnets(data, DataMode.DATA_MODE_JSON);
        }else {
            logEvnets(data, DataMode.DATA_MODE_ARRAY);
        }
    }

    /**
     * Empty input or any parse error is reported to the error topic through logError and never
     * reaches the buffers.
     */
    public static void logEvnets(String data, DataMode mode){
        try {
            XinydUtils.logD("====logEvnets start, events====: "+data);
            if(TextUtils.isEmpty(data)){
                logError(data, "events is empty.");
                return;
            }
            synchronized (dataLock) {
                switch (mode) {
                    case DATA_MODE_ARRAY:
                        // Array mode needs an array of arrays, and each inner array becomes one
                        // event. For example, "[[1,2],[3]]" appends two entries and raises
                        // gameEventSeq by 2.
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray detailEvent = array.getJSONArray(i);
                            eventArray.put(detailEvent);
                        }
                        increaseGameEventSeq(array.length());
                        break;
                    case DATA_MODE_JSON:
                        // JSON mode appends the whole string as a single buffer entry but raises
                        // the counter by the number of elements the string parses to.
                        increaseGameEventSeq(new JSONArray(data).length());
                        eventArray.put(data);
                        break;
                    case DATA_MODE_PROTOBUF:
                        // Each protobuf event is stored as a pair of the raw string and the
                        // calibrated time at logging.
                        long timeStamp = calibrateLocalTime();
                        JSONArray eventItem = new JSONArray();
                        eventItem.put(data);
                        eventItem.put(timeStamp);
                        protobufEventList.put(eventItem);
                        increaseProtobufGameEventSeq();
                }

                if (isOnPause) {//退后台上传数据
                    XinydUtils.logD("protobufEventList onPause, start send.");
                    sendProtoDataToPubSub(DataSource.ON_PAUSE);
                    sendGameDataToPubSub(DataSource.ON_PAUSE);
                } else {
                    // While the app runs, protobuf events go out only once batchEventNum of them
                    // are waiting; otherwise they wait for the timer.
                    if (protobufEventList.length() >= batchEventNum) {//正常上传数据
                        sendProtoDataToPubSub(DataSource.NORMAL);
                        XinydUtils.logD("protobufEventList.length() >= batchEventNum, start send");
                    }
                }

                // Runs after the pause branch; there the game buffer was just emptied, so this
                // only sends when the buffer reached the threshold while the app runs.
                if (eventArray.length() >= batchEventNum) {
                    XinydUtils.logD("eventArray.length() >= batchEventNum, start send");
                    sendGameDataToPubSub(DataSource.NORMAL);
                }
            }
        }catch (Exception e){
            XinydUtils.logD("logError: "+e.getLocalizedMessage());
            logError(data, XinydNetwork.getExceptionAllInfo(e));
        }
    }

    /**
     * Posted with TOPIC_ERROR, so it goes to errorTopic, and errorInfo travels in the request's
     * error_info field.
     */
    private static void logError(String data, String errorInfo){
        try {
            String dataStr = packageErrorData(data);
            String message = packageMessage(dataStr, "");
            String dataId = UUID.randomUUID().toString();
            PubSubData pubSubData = new PubSubData(dataId, message, errorInfo, TOPIC_ERROR);
            postDataToPlatform(pubSubData,DataSource.NORMAL);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Flushes the game buffer, then protobuf, then SDK; an empty buffer returns without sending.
     */
    private static void sendData(DataSource dataSource){
        sendGameDataToPubSub(dataSource);
        sendProtoDataToPubSub(dataSource);
        sendSdkDataToPubSub(dataSource);
    }

    /**
     * The SDK buffer already holds encoded message objects from putSdkEventArray, so they are
     * wrapped in a messages object without going through packageMessage.
     */
    private static void sendSdkDataToPubSub(DataSource dataSource){
        try{
            if(sdkEventArray.length()==0){
                return;
            }
            String message;
            synchronized (dataLock) {
                JSONObject data = new JSONObject();
                data.put("messages", sdkEventArray);
                message = data.toString();
                // Swapping in a new array under the lock means that events added after this point
                // go into the next batch.
                sdkEventArray = new JSONArray();
            }
            String dataId = UUID.randomUUID().toString();
            PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
            postDataToPlatform(pubSubData, dataSource);
        }catch (Exception e){
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * The backend counter goes up once per batch, so the reqId pairs the batch number with the
     * running event count. For example, batch 3 after 45 events gives "3-45".
     */
    private static void sendGameDataToPubSub(DataSource dataSource) {
        if(eventArray.length()==0){
            return;
        }
        XinydUtils.logD("====sendGameDataToPubSub start====");
        try{
            String reqId = "";
            String message = null;
            synchronized (dataLock) {
                JSONObject data = new JSONObject();
                increaseGameBackendSeq();
                reqId = getReqId(GAME);
                if (Constant.gameID == 107){
                    data.put("event_type", eventTypeMap.get(DataMode.DATA_MODE_JSON));
                }else {
                    data.put("event_type", eventTypeMap.get(DataMode.DATA_MODE_ARRAY));
                }
                data.put("events", eventArray);
                data.put("req_id", reqId);
                data.put("device_id", Constant.deviceID);
                data.put("platform_id", Constant.platformID);
                data.put("player_id", Constant.currentPlayerID);
                message = packageMessage(data.toString(), reqId);
                eventArray = new JSONArray();
            }
            // No separator between the milliseconds and the reqId, for example "game_" + ms +
            // "3-45".
            String dataId = "game_"+System.currentTimeMillis()+reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
            postDataToPlatform(pubSubData, dataSource);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The same as the game flush, but it uses the protobuf counters, event_type 7 and the
     * event_list key.
     */
    private static void sendProtoDataToPubSub(DataSource dataSource) {
        if(protobufEventList.length()==0){
            return;
        }
        XinydUtils.logD("====sendProtoDataToPubSub start====");
        try {
            String reqId = "";
            String message = null;
            synchronized (dataLock) {
                JSONObject data = new JSONObject();
                increaseProtobufGameBackendSeq();
                reqId = getReqId(GAME_PROTOBUF);
                data.put("event_type", eventTypeMap.get(DataMode.DATA_MODE_PROTOBUF));
                data.put("event_list", protobufEventList);
                data.put("req_id", reqId);
                data.put("device_id", Constant.deviceID);
                data.put("platform_id", Constant.platformID);
                data.put("player_id", Constant.currentPlayerID);
                message = packageMessage(data.toString(), reqId);
                protobufEventList = new JSONArray();
            }
            String dataId = "protobuf_"+ System.currentTimeMillis()+reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
            postDataToPlatform(pubSubData, dataSource);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The caller supplies the sequence number. For a sequence of 4, the reqId "4_4" becomes
     * "...-4-4" in the event id, and the data id ends in "_4_4".
     */
    public static void uploadApmData(String eventData,int apmEventSeq){
        String message = packageMessage(eventData, apmEventSeq+"_"+apmEventSeq);
        String dataId = "apm_"+ System.currentTimeMillis()+"_"+apmEventSeq+"_"+apmEventSeq;
        PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
        postDataToPlatform(pubSubData, DataSource.NORMAL);
    }

    /**
     * Uses up one game backend number per error report. An empty data string adds an error field
     * instead of event_list, and a JSON error returns "".
     */
    private static String packageErrorData(String data){
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("source", topic);
            if(TextUtils.isEmpty(data)){
                dataObj.put("error", "empty event_list");
            }
            dataObj.put("event_id", UUID.randomUUID().toString());
            dataObj.put("timestamp", calibrateLocalTime());
            JSONObject data2 = new JSONObject();
            increaseGameBackendSeq();
            String reqId = getReqId(GAME);
            data2.put("device_id", Constant.deviceID);
            data2.put("platform_id", Constant.platformID);
            data2.put("req_id", reqId);
            // Needs Constant.currentUser to be set; a null user throws here, and the exception is
            // not a JSONException, so it reaches logError's catch.
            data2.put("uid", Constant.currentUser.getUserID());
            if(!TextUtils.isEmpty(data)){
                data2.put("event_list", data);
            }
            dataObj.put("data", data2);
            return dataObj.toString();
        }catch (JSONException e){
            SDKLog.writeExceptionLog(e);
        }
        return "";
    }

    /**
     * Base64-encodes the text (platform default charset, no line breaks) and wraps it as
     * {"messages":[{"data":...,"attributes":{"eventid":...}}]}; empty input or an exception gives
     * "".
     */
    private static String packageMessage(String dataStr, String reqId){
        if(TextUtils.isEmpty(dataStr)){
            return "";
        }
        String messages = "";
        try {
            JSONObject message = new JSONObject();
            JSONArray messageArray = new JSONArray();
            JSONObject messageObj = new JSONObject();
            XinydUtils.logD("dataStr: "+dataStr);
            byte[] encodedBytes = Base64.encode(dataStr.getBytes(), Base64.NO_WRAP);
            messageObj.put("data", new String(encodedBytes));
            JSONObject attributes = new JSONObject();
            String eventid = generateEventId(reqId);
            attributes.put("eventid", eventid);
            messageObj.put("attributes", attributes);
            messageArray.put(messageObj);
            message.put("messages", messageArray);
            XinydUtils.logD("eventid: "+eventid);
            messages = message.toString();
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
        return messages;
    }

    /**
     * Once 50 or more failures are cached, new NORMAL and ON_PAUSE data goes straight to the
     * database without a send; FAILED_CACHE and DATEBASE sends skip this check.
     */
    private static void postDataToPlatform(final PubSubData pubSubData, DataSource dataSource){
        if((dataSource == DataSource.NORMAL || dataSource == DataSource.ON_PAUSE) && failedData.size()>=50){
            XinydUtils.logD("the size of failed data list is bigger than 50, save data to local: "+pubSubData.getDataId());
            savePubSubDataToDatabase(pubSubData);
            return;
        }
        sendPubMsg(pubSubData, new XinydInterface.OnPostDataListener() {
            @Override
            public void onBeforeSend() {
                // Pause data is written to the database before the request, so it is kept even if
                // the app stops before the send ends.
                if(dataSource == DataSource.ON_PAUSE){
                    long startTime = System.currentTimeMillis();
                    XinydUtils.logD("postDataToPlatform on Pause, save data to local");
                    savePubSubDataToDatabase(pubSubData);
                    XinydUtils.logD("postDataToPlatform on Pause, save data to local end, time : "
                            +(System.currentTimeMillis()-startTime));
                }
            }

            @Override
            public void onSuccess() {
                // Only ON_PAUSE and DATEBASE data has a database row to delete. A NORMAL success
                // instead starts a retry of the in-memory failed cache.
                // A retry that gets through leaves the cache.
                if(dataSource == DataSource.ON_PAUSE || dataSource == DataSource.DATEBASE){
                    XinydUtils.logD("postDataToPlatform success delete local data");
                    deletePubSubDataFromLocal(pubSubData.getDataId());
                }else if(dataSource == DataSource.NORMAL){
                    sendFailedData();
                }else if(dataSource == DataSource.FAILED_CACHE){
                    synchronized (failedData) {
                        failedData.remove(pubSubData);
                        retryingData.remove(pubSubData);
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failed pause send changes nothing, so its row stays in the database for
                // trackOnAfterLogin; a DATEBASE failure also falls through with its row kept.
                if(dataSource == DataSource.ON_PAUSE){

                }else if(dataSource == DataSource.NORMAL){
                    // a failed retry is still in the cache
                    saveFailedDataToCache(pubSubData);
                }else if(dataSource == DataSource.FAILED_CACHE){
                    synchronized (failedData) {
                        retryingData.remove(pubSubData);
                    }
                }
            }
        });
    }

    /**
     * Any exception in building or making the request is only logged, and neither onSuccess nor
     * onFailed is called.
     */
    private static void sendPubMsg(final PubSubData pubSubData, XinydInterface.OnPostDataListener onPostDataListener){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onPostDataListener != null) {
                        onPostDataListener.onBeforeSend();
                    }
                    String topic1 = getTopic(pubSubData.getMode());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("topic", topic1);
                    // type carries the data's mode number (normal or error), as a string.
                    params.put("type", String.valueOf(pubSubData.getMode()));
                    params.put("msg", pubSubData.getData());
                    params.put("error_info", pubSubData.getErrorMsg());
                    CommonResult result = XinydNetwork.makeApiRequestCurrThreadOrigUrl(params, "send_pub_msg");
                    XinydUtils.logD("sendDataToPlatform： " + result);
                    if (result.isSuccess()) {
                        XinydUtils.logD("postDataToPlatform Success");
                        if (onPostDataListener != null) {
                            onPostDataListener.onSuccess();
                        }
                    } else {
                        XinydUtils.logD("postDataToPlatform Failed");
                        if (onPostDataListener != null) {
                            onPostDataListener.onFailed();
                        }
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        });
    }

    /**
     * Two guards stop the method early: an empty cache, or a pass that is already queuing retries.
     */
    private static void sendFailedData(){
        final LinkedList<PubSubData> dataList = failedData;
        if(dataList.isEmpty()){
            return;
        }
        if(isSendFailedData){
            return;
        }
        XinydUtils.logD("start send failed data");
        isSendFailedData = true;
        synchronized (dataList) {
            XinydUtils.logD("failedData size: "+dataList.size());
            for(int i=0;i<dataList.size();i++){
                PubSubData pubSubData = dataList.get(i);
                // Skips entries whose earlier retry has not yet reported back, because add returns
                // false for data already present.
                if(!retryingData.add(pubSubData)){
                    continue;
                }
                postDataToPlatform(pubSubData, DataSource.FAILED_CACHE);
            }
        }
        // Cleared once the retries are queued, not when they finish; retryingData is what stops a
        // later pass from posting in-flight items again.
        isSendFailedData = false;
        XinydUtils.logD("send failed data end");
    }

    private static void saveFailedDataToCache(PubSubData pubSubData){
        XinydUtils.logD("Send Pub Sub Failed, Save to Failed Cache");
        final LinkedList<PubSubData> dataList = failedData;
        synchronized (dataList) {
            dataList.add(pubSubData);
            XinydUtils.logD("failedData.size: "+dataList.size());
        }
    }

    /**
     * Reads the volatile topic fields at send time, so a send made before init goes with an empty
     * topic.
     */
    private static String getTopic(int mode){
        if(mode == TOPIC_ERROR){
            return errorTopic;
        }
        return topic;
    }

    /**
     * The delay and period are both batchTimeInterval seconds, for example 10 gives a first flush
     * after 10000 ms and then one every 10000 ms; a value of zero or less makes Timer.schedule
     * throw IllegalArgumentException.
     */
    private static void setTimerTask(){
        if(timer != null){
            timer.cancel();
        }
        TimerTask task = new TimerTask() {
            public void run() {
                sendData(DataSource.NORMAL);
            }
        };
        timer = new Timer();
        timer.schedule(task,batchTimeInterval*1000, batchTimeInterval*1000);
    }

    /**
     * Converts local time to server time using the offset from init; it returns local time
     * unchanged while the offset is 0.
     */
    public static long calibrateLocalTime(){
        return System.currentTimeMillis() - calibrateTime;
    }

    /**
     * Builds the reqId from the counters: device and order ids repeat one counter as "n-n", game
     * ids pair backend and event counts, and APM or an unknown mode gives "", which makes
     * generateEventId fall back to a random UUID.
     */
    private static String getReqId(int mode){
        if(mode == DEVICE_TRACK){
            return deviceTrackEventSeq+"-"+deviceTrackEventSeq;
        }else if(mode == APM ){
            return "";
        }else if(mode == GAME){
            return gameBackendSeq+"-"+gameEventSeq;
        }else if(mode == GAME_PROTOBUF){
            return protobufGameBackendSeq+"-"+protobufGameEventSeq;
        }else if(mode == ORDER_TRACK){
            return orderTrackEventSeq + "-" + orderTrackEventSeq;
        }
        return "";
    }
    /**
     * Increments first, persists the new value, then formats it. For example, a counter at 4
     * returns "5-5".
     */
    public static String getAnIncreaseExperimentReqId(){
        experimentEventSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(EXPERIMENT_EVENT_SEQ, experimentEventSeq);
        return experimentEventSeq+"-"+experimentEventSeq;
    }

    private static void increaseGameBackendSeq(){
        gameBackendSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(GAME_BACKEND_SEQ, gameBackendSeq);
    }

    /**
     * Adds the number of events logged, not 1, so that the game reqId's second half counts single
     * events.
     */
    private static void increaseGameEventSeq(int length){
        gameEventSeq += length;
        XinydSharedPreferencesUtils.saveIntValue(GAME_EVENT_SEQ, gameEventSeq);
    }

    private static void increaseProtobufGameBackendSeq(){
        protobufGameBackendSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(PROTOBUF_GAME_BACKEND_SEQ, protobufGameBackendSeq);
    }

    private static void increaseProtobufGameEventSeq(){
        protobufGameEventSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(PROTOBUF_GAME_EVENT_SEQ, protobufGameEventSeq);
    }

    private static void increaseDeviceTrackEventSeq(){
        deviceTrackEventSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(DEVICE_TRACK_EVENT_SEQ, deviceTrackEventSeq);
    }

    private static void increaseOrderTrackEventSeq(){
        orderTrackEventSeq += 1;
        XinydSharedPreferencesUtils.saveIntValue(ORDER_TRACK_EVENT_SEQ, orderTrackEventSeq);
    }

    /**
     * Each overload fills in createOrderTracking's unused fields with empty strings; the
     * name-based ones look up the stage id and send the event name as system info.
     */
    public static void logOrderTracking(int eventId){
        createOrderTracking(eventId, "", "", "");
    }

    public static void logOrderTracking(int eventId, String orderSn){
        createOrderTracking(eventId, orderSn, "", "");
    }

    public static void logOrderTracking(String eventName, boolean isSub){
        createOrderTracking(OrderTrackingStage.getStageId(eventName, isSub), "", "", eventName);
    }

    public static void logOrderTracking(String eventName, boolean isSub, String mOrderSn){
        createOrderTracking(OrderTrackingStage.getStageId(eventName, isSub), mOrderSn, "", eventName);
    }

    public static void logOrderTracking(String eventName, boolean isSub, String mOrderSn, String errorMessage){
        createOrderTracking(OrderTrackingStage.getStageId(eventName, isSub), mOrderSn,errorMessage, eventName);
    }

    /**
     * Queues the record in the SDK buffer instead of sending it, so it goes out on the next timer
     * or pause flush.
     */
    private static void createOrderTracking(int eventId, String mOrderSn, String errorMessage, String systemInfo){
        OrderTracking orderTracking = new OrderTracking();
        orderTracking.eventType = 10;
        orderTracking.deviceId = Constant.deviceID;
        orderTracking.systemInfo = systemInfo;
        orderTracking.stageId = eventId;
        orderTracking.appV = Constant.appVersion;
        orderTracking.timestampMills = calibrateLocalTime();
        // A platform id that is not numeric throws NumberFormatException to the caller, and
        // nothing is queued.
        orderTracking.platformId = Integer.parseInt(Constant.platformID);
        // The reqId is read before the increment. For example, a counter at 2 gives "2-2" and
        // leaves the counter at 3.
        String reqId = getReqId(ORDER_TRACK);
        orderTracking.reqId = reqId;
        increaseOrderTrackEventSeq();
        orderTracking.osType = "android";
        orderTracking.sdkVersion = "2.240304.1";
        orderTracking.orderSn = mOrderSn;
        orderTracking.errorMsg = errorMessage;
        orderTracking.appV = Constant.appVersion;
        putSdkEventArray(orderTracking.toString(), reqId);
    }

    /**
     * Builds the same data/attributes object that packageMessage nests, but adds it to
     * sdkEventArray under dataLock for later batching.
     */
    private static void putSdkEventArray(String dataStr, String reqId){
        try {
            JSONObject messageObj = new JSONObject();
            XinydUtils.logD("dataStr: "+dataStr);
            byte[] encodedBytes = Base64.encode(dataStr.getBytes(), Base64.NO_WRAP);
            messageObj.put("data", new String(encodedBytes));
            JSONObject attributes = new JSONObject();
            String eventid = generateEventId(reqId);
            attributes.put("eventid", eventid);
            messageObj.put("attributes", attributes);
            synchronized (dataLock) {
                sdkEventArray.put(messageObj);
            }
        }catch (Exception e){
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * An empty reqId gives a random UUID. Otherwise the parts are joined with dashes: device id
     * prefix, install time, start time, reqId. For example, device id "ab12cd34-..." with times
     * 100 and 200 and reqId "7_7" gives "ab12cd34-100-200-7-7".
     */
    public static String generateEventId(String reqId){
        try {
            if (TextUtils.isEmpty(reqId)) {
                return UUID.randomUUID().toString();
            }
            StringBuilder eventIdBuilder = new StringBuilder();
            // Dashes within the first eight characters are removed, so "ab-12345..." becomes
            // "ab12345".
            String shortDeviceId = Constant.deviceID.substring(0, 8).replace("-", "");
            eventIdBuilder.append(shortDeviceId).append("-")
                    .append(firstInstallTime).append("-")
                    .append(currentStartTime).append("-")
                    .append(reqId.replace("_", "-"));
            return eventIdBuilder.toString();
        }catch (Exception e){
            // fall back to a random id, e.g. when the device id is too short
        }
        return UUID.randomUUID().toString();
    }
}
