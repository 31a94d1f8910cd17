/*
 * Shows a full-screen overlay where the user types a card number and password to pay a PayOrder,
 * after working out how much of the order the stored virtual balance already covers. The
 * constructor reads the balance for the order's payment method and currency from
 * PurchaseConstant.allVirBalance and derives the amount still owed. createWindow builds the view
 * tree once and caches it, and showWindow adds that cached view to the activity's WindowManager.
 * Tapping pay packs the card fields into the order and sends it through
 * PurchaseRequest.initialPayOrder. On success it swaps this overlay for a PayCompleteWindow; on
 * failure it refreshes the balance line and writes the returned balance back into the shared
 * cache.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyCardWindow {
    private Activity mActivity;
    private View mWindow;
    private int backIndex = 0;
    private VerticalPayWindow mPW;
    private EditText cardNumInput, pwInput;
    /**
     * Balance and amount still to pay, both as decimal strings. They stay "0" when the payment
     * method has no balance entry, and createWindow reads them into the balance line.
     */
    private String virAmount = "0", needAmount = "0";
    private String payName;
    private PayOrder payOrder;
    /**
     * Kept as a field so updateUIAndVirAmount can rewrite the balance line after a failed payment
     * reply.
     */
    private TextView tips;
    /**
     * Created in createWindow, so it is null until the view is first built; shown while the pay
     * request is out and dismissed when its reply is handled.
     */
    private Dialog loadingDialog;

    public MyCardWindow(Activity activity, VerticalPayWindow mPW, int backIndex, String payName, PayOrder payOrder) {
        this.mActivity = activity;
        this.mPW = mPW;
        this.backIndex = backIndex;
        this.payName = payName;
        this.payOrder = payOrder;
        // Runs before any view exists so that virAmount and needAmount are ready when createWindow
        // writes the balance line.
        initData();
    }

    /**
     * Takes the count of the currency whose id matches the order's, and if several match, the last
     * one wins. With an entry but no match, virAmount stays "0" and needAmount becomes the full
     * price, e.g. "100.0". The order's currency id must not be null, since equals is called on it.
     */
    private void initData() {
        PayMethod payMethod = payOrder.getPayMethod();
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        String currencyId = payOrder.getCurrencyId();
        VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        if (virBalance != null) {
            ArrayList<Currency> currencyList = virBalance.getCurrencyList();
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                if (currencyId.equals(currency.getCurrencyId())) {
                    virAmount = currency.getCurrencyCount();
                }
            }
            getNeedAmount(payOrder.getPayAmount(), virAmount);
        }
    }

    /**
     * Both arguments must be decimal numbers; an empty or non-numeric string throws
     * NumberFormatException. The result goes through String.valueOf(double), so pay "100" and
     * balance "30" give needAmount "70.0", and a balance above the price gives "0.0".
     */
    private void getNeedAmount(String amount, String virAmount) {
        // BigDecimal keeps the subtraction exact before converting, e.g. 0.3 minus 0.1 gives 0.2
        // rather than the double result 0.19999999999999998.
        double need = new BigDecimal(amount).subtract(new BigDecimal(virAmount)).doubleValue();
        needAmount = String.valueOf(Math.max(0, need));
    }

    public void showWindow(boolean isLandScape) {
        // An activity that has not fixed an orientation reports SCREEN_ORIENTATION_UNSPECIFIED
        // (-1), and only then is it locked, to portrait when isLandScape is false.
        if (mActivity.getRequestedOrientation() < 0) {
            int orientation = isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(orientation);
        }

        try {
            View window = createWindow();
            // A full-screen panel window attached to the activity; TRANSLUCENT lets the
            // half-transparent mask show what lies behind, and KEEP_SCREEN_ON holds the screen on
            // while it is attached.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // The same cached view is added each time, so it must have been removed first. An
            // exception from addView, such as for a view already attached, is caught and ignored
            // below.
            mActivity.getWindowManager().addView(window, params);
        } catch (Exception e) {
        }
    }

    public View createWindow() {
        // Built once and cached, so reopening the overlay, for example from PayNoticeWindow's back
        // link, shows the same views with anything typed into the card fields still there.
        if (mWindow != null) {
            return mWindow;
        }

        // Created here rather than in the constructor; the pay button's reply handler uses it, and
        // that button only exists once this method has run.
        loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");

        LinearLayout maskLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams maskLayoutLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        maskLayout.setLayoutParams(maskLayoutLp);
        // ARGB 0x80000000 is black at alpha 128 of 255, dimming the screen behind the centred
        // panel.
        maskLayout.setBackgroundColor(0x80000000);
        maskLayout.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams mainLayoutLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutLp);
        mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));

        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams naviLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                XinydUtils.dip2px(mActivity, 40));
        navigationBar.setLayoutParams(naviLayoutLP);
        navigationBar.setBackgroundColor(Color.TRANSPARENT);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));

        TextView back = new TextView(mActivity);
        RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        backLP.addRule(RelativeLayout.CENTER_VERTICAL);
        backLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backLP);
        Drawable backDrawable = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        back.setCompoundDrawables(backDrawable, null, null, null);
        back.setText(PurchaseUtils.getWords("back_to_upper"));
        back.setTextColor(Color.GRAY);
        back.setTextSize(13);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this overlay and hands control back to the VerticalPayWindow passed in,
                // calling updateUIData(0) on it before showing it.
                MyCardWindow.this.removeWindow();
                mPW.updateUIData(0);
                mPW.showWindow(false);
            }
        });

        TextView title = new TextView(mActivity);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLP);
        title.setText(payName);
        title.setTextColor(Color.BLACK);
        title.setTextSize(13);

        navigationBar.addView(back);
        navigationBar.addView(title);

        View lineView = new View(mActivity);
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                XinydUtils.dip2px(mActivity, 1));
        // This LayoutParams object is shared by all four divider views, so changing its size or
        // margins changes every divider.
        lineLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, XinydUtils.dip2px(mActivity, 5));
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.rgb(205, 205, 205));

        LinearLayout payArea = new LinearLayout(mActivity);
        LinearLayout.LayoutParams payAreaLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        payArea.setLayoutParams(payAreaLP);
        payArea.setPadding(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15));
        payArea.setOrientation(LinearLayout.VERTICAL);
        payArea.setGravity(Gravity.CENTER_HORIZONTAL);

        tips = new TextView(mActivity);
        LinearLayout.LayoutParams tipsLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 270),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tips.setLayoutParams(tipsLP);
        // Built from the values initData computed; with balance "30" and price "100" the text ends
        // in the still-need words followed by "70.0".
        tips.setText(PurchaseUtils.getWords("current_balance") + virAmount + "  " + PurchaseUtils.getWords("still_need_pay") + needAmount);
        tips.setTextSize(13);
        tips.setTextColor(Color.BLACK);
        tips.setPadding(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);

        View lineView1 = new View(mActivity);
        lineView1.setLayoutParams(lineLp);
        lineView1.setBackgroundColor(Color.rgb(205, 205, 205));

        LinearLayout cardNumLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams cardNumLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 270),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardNumLL.setLayoutParams(cardNumLP);
        cardNumLL.setOrientation(LinearLayout.HORIZONTAL);
        cardNumLL.setPadding(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);

        TextView cardNumText = new TextView(mActivity);
        LinearLayout.LayoutParams cardNumTextLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 60),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardNumText.setLayoutParams(cardNumTextLP);
        cardNumText.setText(PurchaseUtils.getWords("mycard_number"));
        cardNumText.setTextSize(13);
        cardNumText.setTextColor(Color.BLACK);

        cardNumInput = new EditText(mActivity);
        LinearLayout.LayoutParams cardNumInputLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 200),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardNumInput.setLayoutParams(cardNumInputLP);
        cardNumInput.setHint(PurchaseUtils.getWords("enter_mycard_number"));
        cardNumInput.setTextSize(13);
        cardNumInput.setTextColor(Color.BLACK);
        cardNumInput.setSingleLine(true);
        cardNumInput.setBackground(null);
        cardNumLL.addView(cardNumText);
        cardNumLL.addView(cardNumInput);

        View lineView2 = new View(mActivity);
        lineView2.setLayoutParams(lineLp);
        lineView2.setBackgroundColor(Color.rgb(205, 205, 205));

        LinearLayout pwLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams pwLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 270),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pwLL.setLayoutParams(pwLP);
        pwLL.setOrientation(LinearLayout.HORIZONTAL);
        pwLL.setPadding(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);

        TextView pwText = new TextView(mActivity);
        LinearLayout.LayoutParams pwTextLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 60),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pwText.setLayoutParams(pwTextLP);
        pwText.setText(PurchaseUtils.getWords("mycard_password"));
        pwText.setTextSize(13);
        pwText.setTextColor(Color.BLACK);

        pwInput = new EditText(mActivity);
        LinearLayout.LayoutParams pwInputLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 200),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pwInput.setLayoutParams(pwInputLP);
        pwInput.setHint(PurchaseUtils.getWords("enter_mycard_password"));
        pwInput.setTextSize(13);
        pwInput.setTextColor(Color.BLACK);
        pwInput.setSingleLine(true);
        pwInput.setBackground(null);

        pwLL.addView(pwText);
        pwLL.addView(pwInput);

        View lineView3 = new View(mActivity);
        lineView3.setLayoutParams(lineLp);
        lineView3.setBackgroundColor(Color.rgb(205, 205, 205));

        Button payBtn = new Button(mActivity);
        LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 280),
                XinydUtils.dip2px(mActivity, 40));
        payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payBtn.setLayoutParams(payBtnLP);
        payBtn.setPadding(0, 0, 0, 0);
        payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        payBtn.setText(PurchaseUtils.getWords("recharge"));
        payBtn.setTextSize(20);
        payBtn.setTextColor(Color.WHITE);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Read at tap time rather than build time, so the latest edits are sent; empty
                    // fields go out as empty strings with no local check.
                    String cardId = cardNumInput.getText().toString();
                    String cardPwd = pwInput.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cardId", cardId);
                    jsonObject.put("cardPwd", cardPwd);
                    // The card fields reach the server as a JSON string stored on the order, e.g.
                    // {"cardId":"123","cardPwd":"abc"}, which initialPayOrder then sends.
                    payOrder.setPayMethodData(jsonObject.toString());

                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
                        @Override
                        public void onComplete(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply with no error_code defaults to -1 and so takes the
                                // failure branch.
                                int error_code = jsonObject.optInt("error_code", -1);
                                final String error_msg = jsonObject.optString("error_msg", "");
                                // A response without "data" is read as an empty object, so
                                // error_msg is still shown.
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                // A reply without virtual_amount falls back to virAmount, the
                                // balance read at construction, since that field is not reassigned
                                // later.
                                final String virtualAmount = data.optString("virtual_amount", virAmount);
                                final String orderSn = data.optString("order_sn", "");
                                if (error_code == 0) {
                                    // The order bookkeeping and the switch to PayCompleteWindow
                                    // run on the UI thread through runOnUiThread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(orderSn)) {
                                                payOrder.setOrderSn(orderSn);
                                                // The order serial is recorded in
                                                // ExtraOrderDBManager only when the server returned
                                                // a non-empty one.
                                                ExtraOrderDBManager.insertExtraOrder(orderSn);
                                            }
                                            MyCardWindow.this.removeWindow();
                                            new PayCompleteWindow(mActivity, payOrder, virtualAmount).showWindow(false);
                                        }
                                    });
                                } else {
                                    // The toast shows error_msg, which is an empty string when the
                                    // reply has none.
                                    XinydToastUtil.showMessage(mActivity, error_msg, Toast.LENGTH_LONG);
                                    // Posting to mWindow runs the balance-line update on the UI
                                    // thread, where view text may be changed.
                                    mWindow.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUIAndVirAmount(payOrder, virtualAmount);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parsing or handling errors land here and their message is shown
                                // as a toast.
                                XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
                            }
                            // Sits after both branches and the catch, so the dialog is dismissed
                            // even when the reply could not be parsed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView payNotice = new TextView(mActivity);
        LinearLayout.LayoutParams payNoticeLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        payNoticeLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payNotice.setLayoutParams(payNoticeLP);
        Drawable paynoticeDrawable = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_tip");
        // Bounds at half the intrinsic size draw the tip icon at half scale, e.g. a 48x48 image as
        // 24x24.
        paynoticeDrawable.setBounds(0, 0, paynoticeDrawable.getIntrinsicWidth()/2, paynoticeDrawable.getIntrinsicHeight()/2);
        payNotice.setCompoundDrawables(paynoticeDrawable, null, null, null);
        payNotice.setText(PurchaseUtils.getWords("mycard_pay_tip"));
        payNotice.setTextColor(Color.GRAY);
        payNotice.setTextSize(13);
        payNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCardWindow.this.removeWindow();
                // Passing this as the MyCardWindow argument lets the notice's back link re-show
                // this cached overlay with the entered card fields intact.
                new PayNoticeWindow(mActivity, null, MyCardWindow.this, null, PurchaseUtils.getWords("mycard_pay_tip_content")).showWindow(false);
            }
        });

        // Children stack top to bottom in this order: navigation bar, balance line, card-number
        // row, password row, pay button and tip link, with dividers between the middle rows.
        mainLayout.addView(navigationBar);
        mainLayout.addView(lineView);
        mainLayout.addView(tips);
        mainLayout.addView(lineView1);
        mainLayout.addView(cardNumLL);
        mainLayout.addView(lineView2);
        mainLayout.addView(pwLL);
        mainLayout.addView(lineView3);
        mainLayout.addView(payBtn);
        mainLayout.addView(payNotice);

        maskLayout.addView(mainLayout);
        mWindow = maskLayout;

        return mWindow;
    }

    public void removeWindow() {
        // Does nothing if the view was never built. From a click handler, already on the UI
        // thread, runOnUiThread runs the removal at once, so a window shown right after this call
        // is added after it.
        if (mWindow != null && mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });
        }
    }

    /**
     * Recomputes the amount owed from the server-reported balance and rewrites the balance line.
     * It then stores that balance into the matching currency of the shared allVirBalance entry, so
     * later reads of the cache see it.
     */
    private void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
        getNeedAmount(payOrder.getPayAmount(), virtualAmount);
        tips.setText(PurchaseUtils.getWords("current_balance") + virtualAmount + "  " + PurchaseUtils.getWords("still_need_pay") + needAmount);

        PayMethod payMethod = payOrder.getPayMethod();
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        String currencyId = payOrder.getCurrencyId();
        VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        if (virBalance != null) {
            ArrayList<Currency> currencyList = virBalance.getCurrencyList();
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                if (currencyId.equals(currency.getCurrencyId())) {
                    // Every currency with the order's currency id is updated; nothing is written
                    // when the payment method has no balance entry.
                    currency.setCurrencyCount(virtualAmount);
                }
            }
        }
    }
}
