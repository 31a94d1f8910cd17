/*
 * Extends CommonPayModel with null tip words so that it builds its own panel. The constructor
 * finds the amount list for the currency in the method's FixedAmount entries and the balance in
 * PurchaseConstant.allVirBalance, then lays out two text rows it keeps in fields. computeAmounts
 * derives what is still owed and the default amount, then calls showAmounts, the only writer of
 * those rows. A pick in the SelectWindow and updateUIAndVirAmount both change the state the pay
 * button reads.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.horizontal.SelectWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The panel of a method that takes fixed amounts only (UniPin): the balance, what is still to pay,
 * and the amount to top up, by default the first one that covers it. The pay button pays that
 * amount on the method's web page, with what is still to pay as the order's extra data.
 */
public class FixedAmountModel extends CommonPayModel {

    /**
     * Stays empty when no FixedAmount entry matches the currency, and the amount picker then lists
     * nothing.
     */
    private ArrayList<String> amountList = new ArrayList<String>();
    private String virAmount = "0";
    private String needAmount = "0";
    /**
     * The string sent as the pay amount; it stays "0" until some amount covers the need or the
     * user picks one.
     */
    private String selectedAmount = "0";
    private TextView tips;
    private TextView gear;

    public FixedAmountModel(final Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount,
                            String serverId, String giftbagId) {
        super(activity, payMethod, currencyId, currencyName, payAmount, serverId, giftbagId, null, null);
        for (FixedAmount fixedAmount : payMethod.getFixedAmountList()) {
            if (fixedAmount.getCurrencyId().equals(currencyId)) {
                amountList = fixedAmount.getAmountList();
                break;
            }
        }
        VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(payMethod.getPaymentUniqueId());
        if (virBalance != null) {
            for (Currency currency : virBalance.getCurrencyList()) {
                if (currency.getCurrencyId().equals(currencyId)) {
                    // There is no break, so with two entries for the same currency the last one
                    // wins.
                    virAmount = currency.getCurrencyCount();
                }
            }
        }
        LinearLayout content = content(activity);
        tips = text(activity, "", Color.rgb(49, 49, 49), 42);
        gear = text(activity, "", Color.rgb(240, 167, 9), 42);
        gear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectWindow(activity, selectedAmount, amountList, new PurchaseUtils.OnSelectedItemListener() {
                    @Override
                    public void onSelected(String amount) {
                        // A pick changes only the amount to pay; needAmount is not recomputed.
                        selectedAmount = amount;
                        showAmounts();
                    }
                }).showWindow(true);
            }
        });
        content.addView(tips);
        content.addView(gear);
        content.addView(tip(activity, PurchaseUtils.getWords("common_text2")));
        content.addView(text(activity, PurchaseUtils.getWords("common_text3"), Color.rgb(150, 150, 150), 36));
        mView = panel(activity, content, PurchaseUtils.getWords("recharge"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", false, selectedAmount, mCurrencyId, mCurrencyName, needAmount);
            }
        });
        // Must run after tips and gear exist, since showAmounts writes into both.
        computeAmounts();
    }

    /** needAmount = price - balance; the amount to top up is the first that covers it. */
    private void computeAmounts() {
        // BigDecimal subtracts exactly before converting, and both strings must be decimal numbers
        // or it throws NumberFormatException. Price "100" and balance "30" give 70.0, so
        // needAmount becomes "70.0", because String.valueOf prints the double with its decimal
        // part.
        double need = new BigDecimal(mPayAmount).subtract(new BigDecimal(virAmount)).doubleValue();
        needAmount = String.valueOf(need);
        // Scans in list order and takes the first amount not below the need: with 50, 100, 200 and
        // a need of 70.0 it picks 100. If none reaches the need, selectedAmount keeps its previous
        // value. A need at or under zero picks the first amount.
        for (String amount : amountList) {
            if (Double.parseDouble(amount) >= need) {
                selectedAmount = amount;
                break;
            }
        }
        showAmounts();
    }

    private void showAmounts() {
        tips.setText(PurchaseUtils.getWords("current_balance") + virAmount + "  " + PurchaseUtils.getWords("still_need_pay") + needAmount);
        gear.setText(PurchaseUtils.getWords("choose_gear") + ": " + selectedAmount + " " + mCurrencyName);
    }

    /** After a top-up: the balance the platform gives, in this panel and in the balance cache. */
    public void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
        virAmount = virtualAmount;
        // Recomputing picks the default amount again, so an amount the user chose is replaced
        // whenever some amount covers the new need.
        computeAmounts();
        // The cache entry is found by the order's method and currency, not by this panel's fields,
        // and its Currency objects are changed in place.
        VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(payOrder.getPayMethod().getPaymentUniqueId());
        if (virBalance != null) {
            for (Currency currency : virBalance.getCurrencyList()) {
                if (currency.getCurrencyId().equals(payOrder.getCurrencyId())) {
                    currency.setCurrencyCount(virtualAmount);
                }
            }
        }
    }
}
