/*
 * Builds the right-hand pay panels of the horizontal pay window from shared static pieces. content
 * makes the column, text and tip fill it, and panel wraps it in a scroll view above a pay button.
 * The full constructor stores the order inputs and, when given tip words, builds the default panel
 * into mView. Subclasses pass null words and build their own panel with the same helpers, and
 * VirtualBankModel uses the helpers without extending the class. getView hands the panel to
 * whoever places it, and removeWindow later closes the window it sits in.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * The panel of a method that needs no input: a note, the refund tip and the pay button, which
 * pays through PurchaseUtils.pay (web page, store or Alipay by the method's trigger mode).
 */
public class CommonPayModel {

    protected Activity mActivity;
    protected PayMethod mPayMethod;
    protected String mCurrencyId;
    protected String mCurrencyName;
    protected String mPayAmount;
    protected String mServerId;
    protected String mGiftbagId;
    /**
     * The panel returned by getView; when the constructor gets null tip words it stays null until
     * the subclass assigns it.
     */
    protected View mView;

    public CommonPayModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount,
                          String serverId, String giftbagId) {
        // This is the default tip pair; subclasses such as WebATMModel pass their own words, or
        // pass null to build the panel themselves.
        this(activity, payMethod, currencyId, currencyName, payAmount, serverId, giftbagId, "common_text2", "common_text3");
    }

    /** tipWord and tipTextWord name the tip's title and text; with null the subclass builds the panel. */
    protected CommonPayModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount,
                             String serverId, String giftbagId, String tipWord, String tipTextWord) {
        mActivity = activity;
        mPayMethod = payMethod;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mPayAmount = payAmount;
        mServerId = serverId;
        mGiftbagId = giftbagId;
        // Only tipWord is checked. A null tipWord skips all building, while the fields above are
        // already set for the subclass to use.
        if (tipWord == null) {
            return;
        }
        LinearLayout content = content(activity);
        content.addView(text(activity, PurchaseUtils.getWords("common_text1"), Color.rgb(49, 49, 49), 42));
        content.addView(tip(activity, PurchaseUtils.getWords(tipWord)));
        content.addView(text(activity, PurchaseUtils.getWords(tipTextWord), Color.rgb(150, 150, 150), 36));
        mView = panel(activity, content, PurchaseUtils.getWords("recharge"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays with the amount and currency stored at construction; the remaining
                // arguments are fixed empty strings and false.
                PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", false, mPayAmount, mCurrencyId, mCurrencyName, "");
            }
        });
    }

    public View getView() {
        return mView;
    }

    /** Closes the pay window that holds this panel. */
    public void removeWindow() {
        // mView sits inside the window's view tree, so its root view is what was added to the
        // window manager and is what must be removed. When the panel is not attached, nothing
        // happens.
        if (mView.isAttachedToWindow()) {
            mActivity.getWindowManager().removeView(mView.getRootView());
        }
    }

    /** The scrolling content column of a panel. */
    static LinearLayout content(Activity activity) {
        LinearLayout main = new LinearLayout(activity);
        main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        main.setBackgroundColor(Color.WHITE);
        main.setOrientation(LinearLayout.VERTICAL);
        return main;
    }

    /** A panel: the content scrolling above a pay button, in the right part of the pay window. */
    static View panel(Activity activity, View content, String buttonText, View.OnClickListener onPay) {
        LinearLayout mainLL = new LinearLayout(activity);
        mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLL.setBackgroundColor(Color.WHITE);
        mainLL.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        // All sizes go through PurchaseUtils.getPXWidth and getPXHeight, so 1080, 470, 150, 25 and
        // 50 are figures on their scale, not raw pixels.
        scroll.setLayoutParams(new LayoutParams(PurchaseUtils.getPXWidth(activity, 1080), PurchaseUtils.getPXHeight(activity, 470)));
        scroll.addView(content);
        Button pay = new Button(activity);
        LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(activity, 1080), PurchaseUtils.getPXHeight(activity, 150));
        payLp.setMargins(0, PurchaseUtils.getPXHeight(activity, 25), 0, 0);
        pay.setLayoutParams(payLp);
        pay.setBackground(XinydPictureUtils.getDrawableFromResource(activity, "pay_button_background"));
        pay.setText(buttonText);
        // COMPLEX_UNIT_PX makes the size read as pixels, matching the pixel value getPXHeight
        // returns instead of scaling it again as sp.
        pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(activity, 50));
        pay.setTextColor(Color.WHITE);
        pay.setPadding(0, 0, 0, 0);
        pay.setOnClickListener(onPay);
        mainLL.addView(scroll);
        mainLL.addView(pay);
        return mainLL;
    }

    static TextView text(Activity activity, CharSequence content, int color, int size) {
        TextView text = new TextView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every text row gets the same top margin, which is what spaces the rows of a panel's
        // column.
        lp.setMargins(0, PurchaseUtils.getPXHeight(activity, 25), 0, 0);
        text.setLayoutParams(lp);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(activity, size));
        text.setText(content);
        return text;
    }

    /** A tip title with the tip icon before it. */
    static TextView tip(Activity activity, String title) {
        TextView tip = text(activity, title, Color.rgb(0xf0, 0xa7, 0x09), 36);
        Drawable icon = XinydPictureUtils.getDrawableFromResource(activity, "pay_tip");
        // setCompoundDrawables draws nothing for a drawable without bounds. The icon therefore
        // gets a 40 by 40 square, both sides on the height scale, before it is attached.
        icon.setBounds(0, 0, PurchaseUtils.getPXHeight(activity, 40), PurchaseUtils.getPXHeight(activity, 40));
        tip.setCompoundDrawables(icon, null, null, null);
        tip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(activity, 10));
        return tip;
    }
}
