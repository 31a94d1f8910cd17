package org.egret.launcher.RTXMAndroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The FCM service's start: the game app runs (as StartEgretApp starts it), and each line of the
 * file given as -Dcalls is one FCM delivery to MyFirebaseMessagingService ("token <t>" or
 * "<data key> <json>"). It prints the notifications shown and what the platform stand-in received.
 *   mvn -q test -Dtest=StartPush -Dcalls=examples/push-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartPush {
    @Test
    public void start() throws Exception {
        EgretHost host = new EgretHost();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/push-calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            System.out.println("FCM -> " + line.trim());
            if (call[0].equals("token")) {
                service.onNewToken(call[1]);
            } else {
                Bundle data = new Bundle();
                data.putString(call[0], call[1]);
                service.onMessageReceived(new RemoteMessage(data));
            }
            Thread.sleep(500);
        }
        for (Notification shown : Shadows.shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap opens "
                    + Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        for (String mid : new String[]{"record_reg_id", "record_push_data"}) {
            System.out.println("platform received " + mid + ": " + host.server.received(mid));
        }
        host.stop();
    }
}
