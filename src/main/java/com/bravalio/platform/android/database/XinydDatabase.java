package com.bravalio.platform.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Opens the SDK's SQLite stores: each has its own file, made with its table on first use, and
 * stays open for the app's life.
 */
class XinydDatabase {
    private static final HashMap<String, SQLiteOpenHelper> helpers = new HashMap<>();

    static synchronized SQLiteDatabase open(Context context, String fileName, final String createTable) {
        SQLiteOpenHelper helper = helpers.get(fileName);
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), fileName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(createTable);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helpers.put(fileName, helper);
        }
        return helper.getWritableDatabase();
    }
}
