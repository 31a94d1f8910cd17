package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

/**
 * The fixed amounts (gears) a method such as UniPin takes in one currency.
 */
public class FixedAmount {
    private final String currencyId;
    private final ArrayList<String> amountList;

    public FixedAmount(String currencyId, ArrayList<String> amountList) {
        this.currencyId = currencyId;
        this.amountList = amountList;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public ArrayList<String> getAmountList() {
        return amountList;
    }
}
