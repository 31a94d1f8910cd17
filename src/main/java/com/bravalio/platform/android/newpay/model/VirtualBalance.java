/*
 * Groups one method's balances by currency. FixedAmountModel reads a Currency's count from it and
 * writes a new count back after a top-up.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

/**
 * The user's virtual balance for one pay method, one entry per currency.
 */
public class VirtualBalance {
    private String paymentUniqueId;
    private String payTypeId;
    private String methodId;
    /**
     * Starts empty, not null, and the getter hands out this same list. Changes to its Currency
     * objects therefore show in every holder of this balance, such as
     * PurchaseConstant.allVirBalance.
     */
    private ArrayList<Currency> currencyList = new ArrayList<Currency>();

    public void setPaymentUniqueId(String paymentUniqueId) {
        this.paymentUniqueId = paymentUniqueId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public ArrayList<Currency> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(ArrayList<Currency> currencyList) {
        this.currencyList = currencyList;
    }
}
