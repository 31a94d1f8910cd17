/*
 * Shows the result as a full-screen window added to the activity's WindowManager, in the same way
 * as the pick list. showWindow fixes an unset orientation, then adds the view that createWindow
 * builds. createWindow stacks a title, the giftbag line, the amount from the PayOrder and the
 * given balance in a fixed-width box over a dimmed mask, making each row with text. The giftbag
 * name comes from PurchaseConstant.currentGiftbag, which must be set before showWindow. Only the
 * back button closes the window; taps on the mask do nothing.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The last window of a vertical payment: the giftbag bought, the amount paid and the balance left,
 * and a button back to the game.
 */
public class PayCompleteWindow {

    private Activity mActivity;
    private PayOrder mPayOrder;
    private String mVirtualAmount;
    private View mWindow;

    public PayCompleteWindow(Activity activity, PayOrder payOrder, String virtualAmount) {
        mActivity = activity;
        mPayOrder = payOrder;
        mVirtualAmount = virtualAmount;
    }

    public void showWindow(boolean isLandscape) {
        // A negative value such as SCREEN_ORIENTATION_UNSPECIFIED (-1) means no orientation was
        // requested, so one is fixed; an orientation already requested is kept.
        if (mActivity.getRequestedOrientation() < 0) {
            mActivity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            WindowManager.LayoutParams lp = XinydUIUtils.fullScreenParams();
            lp.gravity = Gravity.CENTER;
            mActivity.getWindowManager().addView(createWindow(), lp);
        } catch (Exception e) {
        }
    }

    private View createWindow() {
        LinearLayout mask = new LinearLayout(mActivity);
        mask.setBackgroundColor(0x80000000);
        mask.setGravity(Gravity.CENTER);

        LinearLayout main = new LinearLayout(mActivity);
        main.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        main.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        main.setOrientation(LinearLayout.VERTICAL);
        main.setGravity(Gravity.CENTER_HORIZONTAL);
        // One spacing value serves for the box padding and the button's top margin. With 15 on
        // each side, the 300-wide box leaves exactly 270 inside, which is the button's width.
        int space = XinydUtils.dip2px(mActivity, 15);
        main.setPadding(space, space, space, space);

        TextView title = text(PurchaseUtils.getWords("pay_success"), 17);
        title.setCompoundDrawablesWithIntrinsicBounds(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_success"), null, null, null);
        title.setCompoundDrawablePadding(XinydUtils.dip2px(mActivity, 5));
        main.addView(title);
        // The words are joined into HTML before Html.fromHtml, so only the giftbag name is bold,
        // and any markup inside the words themselves is parsed too.
        main.addView(text(Html.fromHtml(PurchaseUtils.getWords("pay_success_1") + "<b>"
                + PurchaseConstant.currentGiftbag.getGiftbagName() + "</b>" + PurchaseUtils.getWords("pay_success_2")), 14));
        main.addView(text(PurchaseUtils.getWords("had_pay_amount") + mPayOrder.getPayAmount() + " " + mPayOrder.getCurrencyName(), 14));
        // Shown exactly as the string passed in; nothing here formats or checks it.
        main.addView(text(PurchaseUtils.getWords("account_balance") + mVirtualAmount, 14));

        Button back = new Button(mActivity);
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 270), XinydUtils.dip2px(mActivity, 40));
        backLp.setMargins(0, space, 0, 0);
        back.setLayoutParams(backLp);
        back.setPadding(0, 0, 0, 0);
        back.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        back.setText(PurchaseUtils.getWords("back_to_game"));
        back.setTextSize(18);
        back.setTextColor(Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes mWindow directly, relying on createWindow having set it, which
                // showWindow does before the button can be tapped.
                mActivity.getWindowManager().removeView(mWindow);
            }
        });
        main.addView(back);

        mask.addView(main);
        mWindow = mask;
        return mWindow;
    }

    private TextView text(CharSequence content, int size) {
        TextView view = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, XinydUtils.dip2px(mActivity, 8), 0, 0);
        view.setLayoutParams(lp);
        view.setText(content);
        // setTextSize with a plain number is in sp, so 14 and 17 scale with the user's font
        // setting.
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        return view;
    }
}
