/*
 * Holds one order row. The identity fields uid, playerID, orderSn and sku are set only by the
 * constructor. Price, status, purchase data, tradeseq and extra have setters, so the same object
 * can be updated as the order moves through the listed statuses.
 */
package com.bravalio.platform.android.model;

/**
 * One Google Play order as kept in the local database. orderStatus: 0 created, 1 paid, 2 consumed,
 * 3 completed on the server, 5 cancelled, 6 failed. extra is JSON such as
 * {"item_type":"subs","signature":"..."} (or the plain word "subs"/"inapp").
 */
public class GoogleOrder {
    private String uid;
    private String playerID;
    private String orderSn;
    private String sku;
    /**
     * Kept as the String given; micros is the amount times 1,000,000, so a price of 0.99 is
     * "990000".
     */
    private String priceAmountMicros;
    private String priceCurrencyCode;
    private int orderStatus;
    private String purchaseData;
    private String tradeseq;
    private String extra;

    /**
     * Takes ten arguments, nine of them Strings in a fixed order, so swapping orderSn and sku or
     * tradeseq and extra still compiles.
     */
    public GoogleOrder(String uid, String playerID, String orderSn, String sku, String priceAmountMicros,
                       String priceCurrencyCode, int orderStatus, String purchaseData, String tradeseq, String extra) {
        this.uid = uid;
        this.playerID = playerID;
        this.orderSn = orderSn;
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderStatus = orderStatus;
        this.purchaseData = purchaseData;
        this.tradeseq = tradeseq;
        this.extra = extra;
    }

    public String getUid() {
        return uid;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Any int is stored as given, with no check against the listed statuses.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // purchaseData, uid, playerID and the price fields are not printed, so this string can be
        // logged without them.
        return "GoogleOrder{orderSn=" + orderSn + ", sku=" + sku + ", orderStatus=" + orderStatus
                + ", tradeseq=" + tradeseq + ", extra=" + extra + "}";
    }
}
