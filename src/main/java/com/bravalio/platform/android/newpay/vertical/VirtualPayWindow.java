/*
 * Builds and shows a full-screen overlay that pays an order from a virtual balance. The
 * constructor reads the balance for the order's payment method and currency from
 * PurchaseConstant.allVirBalance. createWindow builds the view tree once and caches it, and
 * showWindow attaches it to the activity's window manager. The recharge button sends the order
 * through PurchaseRequest.initialPayOrder; on error_code 0 it stores and records the returned
 * order number, removes this overlay and opens PayCompleteWindow. The back link returns to the
 * VerticalPayWindow given to the constructor, and the notice link swaps this overlay for a
 * PayNoticeWindow that keeps a reference back to this one.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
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
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnInitialPayOrderListener;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class VirtualPayWindow {

    private int backIndex = 0;
    /**
     * Balance text shown in the balance label; it stays "0" when there is no balance entry for the
     * payment method or no currency in it matches the order's currency id.
     */
    private String virAmount = "0";
    /**
     * Window the back link returns to; it receives updateUIData(0) and is shown in portrait.
     */
    private VerticalPayWindow mPW;

    private Activity mActivity;
    /**
     * Root view, set on the first createWindow call and reused afterwards; removeWindow detaches
     * this same view, and it is kept so showWindow can attach it again.
     */
    private View mWindow;

    private String payName;
    private PayOrder payOrder;

    /**
     * Created in createWindow, so it is null until the window has been built; shown while the
     * recharge request is running.
     */
    private Dialog loadingDialog;

    /**
     * 构造函数
     */
    public VirtualPayWindow(Activity act, VerticalPayWindow pw, int index, String pn, PayOrder po) {
        // The order must be non-null and carry a payment method, because initData dereferences
        // both before any view exists.
        mActivity = act;
        mPW = pw;
        backIndex = index;
        payName = pn;
        payOrder = po;
        // Runs in the constructor so virAmount is set before createWindow reads it into the
        // balance label.
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        PayMethod payMethod = payOrder.getPayMethod();
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        String currencyId = payOrder.getCurrencyId();

        // A missing entry for the payment method leaves virAmount at "0".
        VirtualBalance virBalance = PurchaseConstant.allVirBalance
                .get(paymentUniqueId);
        if (virBalance != null) {
            ArrayList<Currency> currencyList = virBalance.getCurrencyList();
            // The loop does not stop at the first match, so with duplicates the last one wins: for
            // [A:"10", B:"5", B:"7"] and currency id B, virAmount ends as "7". The order's
            // currency id must be non-null here, since equals is called on it.
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                if (currencyId.equals(currency.getCurrencyId())) {
                    virAmount = currency.getCurrencyCount();
                }
            }
        }
    }

    /**
     * 显示窗口
     *
     * @param isLandscape 横竖屏
     */
    public void showWindow(boolean isLandscape) {
        // A negative requested orientation is the platform's "unspecified" value; only then is the
        // orientation locked to the requested mode, so an orientation the activity already fixed
        // is kept.
        if (mActivity.getRequestedOrientation() < 0) {
            int ori = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(ori);
        }
        // Any exception while building or attaching the view is caught and dropped, so the caller
        // gets no signal when nothing appears.
        try {
            View view = createWindow();
            // Full-size sub-window that keeps the screen on and is translucent, so the dimmed mask
            // lets the screen underneath show through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // createWindow returns the cached view, so removeWindow must run before showWindow is
            // called again on the same instance.
            mActivity.getWindowManager().addView(view, params);
        } catch (Exception e) {
        }
    }

    /**
     * 创建视图
     */
    public View createWindow() {
        if (mWindow != null)
            return mWindow;

        loadingDialog = XinydUtils.createLoadingDialog(mActivity,
                XinydUtils.getWords("loading"), "pay_loading");

        LinearLayout masklayout = new LinearLayout(mActivity);
        masklayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Half-transparent black in ARGB (alpha 0x80), which dims everything behind the centered
        // card.
        masklayout.setBackgroundColor(0x80000000);
        masklayout.setGravity(Gravity.CENTER);

        LinearLayout mainlayout = new LinearLayout(mActivity);
        // The card is a fixed 300dp wide and grows in height to fit its rows.
        mainlayout.setLayoutParams(new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 300), LayoutParams.WRAP_CONTENT));
        mainlayout.setBackground(XinydPictureUtils.getDrawableFromResource(
                mActivity, "new_purchase_background"));
        mainlayout.setOrientation(LinearLayout.VERTICAL);
        mainlayout.setPadding(XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 15));

        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, XinydUtils.dip2px(mActivity, 40)));
        navigationBar.setBackgroundColor(Color.TRANSPARENT);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5));

        TextView back = new TextView(mActivity);
        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backlp.addRule(RelativeLayout.CENTER_VERTICAL);
        backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backlp);
        Drawable backIcon = XinydPictureUtils.getDrawableFromResource(mActivity,
                "new_purchase_back");
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(),
                backIcon.getIntrinsicHeight());
        back.setCompoundDrawables(backIcon, null, null, null);
        back.setText(PurchaseUtils.getWords("back_to_upper"));
        back.setTextColor(Color.GRAY);
        back.setTextSize(13);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is removed before the parent window is refreshed and shown, so the
                // two windows are never stacked.
                removeWindow();
                mPW.updateUIData(0);
                mPW.showWindow(false);
            }
        });

        TextView nTitle = new TextView(mActivity);
        RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titlelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        nTitle.setLayoutParams(titlelp);
        nTitle.setText(payName);
        nTitle.setTextColor(Color.BLACK);
        nTitle.setTextSize(13);

        navigationBar.addView(back);
        navigationBar.addView(nTitle);

        // 分隔线
        View lineView = new View(mActivity);
        // This LayoutParams object is shared by both divider lines, so changing it changes both.
        LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, XinydUtils.dip2px(mActivity, 1));
        linelp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0,
                XinydUtils.dip2px(mActivity, 5));
        lineView.setLayoutParams(linelp);
        lineView.setBackgroundColor(Color.rgb(205, 205, 205));

        LinearLayout payArea = new LinearLayout(mActivity);
        LinearLayout.LayoutParams pralp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        payArea.setLayoutParams(pralp);
        payArea.setPadding(XinydUtils.dip2px(mActivity, 15),
                XinydUtils.dip2px(mActivity, 15),
                XinydUtils.dip2px(mActivity, 15),
                XinydUtils.dip2px(mActivity, 15));
        payArea.setOrientation(LinearLayout.VERTICAL);
        payArea.setGravity(Gravity.CENTER_HORIZONTAL);

        // 支付提示
        TextView tips = new TextView(mActivity);
        tips.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(
                mActivity, 270), LayoutParams.WRAP_CONTENT));
        // Label text followed by the order's pay amount as returned by getPayAmount.
        tips.setText(PurchaseUtils.getWords("had_pay_amount") + payOrder.getPayAmount());
        tips.setTextSize(15);
        tips.setTextColor(Color.BLACK);
        tips.setPadding(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);

        // 账户余额
        TextView balance = new TextView(mActivity);
        balance.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils
                .dip2px(mActivity, 270), LayoutParams.WRAP_CONTENT));
        // Shows the balance string found by initData, or "0".
        balance.setText(PurchaseUtils.getWords("account_balance") + virAmount);
        balance.setTextSize(15);
        balance.setTextColor(Color.BLACK);
        balance.setPadding(XinydUtils.dip2px(mActivity, 15),
                XinydUtils.dip2px(mActivity, 15), 0, 0);

        // 分隔线
        View lineView1 = new View(mActivity);
        lineView1.setLayoutParams(linelp);
        lineView1.setBackgroundColor(Color.rgb(205, 205, 205));

        Button pdBut = new Button(mActivity);
        LinearLayout.LayoutParams butlp = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 280),
                XinydUtils.dip2px(mActivity, 40));
        butlp.setMargins(XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 10), 0, 0);
        pdBut.setLayoutParams(butlp);
        pdBut.setPadding(0, 0, 0, 0);
        pdBut.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(
                mActivity, "pay_button_background"));
        pdBut.setText(PurchaseUtils.getWords("recharge"));
        pdBut.setTextSize(20);
        pdBut.setTextColor(Color.WHITE);
        pdBut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The show is guarded so a second tap while the request is running does not
                    // show the dialog twice.
                    if (loadingDialog != null && !loadingDialog.isShowing())
                        loadingDialog.show();

                    // onComplete receives the raw response body as a JSON string.
                    PurchaseRequest.initialPayOrder(payOrder, new OnInitialPayOrderListener() {

                        @Override
                        public void onComplete(String res) {
                            try {
                                JSONObject jsobj = new JSONObject(res);
                                // A response without error_code reads as -1 and takes the failure
                                // path, showing error_msg as a toast; that text is empty when the
                                // field is absent.
                                int error_code = jsobj.optInt("error_code", -1);
                                String error_msg = jsobj.optString("error_msg", "");
                                if (error_code == 0) {
                                    // getJSONObject throws when "data" is missing, which sends a
                                    // successful code without data to the catch block and its
                                    // toast.
                                    JSONObject data_jsobj = jsobj.getJSONObject("data");
                                    final String virtual_amount = data_jsobj.optString("virtual_amount", "");
                                    final String order_sn = data_jsobj.optString("order_sn", "");

                                    // View changes are posted with runOnUiThread, so they run on
                                    // the UI thread whichever thread delivers onComplete.
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The order number is stored on the order and recorded
                                            // only when non-empty; the completion window opens
                                            // either way, with virtual_amount "" when the field is
                                            // absent.
                                            if (!TextUtils.isEmpty(order_sn)) {
                                                payOrder.setOrderSn(order_sn);
                                                ExtraOrderDBManager.insertExtraOrder(order_sn);
                                            }
                                            removeWindow();
                                            PayCompleteWindow pcw = new PayCompleteWindow(
                                                    mActivity, payOrder, virtual_amount);
                                            pcw.showWindow(false);
                                        }
                                    });
                                } else {
                                    // Failure keeps this overlay open so the user can retry; the
                                    // dialog is dismissed below.
                                    XinydToastUtil.showMessage(mActivity, error_msg, Toast.LENGTH_LONG);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse errors and missing data fields end here, with the
                                // exception message shown as a toast.
                                XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
                            }
                            // Reached on success, failure and exception alike, so the dialog never
                            // stays up after a response.
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 提示
        TextView notice = new TextView(mActivity);
        LinearLayout.LayoutParams noticelp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        noticelp.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
        notice.setLayoutParams(noticelp);
        Drawable tipicon = XinydPictureUtils.getDrawableFromResource(
                mActivity, "new_purchase_tip");
        // The tip icon is drawn at half its intrinsic width and height, e.g. 40x40 pixels becomes
        // 20x20.
        tipicon.setBounds(0, 0, tipicon.getIntrinsicWidth() / 2,
                tipicon.getIntrinsicHeight() / 2);
        notice.setCompoundDrawables(tipicon, null, null, null);
        notice.setText(PurchaseUtils.getWords("mycard_pay_tip"));
        notice.setTextColor(Color.GRAY);
        notice.setTextSize(13);
        notice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This overlay is removed first and passed to PayNoticeWindow as its fourth
                // argument, together with the notice content text.
                removeWindow();
                PayNoticeWindow pnw = new PayNoticeWindow(mActivity, null,
                        null, VirtualPayWindow.this, PurchaseUtils.getWords("mycard_pay_tip_content"));
                pnw.showWindow(false);
            }
        });

        // The order of these calls sets the top-to-bottom order of the rows in the vertical card.
        mainlayout.addView(navigationBar);
        mainlayout.addView(lineView);
        mainlayout.addView(tips);
        mainlayout.addView(balance);
        mainlayout.addView(lineView1);
        mainlayout.addView(pdBut);
        mainlayout.addView(notice);

        masklayout.addView(mainlayout);

        mWindow = masklayout;
        return mWindow;
    }

    /**
     * 移除视图
     */
    public void removeWindow() {
        // Before the first createWindow call there is no view and nothing happens; the removal is
        // posted to the UI thread so this can be called from the request callback.
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });

        }
    }
}
