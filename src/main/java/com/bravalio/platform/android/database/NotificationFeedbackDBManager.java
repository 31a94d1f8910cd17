/*
 * Keeps push reports in one SQLite table, with an AUTOINCREMENT id that records their insertion
 * order. Reports are inserted one at a time, read back all together oldest first, and removed all
 * together.
 */
package com.bravalio.platform.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

/**
 * SQLite store of the push reports that failed to send, kept until they are sent.
 */
public class NotificationFeedbackDBManager {
    private static final String TABLE = "notification_feedback";
    private static SQLiteDatabase db(Context context) {
        // time_millis is a TEXT column, so the time is stored and read back as a string.
        return XinydDatabase.open(context, "xinyd_notification_feedback.db", "CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, body TEXT, time_millis TEXT)");
    }

    /** A push can arrive while no activity is up; the report is then not kept. */
    public static void insertFeedback(Activity activity, NotificationFeedback feedback) {
        if (activity == null) {
            XinydUtils.logE("no activity, notification feedback not stored");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", feedback.getType());
        values.put("body", feedback.getBody());
        values.put("time_millis", feedback.getTimeMillis());
        db(activity).insert(TABLE, null, values);
    }

    /** Oldest first. */
    public static ArrayList<NotificationFeedback> selectAllFeedback(Activity activity) {
        ArrayList<NotificationFeedback> list = new ArrayList<>();
        try (Cursor c = db(activity).query(TABLE, new String[]{"type", "body", "time_millis"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                // The indexes 0 to 2 follow the order of the projection array above: type, body,
                // time_millis.
                list.add(new NotificationFeedback(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }

    public static void deleteFeedback(Activity activity) {
        // A null where clause deletes every row in the table, not only the rows that an earlier
        // selectAllFeedback returned.
        db(activity).delete(TABLE, null, null);
    }
}
