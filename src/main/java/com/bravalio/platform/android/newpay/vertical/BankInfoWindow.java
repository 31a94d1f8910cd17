/*
 * Builds a full-screen overlay that shows bank-transfer details for a payment and, in one mode,
 * lets the user confirm the order with the server. The constructor fixes the mode: with no parent
 * purchase window the overlay is the "virtual bank" variant, otherwise the regular bank variant.
 * createWindow builds the view tree once and caches it, showWindow adds that view to the
 * activity's window manager, and removeWindow takes it off again on the UI thread. The confirm
 * button sends the order through PurchaseRequest, stores the returned order number and digits,
 * then replaces this overlay with a BankPayResultWindow; failures go through onPayOrderFailed.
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
import android.view.WindowManager;
import android.widget.Button;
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

import java.util.regex.Pattern;

import org.json.JSONObject;

public class BankInfoWindow {
    /**
     * Host activity; it supplies the window manager, the UI thread and the context for every view
     * built here.
     */
    private Activity mActivity;
    /**
     * Purchase window to return to on "back"; null selects the virtual-bank mode.
     */
    private BankPurchaseWindow mBpw;
    /**
     * Root of the built overlay, cached so repeated createWindow calls reuse one view tree;
     * removeWindow does not clear it.
     */
    private View mWindow;
    /**
     * Chooses which rows, texts and button appear; set once in the constructor and never changed
     * afterwards.
     */
    private boolean isVirtualBank = false;
    /**
     * Order sent to the server on confirm, and updated in place with the order number and extra
     * data from the reply.
     */
    private PayOrder payOrder;
    /**
     * Created on the first createWindow call, shown while the order request runs and dismissed on
     * success or failure.
     */
    private Dialog loadingDialog;
    public BankInfoWindow(Activity activity, BankPurchaseWindow bpw, PayOrder po) {
        mActivity = activity;
        mBpw = bpw;
        payOrder = po;
        // A null parent window means the virtual-bank layout, which is also the only layout that
        // shows the confirm button.
        isVirtualBank = (bpw == null);
    }

    public void showWindow(boolean isLandscape) {
        // A negative value is SCREEN_ORIENTATION_UNSPECIFIED, so the orientation is locked only
        // when the activity has not already chosen one; an existing choice is left alone.
        if(mActivity.getRequestedOrientation() < 0) {
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(orientation);
        }

        // Any exception from building the view or attaching it is caught here and ignored, so the
        // caller gets no signal and the overlay simply does not appear.
        try {
            View view = createWindow();

            // Panel window filling the screen, kept awake while shown; TRANSLUCENT lets the
            // half-transparent mask behind the card show the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            mActivity.getWindowManager().addView(view, params);
        }
        catch (Exception e) {
        }
    }

    /**
     * Builds the overlay on the first call and returns the cached root on every later call, so the
     * views, listeners and loading dialog are created once per instance.
     */
    public View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        // The dialog exists before the button listener can run, but the listener still checks it
        // for null.
        loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"),"pay_loading");

        LinearLayout maskLayout = new LinearLayout(mActivity);
        maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Alpha 128 of 255 gives a roughly half-opaque black mask over the whole screen; the card
        // is centred inside it.
        maskLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
        maskLayout.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(mActivity);
        // Card is 300dp wide; its rows below are 280dp wide with a 15dp left margin, fitting
        // inside its 5dp side padding.
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 15));


        // 40dp header row holding the back link on the left and the title centred over the full
        // width.
        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
        navigationBar.setBackgroundColor(0x00000000);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5));

        TextView back = new TextView(mActivity);
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backLp);
        Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
        // Bounds must be set before setCompoundDrawables, which draws the image at those bounds
        // rather than at its intrinsic size.
        backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());
        back.setCompoundDrawables(backPic, null, null, null);
        back.setText(PurchaseUtils.getWords("back_to_upper"));
        back.setTextColor(Color.GRAY);
        back.setTextSize(13);
        // Back removes this overlay and reopens the parent purchase window; in virtual-bank mode
        // there is no parent, so back only closes the overlay.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               removeWindow();
               if (mBpw != null) {
                   mBpw.showWindow(false);
               }
            }
        });

        TextView title = new TextView(mActivity);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLp);
        title.setText(PurchaseUtils.getWords("pay_bank_info"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(13);


        navigationBar.addView(back);
        navigationBar.addView(title);

        // 1dp grey divider with 5dp above and below, separating the header from the detail rows.
        View lineView = new View(mActivity);
        LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,XinydUtils.dip2px(mActivity, 1));
        lineViewLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, XinydUtils.dip2px(mActivity, 5));
        lineView.setLayoutParams(lineViewLp);
        lineView.setBackgroundColor(Color.rgb(205, 205, 205));

        // Each detail row below uses the same pattern: an 80dp label on the left and a 180dp value
        // on the right, 15dp below the previous row.
        LinearLayout bankNameLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankNameLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankNameLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        bankNameLL.setLayoutParams(bankNameLp);
        bankNameLL.setOrientation(LinearLayout.HORIZONTAL);
        bankNameLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView bankName = new TextView(mActivity);
        bankName.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankName.setText(PurchaseUtils.getWords("bank_name"));
        bankName.setTextSize(13);
        bankName.setTextColor(Color.BLACK);
        bankName.setPadding(0,0,0,0);

        TextView bankNameContent = new TextView(mActivity);
        bankNameContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        // Bank name text differs by mode; the label is shared.
        if (!isVirtualBank) {
            bankNameContent.setText(PurchaseUtils.getWords("bank_name_content"));
        }
        else {
            bankNameContent.setText(PurchaseUtils.getWords("virtual_bank_name_content"));
        }

        bankNameContent.setTextSize(13);
        bankNameContent.setTextColor(Color.BLACK);
        bankNameContent.setPadding(0,0,0,0);

        bankNameLL.addView(bankName);
        bankNameLL.addView(bankNameContent);


        LinearLayout bankCodeLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankCodeLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankCodeLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        bankCodeLL.setLayoutParams(bankCodeLp);
        bankCodeLL.setOrientation(LinearLayout.HORIZONTAL);
        bankCodeLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView bankCode = new TextView(mActivity);
        bankCode.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankCode.setText(PurchaseUtils.getWords("bank_code"));
        bankCode.setTextSize(13);
        bankCode.setTextColor(Color.BLACK);
        bankCode.setPadding(0,0,0,0);

        TextView bankCodeContent = new TextView(mActivity);
        bankCodeContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        // The bank code shown depends on the mode; both values are fixed strings rather than words
        // looked up by key.
        if (!isVirtualBank) {
            bankCodeContent.setText("822");
        }
        else {
            bankCodeContent.setText("808");
        }

        bankCodeContent.setTextSize(13);
        bankCodeContent.setTextColor(Color.BLACK);
        bankCodeContent.setPadding(0,0,0,0);

        bankCodeLL.addView(bankCode);
        bankCodeLL.addView(bankCodeContent);


        // Account row is built in both modes but attached only in the regular bank mode.
        LinearLayout bankAccountLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankAccountLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankAccountLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        bankAccountLL.setLayoutParams(bankAccountLp);
        bankAccountLL.setOrientation(LinearLayout.HORIZONTAL);
        bankAccountLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView bankAccount = new TextView(mActivity);
        bankAccount.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankAccount.setText(PurchaseUtils.getWords("bank_account"));
        bankAccount.setTextSize(13);
        bankAccount.setTextColor(Color.BLACK);
        bankAccount.setPadding(0,0,0,0);

        TextView bankAccountContent = new TextView(mActivity);
        bankAccountContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankAccountContent.setText("9015-4045-6255");
        bankAccountContent.setTextSize(13);
        bankAccountContent.setTextColor(Color.BLACK);
        bankAccountContent.setPadding(0,0,0,0);

        bankAccountLL.addView(bankAccount);
        bankAccountLL.addView(bankAccountContent);


        // Account-name row, attached only in the regular bank mode.
        LinearLayout accountNameLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams accountNameLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        accountNameLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        accountNameLL.setLayoutParams(accountNameLp);
        accountNameLL.setOrientation(LinearLayout.HORIZONTAL);
        accountNameLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView accountName = new TextView(mActivity);
        accountName.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        accountName.setText(PurchaseUtils.getWords("account_name"));
        accountName.setTextSize(13);
        accountName.setTextColor(Color.BLACK);
        accountName.setPadding(0,0,0,0);

        TextView accountNameContent = new TextView(mActivity);
        accountNameContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        accountNameContent.setText(PurchaseUtils.getWords("account_name_content"));
        accountNameContent.setTextSize(13);
        accountNameContent.setTextColor(Color.BLACK);
        accountNameContent.setPadding(0,0,0,0);

        accountNameLL.addView(accountName);
        accountNameLL.addView(accountNameContent);


        // Row built from the "vip_manager" word keys, attached only in the regular bank mode.
        LinearLayout vipLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams vipLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        vipLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        vipLL.setLayoutParams(vipLp);
        vipLL.setOrientation(LinearLayout.HORIZONTAL);
        vipLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView vip = new TextView(mActivity);
        vip.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        vip.setText(PurchaseUtils.getWords("vip_manager"));
        vip.setTextSize(13);
        vip.setTextColor(Color.BLACK);
        vip.setPadding(0,0,0,0);

        TextView vipContent = new TextView(mActivity);
        vipContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        vipContent.setText(PurchaseUtils.getWords("vip_manager_content"));
        vipContent.setTextSize(13);
        vipContent.setTextColor(Color.BLACK);
        vipContent.setPadding(0,0,0,0);

        vipLL.addView(vip);
        vipLL.addView(vipContent);


        LinearLayout timeLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        timeLL.setLayoutParams(timeLp);
        timeLL.setOrientation(LinearLayout.HORIZONTAL);
        timeLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView time = new TextView(mActivity);
        time.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        time.setText(PurchaseUtils.getWords("service_time"));
        time.setTextSize(13);
        time.setTextColor(Color.BLACK);
        time.setPadding(0,0,0,0);

        TextView timeContent = new TextView(mActivity);
        timeContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        // Regular mode takes its service-time text from the word table; virtual mode shows a fixed
        // time range.
        if (!isVirtualBank) {
            timeContent.setText(PurchaseUtils.getWords("service_time_bank"));
        }
        else {
            timeContent.setText("9:00-24:00");
        }

        timeContent.setTextSize(13);
        timeContent.setTextColor(Color.BLACK);
        timeContent.setPadding(0,0,0,0);

        timeLL.addView(time);
        timeLL.addView(timeContent);


        // Transfer-time row, attached only in the virtual-bank mode.
        LinearLayout transferLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams transferLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        transferLp.setMargins(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
        transferLL.setLayoutParams(transferLp);
        transferLL.setOrientation(LinearLayout.HORIZONTAL);
        transferLL.setGravity(Gravity.CENTER_VERTICAL);
        TextView transfer = new TextView(mActivity);
        transfer.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        transfer.setText(PurchaseUtils.getWords("transfer_time"));
        transfer.setTextSize(13);
        transfer.setTextColor(Color.BLACK);
        transfer.setPadding(0,0,0,0);

        TextView transferContent = new TextView(mActivity);
        transferContent.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
        transferContent.setText(PurchaseUtils.getWords("transfer_time_content"));
        transferContent.setTextSize(13);
        transferContent.setTextColor(Color.BLACK);
        transferContent.setPadding(0,0,0,0);

        transferLL.addView(transfer);
        transferLL.addView(transferContent);

        // Confirm button, 280dp by 40dp; it is attached only in the virtual-bank mode, so its
        // listener can only fire there.
        Button payBtn = new Button(mActivity);
        LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), XinydUtils.dip2px(mActivity, 40));
        payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payBtn.setLayoutParams(payBtnLP);
        payBtn.setPadding(0,0,0,0);
        payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
        payBtn.setTextSize(20);
        payBtn.setTextColor(Color.WHITE);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the loading dialog unless it is already up, which keeps a second tap from
                // calling show twice while a request is pending.
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
                PurchaseRequest.initialPayOrder(payOrder,new PurchaseRequest.OnInitialPayOrderListener() {

                    @Override
                    public void onComplete(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing error_code defaults to -1, so only an explicit 0 counts as
                            // success; anything else goes to the failure path with the server's
                            // message.
                            int errorCode = json.optInt("error_code",-1);
                            if (errorCode == 0) {
                                // getJSONObject throws when "data" is absent or not an object,
                                // which lands in the catch below and dismisses the dialog without
                                // a message.
                                JSONObject data = json.getJSONObject("data");
                                        String orderSn = data.optString("order_sn", "");
                                        // The order number is stored on the order and recorded in
                                        // the extra-order database only when present; an empty
                                        // value leaves the order unchanged and skips the insert.
                                        if (!TextUtils.isEmpty(orderSn)) {
                                            payOrder.setOrderSn(orderSn);
                                            ExtraOrderDBManager.insertExtraOrder(orderSn);
                            }
                            // Keeps only the digits of initial_res as the order's extra data, for
                            // example "VA 1234-56" becomes "123456"; a missing field gives an
                            // empty string.
                            String initial_res = data.optString("initial_res","");
                            String virtualAccount = getVirtualAccount(initial_res);
                            payOrder.setExtraData(virtualAccount);

                            // View changes run on the UI thread because this callback may arrive
                            // on another thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result window opens only while the loading dialog is
                                    // still showing; if it was already dismissed, the success
                                    // reply is stored on the order but the screen stays as it is.
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                        removeWindow();
                                        // Hands the updated order to the result window; the true
                                        // flag is passed as a constant from this success path.
                                        new BankPayResultWindow(mActivity, true, payOrder).showWindow(false);
                                    }
                                }
                            });

                        } else {
                            // optString without a fallback gives an empty string when error_msg is
                            // missing, so the dialog closes and no toast appears.
                            onPayOrderFailed(json.optString("error_msg"));
                        }
                        }catch (Exception e) {
                            e.printStackTrace();
                            // Passing null makes the failure handler close the dialog without
                            // showing any text.
                            onPayOrderFailed(null);
                        }
                    }

                });
            }
        });



        // Rows are attached in display order; the mode decides which optional rows and the button
        // are included.
        mainLayout.addView(navigationBar);
        mainLayout.addView(lineView);
        mainLayout.addView(bankNameLL);
        mainLayout.addView(bankCodeLL);
        // Regular bank mode adds account, account name and the vip row between bank code and
        // service time.
        if (!isVirtualBank)
            mainLayout.addView(bankAccountLL);
        if (!isVirtualBank)
            mainLayout.addView(accountNameLL);
        if (!isVirtualBank)
            mainLayout.addView(vipLL);
        mainLayout.addView(timeLL);
        // Virtual-bank mode adds the transfer-time row and then the confirm button after service
        // time.
        if (isVirtualBank)
            mainLayout.addView(transferLL);
        if (isVirtualBank)
            mainLayout.addView(payBtn);

        maskLayout.addView(mainLayout);
        // Cached before returning so later calls to createWindow and removeWindow use this same
        // root.
        mWindow = maskLayout;

        return mWindow;
    }

    /**
     * Detaches the overlay from the window manager; the cached view is kept, so createWindow
     * returns it again and showWindow can reattach it.
     */
    public void removeWindow() {
        // Nothing to remove before the first createWindow call.
        if (mWindow == null || mActivity == null) return;
        // Posted to the UI thread because both the back button and the network success path call
        // this, and the window manager must be changed on that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getWindowManager().removeView(mWindow);
            }
        });
    }

    // Keeps only the digits of the server's initial response.
    private String getVirtualAccount(String initial_res) {
        // Matches any character that is not an ASCII digit, so replaceAll removes everything
        // except 0-9.
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(initial_res).replaceAll("").trim();
    }

    // Closes the loading dialog on the UI thread and shows the message, if any.
    private void onPayOrderFailed(final String msg) {
        // Also called from the request callback, so the dialog and toast work is posted to the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A null or empty message means a silent failure: the dialog closes but no toast
                // is shown.
                if (!TextUtils.isEmpty(msg)) {
                    XinydToastUtil.showMessage(mActivity, msg);
                }
            }
        });
    }
}
