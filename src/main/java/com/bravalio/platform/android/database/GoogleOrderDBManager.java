/*
 * Reads and writes GoogleOrder rows in one SQLite table keyed by order_sn, with every call opening
 * the database through getDB. Writes go through toValues and reads through query, which between
 * them map the ten columns to and from GoogleOrder's fields. Lookups, full reads, inserts, upserts
 * and deletes all match rows by order_sn.
 */
package com.bravalio.platform.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.model.GoogleOrder;

import java.util.ArrayList;

/**
 * Local store of Google Play orders: one row per order_sn in table google_order of
 * google_order.db, so that an interrupted purchase can be resumed after the next login.
 */
public class GoogleOrderDBManager {
    private static final String TABLE = "google_order";
    private static SQLiteDatabase getDB(Context context) {
        // order_sn is the primary key, which is what lets replace in updateGoogleOrder overwrite
        // an existing order; order_status is the only INTEGER column, and the price fields are
        // kept as text.
        return XinydDatabase.open(context, "google_order.db", "CREATE TABLE " + TABLE + " (order_sn TEXT PRIMARY KEY,"
                + " uid TEXT, player_id TEXT, sku TEXT, price_amount_micros TEXT, price_currency_code TEXT,"
                + " order_status INTEGER, purchase_data TEXT, tradeseq TEXT, extra TEXT)");
    }

    public static ArrayList<GoogleOrder> getAllGoogleOrders(Activity activity) {
        // A null selection and null args select every row; no orderBy is given, so the rows come
        // back in no set order.
        return query(activity, null, null);
    }

    /** Returns null when no row has this orderSn. */
    public static GoogleOrder getGoogleOrderByOrderSn(Activity activity, String orderSn) {
        ArrayList<GoogleOrder> orders = query(activity, "order_sn = ?", new String[]{orderSn});
        // Since order_sn is the primary key, at most one row can match, so the first element is
        // the whole result.
        return orders.isEmpty() ? null : orders.get(0);
    }

    public static void insertGoogleOrder(Activity activity, GoogleOrder order) {
        // Per SQLiteDatabase.insert, a row whose order_sn already exists is not overwritten; the
        // insert fails and returns -1.
        getDB(activity).insert(TABLE, null, toValues(order));
    }

    /**
     * Writes the order's current fields. A row is created when none exists yet, since the
     * completion step saves a newly built status-3 order through this call.
     */
    public static void updateGoogleOrder(Activity activity, GoogleOrder order) {
        // On an order_sn conflict, replace deletes the old row and inserts a new one, so every
        // column takes this order's values.
        getDB(activity).replace(TABLE, null, toValues(order));
    }

    public static void deleteGoogleOrder(Activity activity, String orderSn) {
        getDB(activity).delete(TABLE, "order_sn = ?", new String[]{orderSn});
    }

    private static ArrayList<GoogleOrder> query(Activity activity, String selection, String[] args) {
        ArrayList<GoogleOrder> orders = new ArrayList<>();
        try (Cursor c = getDB(activity).query(TABLE, null, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                // The arguments must follow GoogleOrder's constructor order (uid, player_id,
                // order_sn, …). getColumnIndexOrThrow throws if a column is missing.
                orders.add(new GoogleOrder(
                        c.getString(c.getColumnIndexOrThrow("uid")),
                        c.getString(c.getColumnIndexOrThrow("player_id")),
                        c.getString(c.getColumnIndexOrThrow("order_sn")),
                        c.getString(c.getColumnIndexOrThrow("sku")),
                        c.getString(c.getColumnIndexOrThrow("price_amount_micros")),
                        c.getString(c.getColumnIndexOrThrow("price_currency_code")),
                        c.getInt(c.getColumnIndexOrThrow("order_status")),
                        c.getString(c.getColumnIndexOrThrow("purchase_data")),
                        c.getString(c.getColumnIndexOrThrow("tradeseq")),
                        c.getString(c.getColumnIndexOrThrow("extra"))));
            }
        }
        return orders;
    }

    private static ContentValues toValues(GoogleOrder order) {
        ContentValues values = new ContentValues();
        // These keys must match the column names in the CREATE TABLE statement in getDB.
        values.put("order_sn", order.getOrderSn());
        values.put("uid", order.getUid());
        values.put("player_id", order.getPlayerID());
        values.put("sku", order.getSku());
        values.put("price_amount_micros", order.getPriceAmountMicros());
        values.put("price_currency_code", order.getPriceCurrencyCode());
        values.put("order_status", order.getOrderStatus());
        values.put("purchase_data", order.getPurchaseData());
        values.put("tradeseq", order.getTradeseq());
        values.put("extra", order.getExtra());
        return values;
    }
}
