/*
 * Buffers game events in memory and publishes them in batches to the Google Cloud Pub/Sub REST
 * publish endpoint, using the topic, project and token supplied by init. logEvent appends [data,
 * calibrated time] pairs to eventList, or to tempEventList while a batch is in flight. A 60-second
 * Timer posts to a main-thread Handler, which calls sendGameDataToPubSub; that marks the batch as
 * posting and hands the HTTP work to a three-thread executor. When a post finishes, changeTempData
 * drops the sent batch, promotes tempEventList and clears the flag. A 401 response triggers a
 * token refresh from the platform at most once every 30 minutes, and other failures are reported
 * to the platform. trackOnPause and trackOnResume stop the timer and rebuild it across app
 * lifecycle changes.
 */
package com.bravalio.platform.android.track;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubSubUtils {
    /**
     * Selects the target topic in postDataToPubsub: NORMAL posts to topic, and ERROR posts to
     * errorTopic.
     */
    private static final int PUBSUB_MODE_ERROR = 2;
    private static final int PUBSUB_MODE_NORMAL = 1;

    /**
     * All three objects are non-null only after initBigDataTrack has run, and trackOnResume
     * depends on that to decide whether to restart the schedule.
     */
    private static Timer timer;
    private static Handler postGameDataHandler;
    private static TimerTask timerTask;

    /**
     * Set by init and overwritten by a successful getPubsubInfo; each post reads them when it
     * runs, so a refreshed token applies to later posts and retries.
     */
    private static String topic;
    private static String projectId;
    private static String accessToken;

    /**
     * Holds the batch the next flush will send; each entry is a two-element array of the raw event
     * string and its calibrated timestamp.
     */
    private static JSONArray eventList;
    /**
     * Collects events logged while a batch is in flight, so the posted eventList is not changed
     * under the request.
     */
    private static JSONArray tempEventList;

    /**
     * Read and written under the PubSubUtils class monitor, which logEvent and the static
     * synchronized methods share.
     */
    private static boolean isPostingData;

    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    private static String errorTopic;

    /**
     * Zero until the first 401-driven refresh; after that it holds the time of the last refresh
     * and limits refreshes to one per 30 minutes.
     */
    private static long reGetTokenTime;
    /**
     * Offset of local time minus server time, in milliseconds; calibrateLocalTime subtracts it to
     * give timestamps close to server time.
     */
    private static long calibrateTime;

    public static void init(JSONObject initInfo) {
        try {
            topic = initInfo.optString("topic", "");
            projectId = initInfo.optString("project_id", "");
            accessToken = initInfo.optString("access_token", "");
            errorTopic = initInfo.optString("error_topic", "");
            // Example: a local clock of 1,000,000 and a curr_time of 990,000 give an offset of
            // 10,000, so a later local time of 1,005,000 is stamped 995,000; a missing curr_time
            // leaves the previous offset in place.
            long currTime = initInfo.optLong("curr_time", -1);
            if (currTime != -1) {
                calibrateTime = System.currentTimeMillis() - currTime;
                Constant.calibrateTime = calibrateTime;
            }

            // Calling init again replaces both buffers, which discards any events still queued.
            eventList = new JSONArray();
            tempEventList = new JSONArray();
        } catch (Exception e) {
            SDKLog.writeTOFile("pubsub init data error, json: " + initInfo, "SDK_NETWORK_LOG");
            e.printStackTrace();
        }
    }

    /**
     * set currentPlayerID
     *
     * @param playerID
     */
    public static void setCurrentPlayerId(String playerID) {
        // An empty or unchanged ID is ignored, so the AppsFlyer user ID and the saved file are
        // updated only when the player actually changes.
        if (TextUtils.isEmpty(playerID) || playerID.equals(Constant.currentPlayerID)) {
            return;
        }
        Constant.currentPlayerID = playerID;

        XinydAFTracking.setAFCustomerUserID(playerID);

        XinydFileUtils.savePlayerIDToFile(playerID);
    }

    /**
     * start pubsub
     */
    public static void initBigDataTrack() {
        // Runs on the UI thread so the no-argument Handler binds to the main looper, which makes
        // every timed flush run on the main thread while the network work stays on the executor.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the old timer keeps repeated calls from stacking several 60-second
                // schedules.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                postGameDataHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        sendGameDataToPubSub();
                    }
                };

                timerTask = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        postGameDataHandler.sendMessage(message);
                    }
                };
                // The first flush comes 60,000 ms after scheduling, and later flushes repeat every
                // 60,000 ms.
                timer.schedule(timerTask, 60 * 1000, 60 * 1000);
            }
        });
    }

    /**
     * log event
     *
     * @param data
     */
    public static void logEvent(String data) {
        XinydUtils.logE("===logEvent start===");

        XinydUtils.logE("data --> " + data);

        // An empty event is not buffered; it is reported right away to the error topic with the
        // "empty event_list" marker.
        if (TextUtils.isEmpty(data)) {
            handleError(data);
            return;
        }
        try {
            long calibrateTime = calibrateLocalTime();

            // Shares a monitor with sendGameDataToPubSub and changeTempData, so the flag check and
            // the append cannot interleave with a batch being started or swapped out.
            synchronized (PubSubUtils.class) {
            if (isPostingData) {
                if (tempEventList == null) {
                    tempEventList = new JSONArray();
                }
                JSONArray dataAndTimeArr = new JSONArray();
                dataAndTimeArr.put(data);
                dataAndTimeArr.put(calibrateTime);

                tempEventList.put(dataAndTimeArr);

            } else {
                if (eventList == null) {
                    eventList = new JSONArray();
                }
                JSONArray dataAndTimeArr = new JSONArray();
                dataAndTimeArr.put(data);
                dataAndTimeArr.put(calibrateTime);

                eventList.put(dataAndTimeArr);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        XinydUtils.logE("===logEvent end===");
    }

    /**
     * log login event
     */
    public static void logGameLoginEvent(String sysInfo, int stageId, String appV) {
        // Unlike logEvent, this builds an event_type 8 record and publishes it immediately as its
        // own message instead of adding it to the batch.
        XinydUtils.logE("logGameLoginEvent info: " + sysInfo + ", stageId: " + stageId);

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("event_type", 8);
            dataObj.put("system_info", sysInfo);
            dataObj.put("stage_id", stageId);
            dataObj.put("app_v", appV);

            long calibrateTime = calibrateLocalTime();

            dataObj.put("timestamp_mills", calibrateTime);

            dataObj.put("device_id", Constant.deviceID);

            dataObj.put("platform_id", Constant.platformID);

            String data = dataObj.toString();
            data = handleData(data);
            postDataToPubsub(PUBSUB_MODE_NORMAL, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理错误日志
     */
    private static void handleError(String originData) {
        // Builds an error record keyed by the current topic and posts it to the error topic; the
        // "error" field is set only when the original data is empty, and event_list only when it
        // is not.
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("source", topic);
            if (TextUtils.isEmpty(originData)) {
                errorObj.put("error", "empty event_list");
            }
            errorObj.put("event_id", UUID.randomUUID().toString());
            errorObj.put("timestamp", calibrateLocalTime());

            JSONObject dataObj = new JSONObject();
            dataObj.put("device_id", Constant.deviceID);
            dataObj.put("uid", Constant.currentUser.getUserID());

            if (!TextUtils.isEmpty(originData)) {
                dataObj.put("event_list", originData);
            }
            errorObj.put("data", dataObj);

            String data = handleData(errorObj.toString());
            postDataToPubsub(PUBSUB_MODE_ERROR, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * send log to pubsub
     */
    private static synchronized void sendGameDataToPubSub() {
        // Runs on the main thread from the timer Handler and from trackOnPause; it returns early
        // while a batch is already in flight, so at most one batch is being posted at a time.
        XinydUtils.logE("====sendGameDataToPubSub start====");
        if (eventList == null || isPostingData) {
            return;
        }
        if (eventList.length() == 0) {
            return;
        }

        // Set before the asynchronous post and cleared by changeTempData when that post finishes,
        // so events logged in between go to tempEventList.
        isPostingData = true;

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("event_type", 7);
            dataObj.put("event_list", eventList);

            String data = dataObj.toString();
            data = handleData(data);
            postDataToPubsub(PUBSUB_MODE_NORMAL, data);

        } catch (Exception ex) {
            ex.printStackTrace();
            // If the payload cannot be built, no post is started and nothing else would clear the
            // flag, so it is reset here.
            isPostingData = false;
        }

    }

    /**
     * 数据处理
     *
     * @param data
     */
    private static String handleData(String data) {
        // Wraps the payload in the Pub/Sub publish body: one message whose "data" is the Base64 of
        // the JSON text and whose attributes carry a random eventid.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String postDataStr = "";
        try {
            JSONObject postData = new JSONObject();
            JSONArray messageList = new JSONArray();
            JSONObject messageObj = new JSONObject();
            XinydUtils.logE("dataStr: " + data);
            // NO_WRAP keeps the Base64 text on a single line with no embedded newlines, as the
            // JSON "data" field needs.
            byte[] encodeBytes = Base64.encode(data.getBytes(), Base64.NO_WRAP);
            messageObj.put("data", new String(encodeBytes));

            JSONObject attributes = new JSONObject();
            attributes.put("eventid", UUID.randomUUID().toString());
            messageObj.put("attributes", attributes);

            messageList.put(messageObj);
            postData.put("messages", messageList);
            XinydUtils.logE("postData: " + postData.toString());
            postDataStr = postData.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns an empty string for empty input or when building the JSON fails, and the caller
        // still posts that value.
        return postDataStr;
    }


    /**
     * post data to pubsub
     *
     * @param mode
     * @param postData
     */
    private static void postDataToPubsub(final int mode, final String postData) {
        // Runs on the shared three-thread pool, so up to three publishes can be in flight at once,
        // and the caller returns before the request completes.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, not when it is queued, so a retry after getPubsubInfo
                // uses the refreshed project and token.
                String projectId = PubSubUtils.projectId;
                String accessToken = PubSubUtils.accessToken;
                String targetTopic;
                if (mode == PUBSUB_MODE_NORMAL) {
                    targetTopic = topic;
                } else {
                    targetTopic = errorTopic;
                }

                HttpURLConnection connection = null;
                try {
                    XinydUtils.logE("====postDataToPubSub execute====");

                    // The token goes in the access_token query parameter, and the target is the
                    // publish action of the chosen topic.
                    String urlStr = "https://pubsub.googleapis.com/v1/projects/" + projectId + "/topics/"
                            + targetTopic + ":publish?access_token=" + accessToken;

                    URL url = new URL(urlStr);
                    connection = (HttpURLConnection) url.openConnection();

                    //设置连接超时时间和读取超时时间
                    connection.setConnectTimeout(3000);
                    // A 3,000 ms limit applies to both connecting and reading, so a stalled
                    // network frees the worker thread after a few seconds.
                    connection.setReadTimeout(3000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();

                    // 写入请求数据
                    OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                    try {
                        os.write(postData.getBytes("UTF-8"));
                        os.flush();
                    } finally {
                        os.close();
                    }

                    // 获取响应
                    InputStream inputStream;
                    int responseCode = connection.getResponseCode();
                    // On success the sent batch is discarded and any waiting temp events become
                    // the new batch.
                    if (responseCode == 200) {
                        inputStream = connection.getInputStream();
                        changeTempData();
                    } else if (responseCode == 401) {
                        inputStream = connection.getErrorStream();

                        // Trace: the first 401 refreshes the token and reposts; a second 401
                        // within 30 minutes is reported instead; a 401 more than 30 minutes after
                        // the last refresh refreshes again. On the refresh path changeTempData is
                        // not called here, so the batch stays marked in flight until the retry
                        // finishes.
                        if (reGetTokenTime == 0) {
                            handlePubsubInfo(mode, postData);
                            reGetTokenTime = System.currentTimeMillis();
                        } else {
                            long distanceTime = System.currentTimeMillis() - reGetTokenTime;
                            if (distanceTime > 30 * 60 * 1000) {
                                handlePubsubInfo(mode, postData);
                                reGetTokenTime = System.currentTimeMillis();
                            } else {
                                String inputResult = XinydNetwork.readInputStream(inputStream);
                                changeTempData();
                                sendPubSubErrorToPlatform(inputResult, targetTopic, postData);

                            }
                        }
                    } else {
                        // Any other status ends the batch without a retry, so those events are
                        // dropped and only the failure report keeps a copy of the payload.
                        inputStream = connection.getErrorStream();
                        changeTempData();
                    }

                    String inputResult = XinydNetwork.readInputStream(inputStream);
                    // Only statuses other than 200 and 401 are reported here; the 401 path already
                    // reported the failure or started a refresh.
                    boolean isSendError = responseCode != 200 && responseCode != 401;
                    if (isSendError) {
                        sendPubSubErrorToPlatform(inputResult, targetTopic, postData);
                    }

                    XinydUtils.logE("post data result: " + inputResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or stream exception also ends the batch and sends the exception
                    // message with the payload to the platform.
                    changeTempData();
                    sendPubSubErrorToPlatform(e.getMessage(), targetTopic, postData);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

    }

    /**
     * On success it reposts the same payload in the same mode. On failure it ends the batch and
     * always reports to errorTopic, whichever topic was originally targeted.
     */
    private static void handlePubsubInfo(final int mode, final String postData) {
        XinydUtils.logE("====handlePubsubInfo start====");
        getPubsubInfo(new XinydInterface.onGetPubsubInfoListener() {
            @Override
            public void onSuccessed() {
                postDataToPubsub(mode, postData);
            }

            @Override
            public void onFailed(String errorMsg) {
                changeTempData();
                sendPubSubErrorToPlatform(errorMsg, errorTopic, postData);
            }
        });
    }

    /**
     * Sends the current token to the platform's get_pubsub_info request on a new thread, and the
     * listener is called on that thread.
     */
    private static void getPubsubInfo(final XinydInterface.onGetPubsubInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("curr_access_token", accessToken);
                    String resistStr = XinydNetwork.makeRequest(Constant.platformURL, map, "get_pubsub_info");

                    XinydUtils.logE("get_pubsub_info result: " + resistStr);
                    JSONObject resultObj = new JSONObject(resistStr);

                    // A missing error_code defaults to -1, so a response without one counts as a
                    // failure.
                    int errorCode = resultObj.optInt("error_code", -1);
                    String errorMsg = resultObj.optString("error_msg", "");
                    if (errorCode != 0) {
                        if (listener != null) {
                            listener.onFailed("errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                        }
                    } else {
                        // On success all four connection fields are replaced, and any field absent
                        // from the response becomes an empty string.
                        topic = resultObj.optString("topic", "");
                        projectId = resultObj.optString("project_id", "");
                        accessToken = resultObj.optString("access_token", "");
                        errorTopic = resultObj.optString("error_topic", "");
                        long currTime = resultObj.optLong("curr_time", -1);
                        if (currTime != -1) {
                            // Unlike init, this updates only the local offset and leaves
                            // Constant.calibrateTime unchanged.
                            calibrateTime = System.currentTimeMillis() - currTime;
                        }

                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(ex.getLocalizedMessage());
                    }
                }
            }
        }).start();

    }


    /**
     * Fires a send_pub_msg request on its own thread with the failed topic, the full payload and
     * the error text; the result is only logged.
     */
    private static void sendPubSubErrorToPlatform(final String errorInfo, final String failedTopic,
                                                  final String pubContent) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("topic", failedTopic);
                    map.put("msg", pubContent);
                    map.put("error_info", errorInfo);

                    String resultStr = XinydNetwork.makeRequest(Constant.platformURL, map, "send_pub_msg");
                    XinydUtils.logE("send_pub_message result: " + resultStr);

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless a batch is marked in flight. Otherwise it discards the posted batch,
     * whether or not it was published, and moves the pending events into a fresh eventList.
     * Example: a batch of 5 is posted and 2 events arrive during the post, so afterwards eventList
     * holds those 2 and tempEventList is empty.
     */
    private static synchronized void changeTempData() {
        if (!isPostingData) {
            return;
        }

        try {
            eventList = new JSONArray();
            if (tempEventList.length() > 0) {
                for (int i = 0; i < tempEventList.length(); i++) {
                    eventList.put(tempEventList.get(i));
                }

                tempEventList = new JSONArray();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Cleared even if the copy fails, so later flushes are never blocked permanently.
        isPostingData = false;
    }

    /**
     * 校准后本地时间
     *
     * @return
     */
    private static long calibrateLocalTime() {
        // Returns local time minus the server offset; with no offset set it is plain local time.
        long localTime = System.currentTimeMillis();

        return localTime - calibrateTime;
    }

    /**
     * 应用进入后台
     */
    public static void trackOnPause() {
        // On a first install, going to the background also sends an immediate login event with
        // stage 999.
        if (Constant.isFirstInstall) {
            logGameLoginEvent("enter background", 999, "");
        }

        if (eventList == null) {
            return;
        }

        sendGameDataToPubSub();

        // The timer is cancelled but its reference is kept, which trackOnResume uses as proof that
        // tracking was started.
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * 应用恢复
     */
    public static void trackOnResume() {
        // Does nothing unless initBigDataTrack ran earlier, because the Handler it reuses is
        // created only there.
        if (timer == null || postGameDataHandler == null || timerTask == null) {
            return;
        }

        // A cancelled java.util.Timer cannot accept new tasks, so both a new Timer and a new
        // TimerTask are needed; the reused Handler still delivers flushes on the main thread.
        timer = new Timer();

        timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                postGameDataHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 60 * 1000, 60 * 1000);
    }
}
