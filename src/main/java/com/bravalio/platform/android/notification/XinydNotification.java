/*
 * Turns FCM data payloads into system notifications and reports their receipt. pushNotification
 * parses the payload, resolves sound, icons and channel from the app's own resources, and posts
 * the notification. It then sends a pub/sub tracking event and calls reportNotification, which
 * retries the server report and stores it in the feedback database when all attempts fail. The
 * static pushNotification flag gates every post. registerNotification fetches the current token
 * and reuses MyFirebaseMessagingService.reportOrKeepToken, while getFeedbackBody builds the JSON
 * body kept for failed reports.
 */
package com.bravalio.platform.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.NotificationFeedbackDBManager;
import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XinydNotification {

    /**
     * Process-wide switch read at the start of pushNotification; while false, incoming payloads
     * are dropped without a notification or any receipt report.
     */
    public static boolean pushNotification = true;

    /**
     * Notification switch, default is turned on. If turned off, no notification can be pushed even if there is notification content.
     *
     * @param push Whether to push notification
     */
    public static void shouldPushNotification(boolean push) {
        pushNotification = push;
    }

    /**
     * Fetches the current FCM token and reports it the way MyFirebaseMessagingService.onNewToken
     * does.
     */
    public static void registerNotification() {
        try {
            // The token arrives asynchronously; only success is handled, so a failed token fetch
            // reports nothing.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(final String token) {
                    XinydUtils.logE("FCM token: " + token);
                    // reportOrKeepToken can make a blocking network call, so it is moved off the
                    // thread running this listener.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Constant.activity is only used as the context for locating
                            // fcm_token.txt when the token has to be kept.
                            MyFirebaseMessagingService.reportOrKeepToken(Constant.activity, token);
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushNotification(Context context, Map<String, String> notificationData) {
        if (!pushNotification) {
            return;
        }

        // Any exception while building or posting ends the method with no notification shown and
        // no receipt reported.
        try {
            String packageName = context.getPackageName();

            String defaultContent = notificationData.get("default");
            String htmlContent = notificationData.get("html");

            JSONObject notificationJson = null;
            boolean isHtml = false;
            // A missing "html" entry passes null to the constructor, which throws and is caught;
            // the same applies to "default" below.
            try {
                notificationJson = new JSONObject(htmlContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The HTML payload wins when it parses. Otherwise "default" is tried, and if neither
            // parses nothing is shown. isHtml is true only for the first case.
            if (notificationJson == null) {
                try {
                    notificationJson = new JSONObject(defaultContent);
                } catch (Exception e) {
                }
            } else {
                isHtml = true;
            }
            if (notificationJson == null) {
                return;
            }

            String text = notificationJson.optString("text", "");
            String title = notificationJson.optString("title", "");
            String subtitle = notificationJson.optString("subtitle", "");
            // Without notify_id every push shares id 2234, so the tag chosen below decides whether
            // a new push replaces an older one.
            int notifyId = notificationJson.optInt("notify_id", 2234);
            boolean overwrite = notificationJson.optBoolean("overwrite", false);
            String noticeId = notificationJson.optString("notice_id", "");
            String pushId = notificationJson.optString("push_id", "");
            String frontendParams = notificationJson.optString("frontend_params", "");
            String iconImg = notificationJson.optString("icon_img", "");
            String soundName = notificationJson.optString("soundName", "");

            // An empty soundName falls back to the resource name "2". The same string is the
            // channel id below, so each distinct sound gets its own channel.
            if (TextUtils.isEmpty(soundName)) {
                soundName = "2";
            }

            // getIdentifier returns 0 when no raw resource has that name; soundUri then stays null
            // and the system default sound is used.
            int soundId = context.getResources().getIdentifier(soundName, "raw", packageName);

            Uri soundUri = null;
            if (soundId > 0) {
                soundUri = Uri.parse("android.resource://" + packageName + "/" + soundId);
            }

            // Tapping launches <package>.MainActivity, so the app must declare an activity with
            // exactly that class name.
            String activityName = context.getPackageName() + ".MainActivity";

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The launched activity can read notice_id, push_id and frontend_params from its
            // intent to know which push was tapped.
            intent.putExtra("notice_id", noticeId);
            intent.putExtra("push_id", pushId);
            intent.putExtra("frontend_params", frontendParams);
            // A per-push request code gives each push its own PendingIntent, so a tap delivers
            // the extras of the notification that was tapped.
            intent.putExtra("xinyd_notification_count", notificationCount);
            // Shared static counter, declared further down; each built notification carries the
            // value before the increment.
            notificationCount++;
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder mBuilder = null;

            // On Android 8 and later the sound belongs to the channel. Once a channel id exists,
            // creating it again does not change its sound or importance, so each sound needs its
            // own channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel xydPlatformChannel = new NotificationChannel(soundName,
                        "channel_" + soundName, NotificationManager.IMPORTANCE_HIGH);
                xydPlatformChannel.enableLights(true);
                xydPlatformChannel.setLightColor(Color.GREEN);
                xydPlatformChannel.setShowBadge(true);
                xydPlatformChannel.setBypassDnd(true);
                xydPlatformChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (soundUri != null) {
                    xydPlatformChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                notificationManager.createNotificationChannel(xydPlatformChannel);
                mBuilder = new Notification.Builder(context, soundName);
            } else {
                mBuilder = new Notification.Builder(context);
            }

            // Small-icon lookup order: ic_stat_name as drawable, then mipmap, then platform as
            // drawable, then mipmap. The first id that is not 0 wins, and if all four are missing
            // no small icon is set.
            int sId = context.getResources().getIdentifier("ic_stat_name",
                    "drawable", packageName);
            if (sId == 0) {
                sId = context.getResources().getIdentifier("ic_stat_name",
                        "mipmap", packageName);
            }

            if (sId == 0) {
                sId = context.getResources().getIdentifier("platform",
                        "drawable", packageName);
            }

            if (sId == 0) {
                sId = context.getResources().getIdentifier("platform",
                        "mipmap", packageName);
            }

            if (sId > 0) {
                mBuilder.setSmallIcon(sId);
            }

            Bitmap largeBitmap = null;

            // The large icon tries icon_img as drawable, then mipmap, then ic_launcher as drawable
            // and mipmap. decodeResource gives null when a lookup fails, which moves on to the
            // next candidate.
            if (!TextUtils.isEmpty(iconImg)) {
                largeBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(iconImg, "drawable", packageName));
                if (largeBitmap == null) {
                    largeBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(iconImg, "mipmap", packageName));
                }
            }

            if (largeBitmap == null) {
                largeBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_launcher", "drawable", packageName));
            }
            if (largeBitmap == null) {
                largeBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_launcher", "mipmap", packageName));
            }

            if (largeBitmap != null) {
                mBuilder.setLargeIcon(largeBitmap);
            }

            // In HTML mode title, text and ticker are rendered from markup. The subtitle, when
            // present, becomes an expanded big-text view with a line break before the text.
            if (isHtml) {
                mBuilder.setContentText(Html.fromHtml(text))
                        .setContentTitle(Html.fromHtml(title)).setTicker(Html.fromHtml(text));

                if (!TextUtils.isEmpty(subtitle)) {
                    Spanned sbValue = Html.fromHtml(subtitle + "<br>" + text);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(sbValue));
                }
            } else {
                mBuilder.setContentText(text).setContentTitle(title).setTicker(text);

                if (!TextUtils.isEmpty(subtitle)) {
                    // Plain payloads still go through Html.fromHtml here so the subtitle can be
                    // bold. For example, subtitle "Sale" and text "50% off" give
                    // "<b>Sale</b><br>50% off".
                    Spanned sbValue = Html.fromHtml("<b>" + subtitle + "</b><br>" + text);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(sbValue));
                }
            }

            int defaults;
            // With a custom sound set, DEFAULT_SOUND is left out so it does not override it.
            // Without one, both default sound and vibration apply. On Android 8 and later the
            // channel's sound governs instead.
            if (soundUri == null) {
                defaults = Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE;
            } else {
                mBuilder.setSound(soundUri);
                defaults = Notification.DEFAULT_VIBRATE;
            }
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent).setAutoCancel(true)
                        .setDefaults(defaults).setChannelId(soundName).build();
            } else {
                notification = mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent).setAutoCancel(true)
                        .setDefaults(defaults).build();
            }

            // The tracking event goes out before the notification is posted, with action 1 and
            // notice_id as position.
            sendNotificationToPubSub(pushId, noticeId, 1, "");

            // A notification's identity is its tag plus id. With overwrite the tag is fixed, so a
            // push with the same notify_id replaces the earlier one. Otherwise the text is the
            // tag, so only identical text and id replace; for example, two pushes with id 2234 and
            // texts "A" and "B" both stay visible.
            if (overwrite) {
                notificationManager.notify("SDK notification", notifyId, notification);
            } else {
                notificationManager.notify(text, notifyId, notification);
            }

            reportNotification(noticeId, "receive");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportNotification(String noticeId, String type) {
        // Without a notice id nothing is sent or stored.
        if (!TextUtils.isEmpty(noticeId)) {

            final Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("notice_id", noticeId);

            // getFeedbackBody also adds device_id, game_id and lang to params in place, so the
            // request below sends them too. The body is built now, on the calling thread, for the
            // database fallback.
            final String body = getFeedbackBody(params, "record_push_data");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String json;
                    int errorCode = -1;

                    // errorCode keeps the last parsed value. If all 3 attempts fail, the body is
                    // stored in the feedback DB with its type and a timestamp.
                    for (int i = 0; i < 3; i++) {
                        try {
                            json = XinydNetwork.makeRequest(Constant.platformURL, params, "record_push_data");
                            XinydUtils.logE("record_push_data: " + json);
                            JSONObject jsonObject = new JSONObject(json);
                            errorCode = jsonObject.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Unlike reportToken, any non-zero code is retried here. For example,
                        // replies of 5, 5 and 0 stop on the third attempt and store nothing.
                        if (errorCode == 0) {
                            break;
                        }
                    }

                    if (errorCode != 0) {
                        // Constant.activity must be set for the database write; the stored row
                        // keeps the type, the JSON body and the current time in milliseconds as
                        // text.
                        NotificationFeedbackDBManager.insertFeedback(Constant.activity, new NotificationFeedback(type, body, String.valueOf(System.currentTimeMillis())));
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Incremented in pushNotification for every notification built; it only starts at 0 within the
     * current process.
     */
    private static int notificationCount = 0;

    /**
     * Builds one tracking event: event_type 4 and type 510 are fixed, value_1 is the push id and
     * value_2 the current user's id. value_3 is added only for non-empty content. Any exception,
     * for example with no current user set, is caught and no event is sent.
     */
    public static void sendNotificationToPubSub(String push_id, String position, int action, String pushContent) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_type", 4);
            // action = 1 receive
            jsonObject.put("action", action);
            // position = noticeId
            jsonObject.put("position", position);
            jsonObject.put("timestamp_mills", System.currentTimeMillis());
            jsonObject.put("type", 510);
            jsonObject.put("value_1", push_id);
            jsonObject.put("value_2", Constant.currentUser.getUserID());
            if (!TextUtils.isEmpty(pushContent)){
            jsonObject.put("value_3", pushContent);

            }
            // send event
            Track.sendContentToPubSub(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every notification this app has posted, whatever its tag or id; Constant.activity
     * must be set.
     */
    public static void clearAllNotify() {
        NotificationManager mNotificationManager = (NotificationManager) Constant.activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            mNotificationManager.cancelAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns report params into {"mid": mid, "payload": {...}} and changes the caller's map.
     * client_secret and client_id are removed. device_id and game_id are filled when absent or
     * empty, and lang only when the key is absent, so an empty lang is kept. For example, type
     * "receive" and notice_id "n1" give a payload with those two keys plus device_id, game_id and
     * lang.
     */
    private static String getFeedbackBody(Map<String, String> params, String mid) {
        if (params.containsKey("client_secret")) {
            params.remove("client_secret");
        }
        if (params.containsKey("client_id")) {
            params.remove("client_id");
        }

        if (!params.containsKey("device_id") || TextUtils.isEmpty(params.get("device_id"))) {
            params.put("device_id", Constant.deviceID);
        }

        if (!params.containsKey("game_id") || TextUtils.isEmpty(params.get("game_id"))) {
            params.put("game_id", String.valueOf(Constant.gameID));
        }

        if (!params.containsKey("lang")) {
            params.put("lang", Constant.language);
        }

        List<NameValuePair> postParams = new ArrayList<>();

        Set<String> paramNames = params.keySet();
        Object[] paramNameObjects = paramNames.toArray();

        Arrays.sort(paramNameObjects);

        for (Object paramName : paramNameObjects) {
            postParams.add(new BasicNameValuePair(String.valueOf(paramName),
                    params.get(paramName)));
        }

        JSONObject payload = new JSONObject();
        JSONObject jsonParams = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so a null Constant.language or
            // deviceID leaves that field out of the payload.
            for (String paramName : paramNames) {
                payload.put(paramName, params.get(paramName));
            }
            jsonParams.put("mid", mid);
            jsonParams.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(jsonParams);
    }
}
