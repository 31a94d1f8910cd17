/*
 * Builds a full-screen, dimmed overlay where the payer enters bank transfer details: the account
 * digits, the payer's name and the bank. It shows today's date and then submits the order.
 * createWindow builds the view tree once and caches it in mWindow, and showWindow adds that view
 * to the activity's WindowManager. The confirm button copies the inputs into the shared PayOrder
 * as JSON and sends it through PurchaseRequest.initialPayOrder. On success the order number is
 * recorded and this overlay is swapped for a BankPayResultWindow. The back link returns to the
 * VerticalPayWindow, and the tip link hands this instance to a BankInfoWindow.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds one lazily built overlay per instance, so later calls to createWindow reuse the same views
 * and keep whatever text was already entered.
 */
public class BankPurchaseWindow {

    /**
     * Root mask view, set at the end of createWindow and never cleared, so removeWindow and later
     * shows all refer to this one view.
     */
    private View mWindow;
    /**
     * Parent payment window that the back link returns to.
     */
    private VerticalPayWindow mPW;
    /**
     * Created in createWindow and read only when the pay button is clicked, so createWindow must
     * run before any click can happen.
     */
    private EditText accountInput, nameInput, bankInput;
    /**
     * Shown at the start of a pay click and dismissed when the order request completes.
     */
    private Dialog loadingDialog;
    private int backIndex = 0;
    /**
     * Shared with the parent and the next windows; the pay click writes extra data, method data
     * and the order number into it before passing it on.
     */
    private PayOrder payOrder;
    private Activity mActivity;

    /**
     * Only stores references; no views exist until createWindow or showWindow runs.
     */
    public BankPurchaseWindow(Activity activity, VerticalPayWindow pw, int defaultIndex, PayOrder order) {
        mActivity = activity;
        mPW = pw;
        backIndex = defaultIndex;
        payOrder = order;
    }

    /**
     * Locks orientation if needed, then attaches the cached or newly built overlay; any exception
     * while building or adding is caught and the overlay simply does not appear.
     */
    public void showWindow(boolean isLandscape) {
        // A negative requested orientation means none is fixed (for example unspecified, -1), so
        // only then is the screen locked to landscape or portrait from the argument; an
        // orientation the activity already set is left alone.
        if (mActivity.getRequestedOrientation() < 0) {
            int layout = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(layout);
        }
        try {
            View window = createWindow();
            // Full-width and full-height parameters, passing 1000 as the window type with
            // fullscreen and keep-screen-on flags; the translucent pixel format lets the
            // half-transparent mask show what lies beneath.
            WindowManager.LayoutParams params =
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            1000,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // Adding the same cached view while it is still attached makes WindowManager throw,
            // which the catch below absorbs.
            mActivity.getWindowManager().addView(window, params);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached view if one exists; otherwise it builds the mask, then a 300dp card of
     * navigation bar, fields, dividers and pay button, and stores it.
     */
    public View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        // Loading dialog is created here, so it exists only after the first build; the pay click
        // checks it for null anyway.
        loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");

        LinearLayout maskLayout = new LinearLayout(mActivity);
        maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // ARGB colour with alpha 0x80 (128 of 255, about 50%) over black, which dims everything
        // behind the centred card.
        maskLayout.setBackgroundColor(0x80000000);
        maskLayout.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(mActivity);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));

