/*
 * Keeps unsent tracking messages in one SQLite table keyed by data_id, stamping each row with the
 * time it was stored. Reads return the rows in that stored order, and deletes remove a single data
 * id. Every method does nothing, or returns an empty list, when the activity is null.
 */
package com.bravalio.platform.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.track.PubSubData;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.LinkedList;

/**
 * SQLite store of the tracking messages that could not be sent, kept by data id until a replay
 * after login sends them.
 */
public class PubSubDataDBManager {
    private static final String TABLE = "pubsub_data";
    private static SQLiteDatabase db(Context context) {
        return XinydDatabase.open(context, "xinyd_pubsub.db", "CREATE TABLE " + TABLE
                + " (data_id TEXT PRIMARY KEY, data TEXT, error_msg TEXT, mode INTEGER, created INTEGER)");
    }

    /** Storing the same data id again replaces the row, so a message is kept once. */
    public static void insertPubSubData(Activity activity, PubSubData pubSubData) {
        if (activity == null) {
            XinydUtils.logE("no activity, pubsub data not stored");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("data_id", pubSubData.getDataId());
        values.put("data", pubSubData.getData());
        values.put("error_msg", pubSubData.getErrorMsg());
        values.put("mode", pubSubData.getMode());
        // created is the wall-clock time at storage. Storing a message again renews it, which
        // moves that message to the end of the replay order.
        values.put("created", System.currentTimeMillis());
        // data_id is the primary key, so CONFLICT_REPLACE swaps out the earlier row instead of
        // failing.
        db(activity).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deletePubSubData(Activity activity, String dataId) {
        if (activity == null) {
            // Without an activity the delete is skipped and the row stays stored.
            return;
        }
        db(activity).delete(TABLE, "data_id = ?", new String[]{dataId});
    }

    /** Oldest first; empty without an activity. */
    public static LinkedList<PubSubData> getAllData(Activity activity) {
        LinkedList<PubSubData> list = new LinkedList<>();
        if (activity == null) {
            return list;
        }
        try (Cursor c = db(activity).query(TABLE, new String[]{"data_id", "data", "error_msg", "mode"},
                null, null, null, null, "created")) {
            while (c.moveToNext()) {
                // created is used only for ordering and is not passed into PubSubData.
                list.add(new PubSubData(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return list;
    }
}
