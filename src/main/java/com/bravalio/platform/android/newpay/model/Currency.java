package com.bravalio.platform.android.newpay.model;

/**
 * One currency of a virtual balance and the amount held in it (virtual_amount, as sent).
 */
public class Currency {
    private final String currencyId;
    private final String currencyName;
    private String currencyCount;

    public Currency(String currencyId, String currencyName, String virtualAmount) {
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        this.currencyCount = virtualAmount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyCount() {
        return currencyCount;
    }

    public void setCurrencyCount(String currencyCount) {
        this.currencyCount = currencyCount;
    }
}
