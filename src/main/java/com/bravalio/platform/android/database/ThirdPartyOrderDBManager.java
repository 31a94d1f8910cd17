package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.Constant;

import java.util.ArrayList;

/**
 * Order numbers of non-Google (third-party) payments, in table third_party_order of
 * third_party_order.db. Each order stays until the platform reports it paid or expired after
 * login; the database lives in Constant.activity's context.
 */
public class ThirdPartyOrderDBManager {
    private static final String TABLE = "third_party_order";
    private static SQLiteDatabase getDB() {
        return XinydDatabase.open(Constant.activity, "third_party_order.db",
                "CREATE TABLE " + TABLE + " (order_sn TEXT PRIMARY KEY)");
    }

    /** Records an order number; one already stored is kept once. */
    public static void insertOrder(String orderSn) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        getDB().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ArrayList<String> getAllOrders() {
        ArrayList<String> orders = new ArrayList<>();
        try (Cursor c = getDB().query(TABLE, new String[]{"order_sn"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                orders.add(c.getString(0));
            }
        }
        return orders;
    }

    public static void deleteOrder(String orderSn) {
        getDB().delete(TABLE, "order_sn = ?", new String[]{orderSn});
    }
}
