/*
 * Shows a full-screen dimmed overlay with a fixed title and a caller-supplied text, and its back
 * link returns to whichever payment window opened it. The caller passes up to three parent
 * windows; MyCardWindow's tip link sets only the card window. createWindow builds the view once
 * and caches it, showWindow adds it to the activity's WindowManager, and removeWindow takes it off
 * again. The constructor builds nothing, so contentText is first read when the window is shown.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class PayNoticeWindow {
    private Activity mActivity;
    private View mWindow;
    /**
     * Windows to return to; any of them may be null, and only the non-null ones are shown on back.
     */
    private VerticalPayWindow mPW;
    private MyCardWindow mMw;
    private VirtualPayWindow mVpw;
    private String contentText;

    public PayNoticeWindow(Activity activity, VerticalPayWindow mPW, MyCardWindow mMw, VirtualPayWindow mVpw, String contentText) {
        this.mActivity = activity;
        this.mPW = mPW;
        this.mMw = mMw;
        this.mVpw = mVpw;
        this.contentText = contentText;
    }

    public void showWindow(boolean isLandScape) {
        // Locks orientation only when the activity has none set (UNSPECIFIED, -1), choosing
        // portrait when isLandScape is false.
        if (mActivity.getRequestedOrientation() < 0) {
            int orientation = isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(orientation);
        }

        try {
            View window = createWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // Adding the cached view again needs it removed first; an exception from addView is
            // caught and ignored.
            mActivity.getWindowManager().addView(window, params);
        } catch (Exception e) {
        }
    }

    public View createWindow() {
        // The view is built once; later calls return it unchanged, so it can be added again after
        // removeWindow.
        if (mWindow != null) {
            return mWindow;
        }

        LinearLayout maskLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams maskLayoutLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        maskLayout.setLayoutParams(maskLayoutLp);
        // Black at alpha 128 of 255 dims the screen behind the panel.
        maskLayout.setBackgroundColor(0x80000000);
        maskLayout.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams mainLayoutLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutLp);
        mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));
        mainLayout.setGravity(Gravity.CENTER);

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
                // Click handlers run on the UI thread, so runOnUiThread removes this overlay at
                // once, before any parent window is added below.
                PayNoticeWindow.this.removeWindow();
                // Each parent is checked separately, so if several were passed they are all shown
                // in the order VerticalPayWindow, MyCardWindow, VirtualPayWindow. Only
                // VerticalPayWindow is refreshed first, with updateUIData(0).
                if (mPW != null) {
                    mPW.updateUIData(0);
                    mPW.showWindow(false);
                }
                if (mMw != null) {
                    // MyCardWindow re-adds its cached view, so the card number and password typed
                    // before opening this notice are still there.
                    mMw.showWindow(false);
                }
                if (mVpw != null) {
                    mVpw.showWindow(false);
                }
            }
        });

        TextView title = new TextView(mActivity);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLP);
        // The title is always the recharge_tip word, whatever text the caller passed.
        title.setText(PurchaseUtils.getWords("recharge_tip"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(13);

        navigationBar.addView(back);
        navigationBar.addView(title);

        TextView content = new TextView(mActivity);
        // The content text is 250dp wide with 25dp side margins inside the 300dp panel, whose
        // gravity centres it.
        RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(
                XinydUtils.dip2px(mActivity, 250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLP.setMargins(XinydUtils.dip2px(mActivity, 25), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 25), XinydUtils.dip2px(mActivity, 5));
        content.setLayoutParams(contentLP);
        content.setTextColor(Color.BLACK);
        content.setTextSize(13);
        content.setText(contentText);

        mainLayout.addView(navigationBar);
        mainLayout.addView(content);

        maskLayout.addView(mainLayout);
        mWindow = maskLayout;

        return mWindow;
    }

    public void removeWindow() {
        // Skipped when the view was never built.
        if (mWindow != null && mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });
        }
    }
}