        //navigation bar
        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
        navigationBar.setBackgroundColor(Color.TRANSPARENT);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
        //back button
        TextView back = new TextView(mActivity);
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backLp);
        Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());
        back.setCompoundDrawables(backPic, null, null, null);
        back.setText(PurchaseUtils.getWords("back_to_upper"));
        back.setTextColor(Color.GRAY);
        back.setTextSize(13f);
        // Detaches this overlay, asks the parent to refresh with index 0, and shows it again;
        // passing false only affects orientation when none is fixed yet.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeWindow();
                mPW.updateUIData(0);
                mPW.showWindow(false);
            }
        });
        //title
        TextView title = new TextView(mActivity);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLp);
        title.setText(PurchaseUtils.getWords("confirm_pay_info"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(13f);
        navigationBar.addView(back);
        navigationBar.addView(title);

        View lineView = new View(mActivity);
        LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
        lineViewLp.setMargins(0,XinydUtils.dip2px(mActivity, 5),0,XinydUtils.dip2px(mActivity, 5));
        lineView.setLayoutParams(lineViewLp);
        lineView.setBackgroundColor(Color.rgb(205, 205, 205));

        //bank info tip
        TextView bankTip = new TextView(mActivity);
        LinearLayout.LayoutParams bankTipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bankTipLp.setMargins(XinydUtils.dip2px(mActivity, 25), 0, 0, 0);
        bankTip.setLayoutParams(bankTipLp);
        Drawable bankTipPic = XinydPictureUtils.getDrawableFromResource(mActivity, "bank_tip");
        // Bounds of half the minimum width and height make the tip icon draw at half its natural
        // size.
        bankTipPic.setBounds(0, 0, bankTipPic.getMinimumWidth()/2, bankTipPic.getMinimumHeight()/2);
        bankTip.setCompoundDrawables(bankTipPic, null, null, null);
        bankTip.setText(PurchaseUtils.getWords("pay_bank_info"));
        bankTip.setTextColor(Color.GRAY);
        bankTip.setTextSize(15f);
        // Passing this lets the info window refer back to this instance; its cached view keeps the
        // entered text.
        bankTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeWindow();
                BankInfoWindow biw = new BankInfoWindow(mActivity, BankPurchaseWindow.this, payOrder);
                biw.showWindow(false);
            }
        });

        //bank account fill in
        LinearLayout accountLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams accountLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        accountLp.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15), 0, 0);
        accountLL.setLayoutParams(accountLp);
        accountLL.setOrientation(LinearLayout.HORIZONTAL);
        accountLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView accountText = new TextView(mActivity);
        accountText.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        accountText.setText(PurchaseUtils.getWords("account_last_five_num"));
        accountText.setTextSize(13f);
        accountText.setTextColor(Color.BLACK);
        accountText.setPadding(0, 0, 0, 0);
        accountInput = new EditText(mActivity);
        LinearLayout.LayoutParams accountInputLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        accountInputLp.setMargins(XinydUtils.dip2px(mActivity, 10), 0, 0, 0);
        accountInput.setLayoutParams(accountInputLp);
        accountInput.setHint(PurchaseUtils.getWords("enter_account_num"));
        accountInput.setTextSize(13f);
        accountInput.setTextColor(Color.BLACK);
        accountInput.setSingleLine(true);
        accountInput.setBackground(null);
        // Caps the field at 5 characters but does not restrict them to digits, and an empty field
        // is still accepted on submit.
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        accountInput.setPadding(0, 0, 0, 0);
        accountLL.addView(accountText);
        accountLL.addView(accountInput);

        //line
        View lineView2 = new View(mActivity);
        // The same LayoutParams object serves every divider, so a change to lineViewLp alters all
        // five lines at once.
        lineView2.setLayoutParams(lineViewLp);
        lineView2.setBackgroundColor(Color.rgb(205, 205, 205));

        //payer name fill in
        LinearLayout nameLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
        nameLL.setLayoutParams(nameLp);
        nameLL.setOrientation(LinearLayout.HORIZONTAL);
        nameLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView nameText = new TextView(mActivity);
        nameText.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        nameText.setText(PurchaseUtils.getWords("pay_name"));
        nameText.setTextSize(13f);
        nameText.setTextColor(Color.BLACK);
        nameText.setPadding(0, 0, 0, 0);
        nameInput = new EditText(mActivity);
        LinearLayout.LayoutParams nameInputLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        nameInputLp.setMargins(XinydUtils.dip2px(mActivity, 10), 0, 0, 0);
        nameInput.setLayoutParams(nameInputLp);
        nameInput.setHint(PurchaseUtils.getWords("enter_pay_name"));
        nameInput.setTextSize(13f);
        nameInput.setTextColor(Color.BLACK);
        nameInput.setSingleLine(true);
        nameInput.setBackground(null);
        nameInput.setPadding(0, 0, 0, 0);
        nameLL.addView(nameText);
        nameLL.addView(nameInput);

        //line
        View lineView3 = new View(mActivity);
        lineView3.setLayoutParams(lineViewLp);
        lineView3.setBackgroundColor(Color.rgb(205, 205, 205));

        //bank fill in
        LinearLayout bankLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankLp.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
        bankLL.setLayoutParams(bankLp);
        bankLL.setOrientation(LinearLayout.HORIZONTAL);
        bankLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView bankText = new TextView(mActivity);
        bankText.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankText.setText(PurchaseUtils.getWords("pay_bank"));
        bankText.setTextSize(13f);
        bankText.setTextColor(Color.BLACK);
        bankText.setPadding(0, 0, 0, 0);
        bankInput = new EditText(mActivity);
        LinearLayout.LayoutParams bankInputLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankInputLp.setMargins(XinydUtils.dip2px(mActivity, 10), 0, 0, 0);
        bankInput.setLayoutParams(bankInputLp);
        bankInput.setHint(PurchaseUtils.getWords("enter_pay_bank"));
        bankInput.setTextSize(13f);
        bankInput.setTextColor(Color.BLACK);
        bankInput.setSingleLine(true);
        bankInput.setBackground(null);
        bankInput.setPadding(0, 0, 0, 0);
        bankLL.addView(bankText);
        bankLL.addView(bankInput);

        //line
        View lineView4 = new View(mActivity);
        lineView4.setLayoutParams(lineViewLp);
        lineView4.setBackgroundColor(Color.rgb(205, 205, 205));

        //time
        LinearLayout timeLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLp.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
        timeLL.setLayoutParams(timeLp);
        timeLL.setOrientation(LinearLayout.HORIZONTAL);
        timeLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView timeText = new TextView(mActivity);
        timeText.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        timeText.setText(PurchaseUtils.getWords("pay_time"));
        timeText.setTextSize(13f);
        timeText.setTextColor(Color.BLACK);
        timeText.setPadding(0, 0, 0, 0);
        // Read-only label, not an input, filled once at build time; it is not updated if the
        // overlay stays open past midnight.
        TextView timeInput = new TextView(mActivity);
        LinearLayout.LayoutParams timeInputLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        timeInputLp.setMargins(XinydUtils.dip2px(mActivity, 10), 0, 0, 0);
        timeInput.setLayoutParams(timeInputLp);
        timeInput.setTextSize(13f);
        timeInput.setTextColor(Color.BLACK);
        timeInput.setSingleLine(true);
        timeInput.setBackground(null);
        timeInput.setPadding(0, 0, 0, 0);
        timeInput.setText(getCurrentDate());
        timeLL.addView(timeText);
        timeLL.addView(timeInput);

        //line
        View lineView5 = new View(mActivity);
        lineView5.setLayoutParams(lineViewLp);
        lineView5.setBackgroundColor(Color.rgb(205, 205, 205));

        //pay button
        Button payBtn = new Button(mActivity);
        LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), XinydUtils.dip2px(mActivity, 40));
        payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payBtn.setLayoutParams(payBtnLP);
        payBtn.setPadding(0, 0, 0, 0);
        payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
        payBtn.setTextSize(20f);
        payBtn.setTextColor(Color.WHITE);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only when it is not already showing, which avoids a second
                // show on repeated clicks.
                if(loadingDialog != null && !loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                // Values are read without validation, so any field may be an empty string when the
                // order is sent.
                String account = accountInput.getText().toString();
                String name = nameInput.getText().toString();
                String bankName = bankInput.getText().toString();
                // Extra data receives only the account digits, while the full set of details goes
                // into the method data below.
                payOrder.setExtraData(account);
                try {
                    JSONObject json = new JSONObject();
                    json.put("bank_account", account);
                    json.put("name", name);
                    json.put("bank_name", bankName);
                    // pay_time is milliseconds since the epoch at click time, not the date string
                    // displayed in the form, giving JSON such as
                    // {"bank_account":"12345","name":...,"bank_name":...,"pay_time":<millis>}.
                    json.put("pay_time", System.currentTimeMillis());

                    payOrder.setPayMethodData(json.toString());
                    //下订单
                    PurchaseRequest.initialPayOrder(payOrder,new PurchaseRequest.OnInitialPayOrderListener() {
                        @Override
                        public void onComplete(String res) {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            try {
                                JSONObject json = new JSONObject(res);
                                // A missing error_code defaults to -1 and is handled as a failure,
                                // so only an explicit 0 counts as success.
                                int errorCode = json.optInt("error_code", -1);
                                if (errorCode == 0) {
                                    // getJSONObject throws if "data" is absent; the catch below
                                    // then logs the error and the overlay stays open with the
                                    // dialog already dismissed.
                                    String orderSn = json.getJSONObject("data").optString("order_sn", "");
                                    // An empty order number is neither stored nor recorded, but
                                    // the flow still moves on to the result window.
                                    if(!TextUtils.isEmpty(orderSn)) {
                                        payOrder.setOrderSn(orderSn);
                                        ExtraOrderDBManager.insertExtraOrder(orderSn);
                                    }

                                    // Swapping windows is posted to the UI thread, so it works
                                    // whichever thread delivers the callback.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeWindow();
                                            BankPayResultWindow bprw = new BankPayResultWindow(mActivity, false, payOrder);
                                            bprw.showWindow(false);
                                        }
                                    });
                                } else {
                                    // optString yields an empty string when error_msg is missing,
                                    // so the toast may be blank.
                                    XinydToastUtil.showMessage(mActivity, json.optString("error_msg"));
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //fill in all the views
        mainLayout.addView(navigationBar);
        mainLayout.addView(lineView);
        mainLayout.addView(bankTip);
        mainLayout.addView(accountLL);
        mainLayout.addView(lineView2);
        mainLayout.addView(nameLL);
        mainLayout.addView(lineView3);
        mainLayout.addView(bankLL);
        mainLayout.addView(lineView4);
        mainLayout.addView(timeLL);
        mainLayout.addView(lineView5);
        mainLayout.addView(payBtn);
        maskLayout.addView(mainLayout);

        // Caching here is what makes every later createWindow call return this same tree.
        mWindow = maskLayout;
        return mWindow;
    }

    /**
     * Removal is posted to the UI thread; the view must currently be attached, because
     * WindowManager rejects removing a view it does not hold.
     */
    public void removeWindow() {
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // mWindow stays set after removal, so a later showWindow re-adds the same view
                    // with its inputs intact.
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });
        }
    }

    /**
     * Formats the current moment as four-digit year, month and day joined by hyphens, using the
     * default locale and time zone.
     */
    private String getCurrentDate(){
        Date d=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String str=sdf.format(d);
        return str;
    }
}
