/*
 * Builds a panel from CommonPayModel's static helpers around one PayOrder made from the
 * constructor arguments. A tap on the button sends that order through
 * PurchaseRequest.initialPayOrder, and its callback parses the JSON reply. On success it records
 * the order_sn and appends the account, amount and result-tip rows to the content column on the UI
 * thread. Errors end in a toast: the server's error_msg for a non-zero code, or the networkError
 * words when the reply can't be parsed.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

/**
 * The virtual bank account panel: the bank to transfer to; its button makes the order, whose
 * virtual account (the digits of initial_res) and amount the panel then shows.
 */
public class VirtualBankModel {

    private View mView;

    public VirtualBankModel(final Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount,
                            String serverId, String giftbagId) {
        // Built once and shared by every tap on the button, so a later reply's order_sn overwrites
        // an earlier one.
        final PayOrder payOrder = new PayOrder();
        payOrder.setPayMethod(payMethod);
        payOrder.setServerId(serverId);
        payOrder.setGiftbagId(giftbagId);
        payOrder.setPayAmount(payAmount);
        payOrder.setCurrencyId(currencyId);
        payOrder.setCurrencyName(currencyName);
        final LinearLayout content = CommonPayModel.content(activity);
        final int dark = Color.rgb(49, 49, 49);
        content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("bank_name") + " " + PurchaseUtils.getWords("virtual_bank_name_content"), dark, 42));
        content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("bank_code") + " 808", dark, 42));
        content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("transfer_time") + "\n" + PurchaseUtils.getWords("transfer_time_content"), dark, 36));
        mView = CommonPayModel.panel(activity, content, PurchaseUtils.getWords("confirm_and_pay"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
                    @Override
                    public void onComplete(String res) {
                        try {
                            JSONObject json = new JSONObject(res);
                            // A missing error_code counts as -1, so only an explicit 0 is treated
                            // as success.
                            if (json.optInt("error_code", -1) != 0) {
                                XinydToastUtil.showMessage(activity, json.optString("error_msg"));
                                return;
                            }
                            // getJSONObject throws when data is missing or is not an object, which
                            // lands in the catch and shows the network error toast.
                            JSONObject data = json.getJSONObject("data");
                            final String orderSn = data.optString("order_sn", "");
                            // Keeps only the digits, so "ACC 1234-5678" becomes "12345678"; a
                            // missing initial_res gives an empty account.
                            final String account = data.optString("initial_res", "").replaceAll("[^0-9]", "");
                            // The views change inside runOnUiThread because Android allows view
                            // changes only on the thread that created them.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty order_sn leaves the order's field and the
                                    // extra-order store untouched, but the rows are still added.
                                    if (!TextUtils.isEmpty(orderSn)) {
                                        payOrder.setOrderSn(orderSn);
                                        ExtraOrderDBManager.insertExtraOrder(orderSn);
                                    }
                                    content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("virtual_account") + " " + account, Color.RED, 42));
                                    content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("pay_amount") + " "
                                            + payOrder.getPayAmount() + " " + payOrder.getCurrencyName(), Color.RED, 42));
                                    content.addView(CommonPayModel.text(activity, PurchaseUtils.getWords("vir_bank_result_tip"), dark, 36));
                                }
                            });
                        } catch (Exception e) {
                            XinydToastUtil.showMessage(activity, XinydUtils.getWords("networkError"));
                        }
                    }
                });
            }
        });
    }

    public View getView() {
        return mView;
    }
}
