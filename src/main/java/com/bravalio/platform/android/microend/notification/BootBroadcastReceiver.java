/*
 * Re-registers saved local notifications with AlarmManager after the device finishes booting,
 * because alarms set earlier do not survive a reboot. onReceive reacts only to BOOT_COMPLETED and
 * calls resetPush, which reads each notice from the "local_notice" preferences and schedules a
 * broadcast to PushBroadcastReceiver at that notice's stored time.
 */
package com.bravalio.platform.android.microend.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receiver to check the device is rebooted or not.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收到系统发来的开机广播
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            // 将平台本地通知消息转换成AlarmManager，以推送本地通知消息
            resetPush(context);
        }
    }

    /**
     * 解析存在SharedPreferences中的本地推送消息，按保存的时间戳逐个重新设置到AlarmManager，
     * requestCode使用noticeId，与发送消息时保持一致
     */
    private void resetPush(Context context){
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences shareds = context.getSharedPreferences("local_notice", 0);
        // When the count is missing it defaults to 0, so the inclusive loop still checks index 0
        // once, and the empty defaults there lead to a skip.
        int noticeCount = shareds.getInt("noticeCount", 0);
        // "noticeCount" holds the last index written
        for(int i = 0, noticeId = 0; i <= noticeCount; i++, noticeId++){
            // Keys are the field name plus noticeId, and only the timestamp key has an underscore:
            // notice 3 reads "tiemstamp_3" but "contentText3". The timestamp is wall-clock
            // milliseconds, as RTC_WAKEUP expects.
            long tiemstamp = shareds.getLong("tiemstamp_" + noticeId, 0);
            String contentTitle = shareds.getString("contentTitle" + noticeId, "");
            String contentText = shareds.getString("contentText" + noticeId, "");
            String subText = shareds.getString("subText" + noticeId, "");
            String ticker = shareds.getString("ticker" + noticeId, "");
            String soundName = shareds.getString("soundName" + noticeId, "");
            // A missing entry yields timestamp 0 or empty text and is skipped, so gaps in the id
            // range do no harm.
            if (tiemstamp != 0 && !contentText.equals("")) {
                Intent pushIntent = new Intent(context, PushBroadcastReceiver.class);
                pushIntent.putExtra("noticeId", noticeId);
                pushIntent.putExtra("contentTitle", contentTitle);
                pushIntent.putExtra("contentText", contentText);
                pushIntent.putExtra("subText", subText);
                pushIntent.putExtra("ticker", ticker);
                pushIntent.putExtra("soundName", soundName);

                // No frontendParams extra is set here, so PushBroadcastReceiver gets null for it.
                // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent
                // instead of creating a second one.
                PendingIntent pi = PendingIntent.getBroadcast(context, noticeId, pushIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // An equal PendingIntent replaces any alarm already set for that noticeId. A
                // timestamp already in the past fires right away.
                am.set(AlarmManager.RTC_WAKEUP, tiemstamp, pi);
            }
        }

    }
}
