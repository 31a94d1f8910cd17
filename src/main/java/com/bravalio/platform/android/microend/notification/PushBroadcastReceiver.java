/*
 * Builds and posts a notification when an alarm broadcast arrives, using the title, text, subtext,
 * ticker and sound name carried as extras. The sound name chooses both a raw sound resource and
 * the notification channel id, and "1" is used when it is empty. Tapping the notification launches
 * the app's MainActivity component with the notice id and frontendParams as extras. The notice id
 * is both the PendingIntent request code and the notify id under the tag "SDK notification", so a
 * later notice with the same id replaces the earlier one.
 */
package com.bravalio.platform.android.microend.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * A per-process counter that starts again at 0 whenever the process restarts. Each
	 * notification increments it and passes it to the activity as "xinyd_notification_count".
	 */
	private static int notificationCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, so such a notice shares its request code and notify id with
		// notice 0.
		int noticeId = intent.getIntExtra("noticeId", 0);
		String contentTitle = intent.getStringExtra("contentTitle");
		String contentText = intent.getStringExtra("contentText");
		String subText = intent.getStringExtra("subText");
		String ticker = intent.getStringExtra("ticker");
		// 声音资源名，同时作为通知渠道id
		String ui = intent.getStringExtra("soundName");
		// This can be null when the sender set no such extra, as with alarms rebuilt by
		// BootBroadcastReceiver.
		String frontendParams = intent.getStringExtra("frontendParams");

		final String packageName = context.getPackageName();
		String channelId = "";
		Uri soundUri = null;
		if (!TextUtils.isEmpty(ui)) {
			channelId = ui;
			if (!TextUtils.isEmpty(channelId)) {
				// 根据string获取Uri
				int rawId = context.getResources().getIdentifier(channelId, "raw", packageName);
				if(rawId>0){
					soundUri = Uri.parse("android.resource://"+packageName+"/"+rawId);
				}
			}
		}
		else {
			// An empty or missing sound name shares channel "1", which has no custom sound.
			channelId = "1";
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = null;

		String mainActivityClassName = context.getPackageName() + ".MainActivity";
		Intent  mainIntent = null;
		// "<package>.MainActivity" is the manifest's alias of the game activity, not a class
		mainIntent = new Intent();
		if (mainIntent == null) {
			return;
		}
		mainIntent.setComponent(new ComponentName(packageName, mainActivityClassName));
		// NEW_TASK is required when an activity is started from a non-activity context such as
		// this receiver.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		mainIntent.putExtra("notice_id", String.valueOf(noticeId));
		mainIntent.putExtra("frontend_params", frontendParams);
		mainIntent.putExtra("xinyd_notification_count", notificationCount++);
		// FLAG_IMMUTABLE meets the explicit mutability flag that Android 12 and later require for
		// PendingIntents.
		PendingIntent pi = PendingIntent.getActivity(context, noticeId, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// From Android O on, a notification must name a channel. Creating a channel whose id
		// already exists does not change its sound, lights or importance, so whatever was set at
		// first creation stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


			NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_" + channelId,
					NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setShowBadge(true);
			//设置绕过免打扰模式
			notificationChannel.setBypassDnd(true);
			//锁屏时显示全部内容
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			if (soundUri != null) {
				// On O and later the channel's sound is the one that plays, and the builder's
				// setSound has no effect there.
				notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			}
			// 添加通道
			notificationManager.createNotificationChannel(notificationChannel);
			builder = new Notification.Builder(context, channelId);
		}
		else {
			builder = new Notification.Builder(context);
		}
		// Null or empty fields are left unset rather than shown blank.
		if (!TextUtils.isEmpty(contentTitle)) {
			builder.setContentTitle(contentTitle);
		}

		if (!TextUtils.isEmpty(contentText)) {
			builder.setContentText(contentText);
		}

		if (!TextUtils.isEmpty(subText)) {
			builder.setSubText(subText);
		}

		if (!TextUtils.isEmpty(ticker)) {
			builder.setTicker(ticker);
		}

		if (soundUri != null) {
			builder.setSound(soundUri);
		}

		try {
			// The small icon is looked up in order: drawable ic_stat_name, mipmap ic_stat_name,
			// drawable platform, mipmap platform. The first non-zero id wins.
			int resId = context.getResources().getIdentifier("ic_stat_name", "drawable", packageName);
			if (resId == 0) {
				resId = context.getResources().getIdentifier("ic_stat_name", "mipmap", packageName);
			}
			if (resId == 0) {
				resId = context.getResources().getIdentifier("platform", "drawable", packageName);
			}
			if (resId == 0) {
				resId = context.getResources().getIdentifier("platform", "mipmap", packageName);
			}

			builder.setSmallIcon(resId);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try{
			// The large icon is the "icon" drawable, or the "icon" mipmap when the drawable decode
			// returns null.
			Bitmap bpic = BitmapFactory.decodeResource(
					context.getResources(),
					context.getResources().getIdentifier("icon", "drawable", packageName));
			if (bpic == null) {
				bpic = BitmapFactory.decodeResource(
						context.getResources(),
						context.getResources().getIdentifier("icon", "mipmap", packageName));
			}
			builder.setLargeIcon(bpic);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		int use_default;
		// With a custom sound, only DEFAULT_VIBRATE is applied, because DEFAULT_SOUND would make
		// older Android versions play the system sound instead of soundUri.
		if (soundUri == null) {
			use_default = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		} else {
			builder.setSound(soundUri);
			use_default = Notification.DEFAULT_VIBRATE;
		}
		Notification notification;
		// setChannelId exists only from API 26. Priority and defaults matter only below O, where
		// no channel decides them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = builder.setPriority(Notification.PRIORITY_HIGH)  //设置该通知优先级
					.setContentIntent(pi)
					.setAutoCancel(true)
					.setDefaults(use_default)
					.setChannelId(channelId)
					.build();
		}
		else {
			notification = builder.setPriority(Notification.PRIORITY_HIGH)  //设置该通知优先级
					.setContentIntent(pi)
					.setAutoCancel(true)
					.setDefaults(use_default)
					.build();
		}
		// Tag and id together identify the notification, so a repost with the same noticeId
		// replaces the shown one. Auto-cancel removes it when tapped.
		notificationManager.notify("SDK notification", noticeId, notification);
	}
}
