/*
 * Stores the web game's version note in one row per game id. Both methods key the row on
 * Constant.gameID as it stands at call time.
 */
package com.bravalio.platform.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.Constant;

/**
 * SQLite store of the web game's version note ("note" of the page), one row per game id.
 */
public class HtmlGameVersionManager {
    private static final String TABLE = "html_game_version";

    private static SQLiteDatabase db(Context context) {
        return XinydDatabase.open(context, "html_game_version.db",
                "CREATE TABLE " + TABLE + " (game_id INTEGER PRIMARY KEY, version TEXT)");
    }

    /** The version stored for Constant.gameID, "" when none is. */
    public static String getVersionByGameId(Activity activity) {
        try (Cursor c = db(activity).query(TABLE, new String[]{"version"}, "game_id = ?",
                new String[]{String.valueOf(Constant.gameID)}, null, null, null)) {
            // Both a missing row and a null version column give "".
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        }
    }

    public static void insertOrUpdateVersion(Activity activity, String version) {
        ContentValues values = new ContentValues();
        values.put("game_id", Constant.gameID);
        values.put("version", version);
        // Because game_id is the primary key, CONFLICT_REPLACE overwrites the previous note for
        // this game rather than adding a second row.
        db(activity).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
