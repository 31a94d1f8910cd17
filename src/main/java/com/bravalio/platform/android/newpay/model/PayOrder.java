/*
 * Carries one order between the pay windows and the requests. Builders such as VirtualBankModel
 * fill it through setters, PurchaseRequest reads it, and setOrderSn stores the number the platform
 * returns. Every field except payMethod starts as "", so a getter returns null only if a caller
 * has set null.
 */
package com.bravalio.platform.android.newpay.model;

/**
 * An order being paid: the method, the giftbag and amount, and the order_sn the platform gives.
 * Strings start as "" because PurchaseRequest sends fields that some flows never set.
 */
public class PayOrder {
    /**
     * The only field with no default; it stays null until setPayMethod runs, and callers that
     * reach through it, such as for the payment unique id, need it set first.
     */
    private PayMethod payMethod;
    private String serverId = "";
    private String giftbagId = "";
    private String payMethodData = "";
    private String useVirtual = "";
    private String payAmount = "";
    private String currencyId = "";
    private String currencyName = "";
    private String extraData = "";
    /**
     * Remains "" until the platform's order_sn is stored; VirtualBankModel stores only a non-empty
     * one, so "" means no number yet.
     */
    private String orderSn = "";

    public PayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGiftbagId() {
        return giftbagId;
    }

    public void setGiftbagId(String giftbagId) {
        this.giftbagId = giftbagId;
    }

    public String getPayMethodData() {
        return payMethodData;
    }

    public void setPayMethodData(String payMethodData) {
        this.payMethodData = payMethodData;
    }

    public String getUseVirtual() {
        return useVirtual;
    }

    public void setUseVirtual(String useVirtual) {
        this.useVirtual = useVirtual;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }
}
