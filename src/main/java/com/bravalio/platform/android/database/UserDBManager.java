package com.bravalio.platform.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of the accounts that logged in on this device, one row per uid, which the login
 * view offers for automatic login (newest login first).
 */
public class UserDBManager {
    private static final String TABLE = "xinyd_user";
    /** The table of the older SDK's user store, merged into TABLE once by mergeOldTable. */
    private static final String OLD_TABLE = "user";
    private static final String[] COLUMNS = {"uid", "user_type", "email", "sid", "token",
            "session_uid", "uname", "tp_users", "last_login_time"};
    private static SQLiteDatabase db(Context context) {
        return XinydDatabase.open(context, "xinyd_user.db", "CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY,"
                + " user_type INTEGER, email TEXT, sid TEXT, token TEXT, session_uid TEXT, uname TEXT,"
                + " tp_users TEXT, last_login_time INTEGER)");
    }

    /**
     * Copies the rows of the older table into the current one (the columns both have; a uid
     * already present keeps its current row) and drops the older table. Does nothing when there
     * is no older table (or it has no uid column).
     */
    public static void mergeOldTable(Activity activity) {
        SQLiteDatabase db = db(activity);
        ArrayList<String> common = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + OLD_TABLE + ")", null)) {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                String name = c.getString(nameIndex);
                if (Arrays.asList(COLUMNS).contains(name)) {
                    common.add(name);
                }
            }
        }
        if (!common.contains("uid")) {
            return;
        }
        String columns = TextUtils.join(",", common);
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + columns + ") SELECT "
                    + columns + " FROM " + OLD_TABLE + " WHERE uid IS NOT NULL");
            db.execSQL("DROP TABLE " + OLD_TABLE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the user, replacing the row with the same uid. The third-party user kept is the one
     * of the user's own type, the one the login view reads back, with the login type (tp_type).
     */
    public static void insertUser(Activity activity, XinydUser user) {
        JSONObject tpUsers = new JSONObject();
        XinydUser.TpUser tpUser = user.getTpUser(user.getUserType());
        if (tpUser != null) {
            try {
                tpUsers.put(String.valueOf(user.getUserType()), new JSONObject().put("tp_type", user.getUserTpType())
                        .put("tp_user_id", tpUser.getTpUserId()).put("tp_data", tpUser.getTpData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        XinydUserSession session = user.getSession();
        ContentValues values = new ContentValues();
        values.put("uid", user.getUserId());
        values.put("user_type", user.getUserType());
        values.put("email", user.getEmail());
        values.put("sid", session.getSID());
        values.put("token", session.getToken());
        values.put("session_uid", session.getUID());
        values.put("uname", session.getUNAME());
        values.put("tp_users", tpUsers.toString());
        values.put("last_login_time", user.getLastLoginTime());
        db(activity).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** All stored users, the most recent login first (of logins in the same second, the one stored last). */
    public static ArrayList<XinydUser> getAllUser(Activity activity) {
        ArrayList<XinydUser> users = new ArrayList<>();
        try (Cursor c = db(activity).query(TABLE, COLUMNS, null, null, null, null,
                "last_login_time DESC, rowid DESC")) {
            while (c.moveToNext()) {
                XinydUser user = new XinydUser();
                user.setUserId(c.getString(0));
                user.setUserType(c.getInt(1));
                user.setEmail(c.getString(2) == null ? "" : c.getString(2));
                user.setSession(new XinydUserSession(c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6)));
                try {
                    JSONObject tpUsers = new JSONObject(c.isNull(7) ? "{}" : c.getString(7));
                    for (Iterator<String> it = tpUsers.keys(); it.hasNext(); ) {
                        String type = it.next();
                        JSONObject tp = tpUsers.getJSONObject(type);
                        user.addTpUser(Integer.parseInt(type), tp.optString("tp_user_id"),
                                tp.optString("tp_data"));
                        user.setUserTpType(tp.optString("tp_type"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                user.setLastLoginTime(c.getLong(8));
                users.add(user);
            }
        }
        return users;
    }
}
