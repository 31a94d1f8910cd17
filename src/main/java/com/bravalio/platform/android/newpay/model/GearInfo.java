/*
 * Holds one price row as plain strings, each null until its setter runs. Nothing here parses or
 * checks them, so callers that do arithmetic on payAmount or defaultAmount must handle null and
 * non-numeric text.
 */
package com.bravalio.platform.android.newpay.model;

/**
 * One price of a pay method: the amount to pay in a currency for a giftbag's default amount.
 */
public class GearInfo {
    private String currencyId;
    private String currencyName;
    /**
     * A string like every field here, so turning it into a number is left to the caller.
     */
    private String payAmount;
    private String defaultCurrency;
    private String defaultAmount;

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

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(String defaultAmount) {
        this.defaultAmount = defaultAmount;
    }
}
