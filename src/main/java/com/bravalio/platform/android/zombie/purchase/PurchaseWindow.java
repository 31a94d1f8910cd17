/*
 * Builds a payment panel in code and shows it as a fixed-size, centered panel window over the host
 * activity. showWindow may pin the orientation first, then gets the view tree from createWindow
 * and adds it through the activity's WindowManager. createWindow builds the tree only once and
 * keeps the root in mWindow; later calls return the same root. The close button calls
 * removeWindow, which takes that cached root off the window manager on the UI thread. The price,
 * currency and gift texts and the navigation bar are kept in fields, so they are reachable after
 * the tree is built.
 */
package com.bravalio.platform.android.zombie.purchase;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class PurchaseWindow {
    private static final String TAG = "PurchaseWindow";
    /** The id of the price layout */
    private static final int RELATIVELAYOUT_PRICESHOW = 1;
    /** The id of the currency TextView */
    private static final int TEXTVIEW_CURRENCYTEXT_ID = 2;
    /** The id of the price TextView */
    private static final int TEXTVIEW_PRICETEXT_ID = 3;

    /**
     * Host activity; it supplies the context for every view, the WindowManager used for adding and
     * removing, and the UI thread for removal.
     */
    private Activity mActivity;
    /**
     * Cached root of the panel. It is null until the first createWindow call, which decides
     * between building a new tree and reusing this one; removeWindow does nothing while it is
     * null.
     */
    private View mWindow;
    private RelativeLayout navigationBar;
    /**
     * Assigned only while the tree is being built, so they stay null until createWindow has run
     * once.
     */
    private TextView currencyText,priceText,giftBagText;
    private Button stallUpdateBtn;

    /**
     * Stores the activity only; no view is created until createWindow or showWindow is called.
     */
    public PurchaseWindow(Activity activity) {
        super();
        this.mActivity = activity;
    }

    /**
     * Show the window
     */
    public void showWindow(boolean isLandscape) {
        // An activity with no requested orientation reports a negative value, such as
        // SCREEN_ORIENTATION_UNSPECIFIED (-1). Only in that case does isLandscape choose one; an
        // orientation the activity already requested is left unchanged.
        int requestOrientation = mActivity.getRequestedOrientation();
        if (requestOrientation < 0) {
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(orientation);
        }
        // Any exception from building or adding the view ends the method without a panel, and
        // nothing is passed back to the caller.
        try {
            // Returns the cached tree if one was already built.
            View window = createWindow();
            // Width and height come from XinydUtils.dip2px applied to 700 and 350.
            // TYPE_APPLICATION_PANEL attaches the panel to the activity's window, and TRANSLUCENT
            // lets transparent parts of the background show the activity beneath.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    XinydUtils.dip2px(mActivity,700),
                    XinydUtils.dip2px(mActivity,350),
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.CENTER;
            mActivity.getWindowManager().addView(window, layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Create the window
     *
     * @return The root view of the purchase window
     */
    public View createWindow() {
        View myWindow;

        // Reuse path: a second call neither rebuilds the views nor reassigns the text view fields.
        if (mWindow != null) {
          myWindow = mWindow;

        } else {
            // Shared 5 dp unit: it is the navigation bar's vertical padding, and doubled (10 dp)
            // it becomes the side margins of the payment-method row.
            int padding = XinydUtils.dip2px(mActivity,5);
            //main layout
            LinearLayout coverLayout = new LinearLayout(mActivity);
            // The root is a vertical stack of three rows: navigation bar (40 dp), price band (80
            // dp) and payment-method row (30 dp), which is 150 dp of the 350 dp panel height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            coverLayout.setLayoutParams(layoutParams);
            // The background drawable is looked up by resource name through XinydPictureUtils.
            coverLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"purchase_background"));
            coverLayout.setOrientation(LinearLayout.VERTICAL);
            //navigation bar
            navigationBar = new RelativeLayout(mActivity);
            navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    XinydUtils.dip2px(mActivity,40)));
            navigationBar.setBackgroundColor(Color.TRANSPARENT);
            navigationBar.setPadding(XinydUtils.dip2px(mActivity,10),padding,XinydUtils.dip2px(mActivity,10),padding);
            TextView tipsTextView = new TextView(mActivity);
            RelativeLayout.LayoutParams tipsTextViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipsTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tipsTextViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tipsTextView.setLayoutParams(tipsTextViewLp);
            tipsTextView.setText("您需要支付");
            tipsTextView.setTextColor(Color.BLACK);
            tipsTextView.setTextSize(15);
            ImageButton closeButton = new ImageButton(mActivity);
            // A 15 x 15 dp close icon pinned to the right edge of the bar.
            RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity,15),XinydUtils.dip2px(mActivity,15));
            closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            closeButton.setLayoutParams(closeButtonLp);
            closeButton.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"purchase_close"));
            // Clicks arrive on the UI thread, so the removal posted by removeWindow runs at once.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 removeWindow();
                }
            });
            navigationBar.addView(tipsTextView);
            navigationBar.addView(closeButton);
            //gift bag content show
            RelativeLayout giftbagContentShow = new RelativeLayout(mActivity);
            giftbagContentShow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    XinydUtils.dip2px(mActivity,80)));
            // Light gray band; the divider at the bottom of the payment-method row uses the same
            // color.
            giftbagContentShow.setBackgroundColor(Color.rgb(235,235,235));
            RelativeLayout priceShow = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams priceShowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    XinydUtils.dip2px(mActivity,45));
            // The price group wraps its children and is centered as a whole, so the currency,
            // price and icon stay together as the price text changes width.
            priceShowLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            priceShowLp.setMargins(0,XinydUtils.dip2px(mActivity,5),0,0);
            priceShow.setLayoutParams(priceShowLp);
            // The id is required because the gift text below is positioned with BELOW against it.
            priceShow.setId(RELATIVELAYOUT_PRICESHOW);
            currencyText = new TextView(mActivity);
            RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
            currencyText.setLayoutParams(textViewLp);
            currencyText.setText("TWD");
            currencyText.setTextColor(Color.BLACK);
            currencyText.setTextSize(12);
            // The price text is positioned RIGHT_OF this id; the rule only resolves if both views
            // share the same parent, priceShow.
            currencyText.setId(TEXTVIEW_CURRENCYTEXT_ID);
            priceText = new TextView(mActivity);
            RelativeLayout.LayoutParams priceTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            priceTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Left-to-right chain inside priceShow: currency, then price 5 dp after it, then the
            // update icon 10 dp after the price.
            priceTextLp.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_CURRENCYTEXT_ID);
            priceTextLp.setMargins(XinydUtils.dip2px(mActivity,5),0,0,0);
            priceText.setLayoutParams(priceTextLp);
            priceText.setText("150.00");
            priceText.setTextColor(Color.BLACK);
            priceText.setTextSize(30);
            priceText.setId(TEXTVIEW_PRICETEXT_ID);
            stallUpdateBtn = new Button(mActivity);
            RelativeLayout.LayoutParams stallUpdateBtnLp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity,15), XinydUtils.dip2px(mActivity,15));
            stallUpdateBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
            // RIGHT_OF the price text, so the icon moves right as the price text grows.
            stallUpdateBtnLp.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_PRICETEXT_ID);
            stallUpdateBtnLp.setMargins(XinydUtils.dip2px(mActivity,10),0,0,0);
            stallUpdateBtn.setLayoutParams(stallUpdateBtnLp);
            stallUpdateBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"purchase_update"));
            stallUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only effect of this click is a log line.
                    XinydUtils.logE("===="+"change stall"+"====");
                }
            });
            // Adding order does not set positions here; the RIGHT_OF rules do, as long as all
            // three views are in this same parent.
            priceShow.addView(currencyText);
            priceShow.addView(priceText);
            priceShow.addView(stallUpdateBtn);

            giftBagText = new TextView(mActivity);
            RelativeLayout.LayoutParams giftBagTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            giftBagTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Sits under the price group, whose top margin is 5 dp, inside the 80 dp band.
            giftBagTextLp.addRule(RelativeLayout.BELOW,RELATIVELAYOUT_PRICESHOW);
            giftBagText.setLayoutParams(giftBagTextLp);
            giftBagText.setText("正常储值-1");
            giftBagText.setTextColor(Color.GRAY);
            giftBagText.setTextSize(12);
            giftbagContentShow.addView(priceShow);
            giftbagContentShow.addView(giftBagText);
            //choose purchase method
            RelativeLayout choosePurchaseMethod = new RelativeLayout(mActivity);
            choosePurchaseMethod.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    XinydUtils.dip2px(mActivity,30)));
            choosePurchaseMethod.setBackgroundColor(Color.TRANSPARENT);
            View lineView = new View(mActivity);
            RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    XinydUtils.dip2px(mActivity,1));
            // A 1 dp divider drawn along the bottom of the 30 dp row.
            lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lineView.setLayoutParams(lineViewLp);
            lineView.setBackgroundColor(Color.rgb(235,235,235));
            TextView chooseContent = new TextView(mActivity);
            RelativeLayout.LayoutParams chooseContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            chooseContentLp.addRule(RelativeLayout.CENTER_VERTICAL);
            chooseContentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // padding*2 is 10 dp from the left edge; the "more" label mirrors it with 10 dp on the
            // right.
            chooseContentLp.setMargins(padding*2,0,0,0);
            chooseContent.setLayoutParams(chooseContentLp);
            chooseContent.setText("選擇儲值方式 ");
            chooseContent.setTextColor(Color.GRAY);
            chooseContent.setTextSize(12);
            TextView morePurchaseMethod = new TextView(mActivity);
            RelativeLayout.LayoutParams morePurchaseMethodLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            morePurchaseMethodLp.addRule(RelativeLayout.CENTER_VERTICAL);
            morePurchaseMethodLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            morePurchaseMethodLp.setMargins(0,0,padding*2,0);
            morePurchaseMethod.setLayoutParams(morePurchaseMethodLp);
            Drawable morePic = XinydPictureUtils.getDrawableFromResource(mActivity,"purchase_more");
            // setCompoundDrawables uses the drawable's own bounds, unlike
            // setCompoundDrawablesWithIntrinsicBounds; without explicit bounds the icon would have
            // zero size and not appear.
            morePic.setBounds(0,0,morePic.getIntrinsicWidth(),morePic.getIntrinsicHeight());
            // Places the icon to the right of the label text.
            morePurchaseMethod.setCompoundDrawables(null,null,morePic,null);
            morePurchaseMethod.setText("更多 ");
            morePurchaseMethod.setTextColor(Color.GRAY);
            morePurchaseMethod.setTextSize(12);
            choosePurchaseMethod.addView(chooseContent);
            choosePurchaseMethod.addView(morePurchaseMethod);
            choosePurchaseMethod.addView(lineView);

            // In a vertical LinearLayout the add order is the top-to-bottom order of the rows.
            coverLayout.addView(navigationBar);
            coverLayout.addView(giftbagContentShow);
            coverLayout.addView(choosePurchaseMethod);

            // Caching here is what makes later createWindow calls take the reuse path and gives
            // removeWindow a view to remove.
            this.mWindow = coverLayout;
            myWindow = this.mWindow;
        }

        return myWindow;
    }

    /**
     * Remove the window from activity
     */
    public void removeWindow() {
        // Before the first createWindow call there is no view, so nothing is posted.
        if (mWindow != null && mActivity != null) {
            // Window manager changes must run on the UI thread; runOnUiThread runs the task
            // immediately when already on it and posts it otherwise, so any thread may call this.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mWindow is not cleared afterwards, so a later showWindow adds the same
                    // cached tree again.
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });
        }
    }

}
