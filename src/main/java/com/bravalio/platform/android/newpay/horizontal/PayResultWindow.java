/*
 * Shows a full-screen result dialog over the activity after a purchase attempt. A translucent mask
 * centres a panel holding a fixed tip title, a message and a confirm button. On success the
 * message names PurchaseConstant.currentGiftbag beside a success icon; otherwise it shows the
 * error text passed in. showWindow builds the view through createWindow and adds it to the
 * activity's WindowManager. The confirm button, or any caller, takes it off again through
 * removeWindow, which posts the removal to the UI thread.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class PayResultWindow {

    private static final int TIP_TEXTVIEW_ID      = 0x1000 + 0;
    /**
     * The button carries this id so the message's ABOVE rule can find it inside the same
     * RelativeLayout.
     */
    private static final int CONFIRM_BUTTON_ID        = 0x1000 + 1;

    private Activity         mActivity;
    private String           mErrorMsg;
    private boolean          mBuySuccess          = false;
    /**
     * Root view, built once by createWindow. showWindow adds this same view and removeWindow
     * removes it.
     */
    private View             mWindow;

    public PayResultWindow(Activity activity, String errorMsg, boolean success){
        this.mActivity = activity;
        this.mErrorMsg = errorMsg;
        this.mBuySuccess = success;
    }

	
	public void showWindow(){
		// Any exception while building or adding the view is caught and dropped, so the dialog
		// just doesn't appear and the caller gets no error.
		try{
			this.mWindow=createWindow();
			// A full-screen panel attached to the activity's window. TRANSLUCENT lets the mask's
			// partial alpha show the activity underneath.
			WindowManager.LayoutParams windowParam =new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
			windowParam.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(mWindow, windowParam);
		}catch(Exception e){
			
		}
	}
	
	public View createWindow(){
        // Returns the cached view, so repeated calls give the same tree and the layout below runs
        // only once.
        if(mWindow != null) {
            return mWindow;
        }

        //主界面的显示
        //添加到主要的布局上面，后面的高宽等都是针对这个布局来进行的处理
        LinearLayout maskLayout = new LinearLayout(mActivity);
        maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // This ARGB colour has partial alpha, so it dims the activity behind the panel.
        maskLayout.setBackgroundColor(0x80000000);
        maskLayout.setGravity(Gravity.CENTER);

        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        // The panel size and all margins and text sizes below go through PurchaseUtils.getPXWidth
        // and getPXHeight, so they scale together.
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1120), PurchaseUtils.getPXHeight(mActivity, 710)));
        mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));

        TextView tipTV = new TextView(mActivity);
        RelativeLayout.LayoutParams tipTVLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipTVLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tipTVLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipTVLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), PurchaseUtils.getPXHeight(mActivity, 35), 0, 0);
        tipTV.setLayoutParams(tipTVLp);
        tipTV.setText(PurchaseUtils.getWords("pay_result_tip"));
        tipTV.setTextColor(Color.rgb(49, 49, 49));
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));

        TextView content = new TextView(mActivity);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The content is placed above the confirm button. The 250-unit top margin keeps it clear
        // of the tip title.
        contentLp.addRule(RelativeLayout.ABOVE, CONFIRM_BUTTON_ID);
        contentLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 250), 0, 0);
        content.setLayoutParams(contentLp);
        content.setTextColor(Color.rgb(149, 149, 149));
        content.setMaxWidth(PurchaseUtils.getPXWidth(mActivity, 1020));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));

        if(mBuySuccess){
            Drawable paySuccessIcon = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_success");
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds use the
            // icon's minimum size.
            paySuccessIcon.setBounds(0, 0, paySuccessIcon.getMinimumWidth(), paySuccessIcon.getMinimumHeight());
            content.setCompoundDrawables(paySuccessIcon, null, null, null);
            content.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
            // On success PurchaseConstant.currentGiftbag must be non-null. Its name is wrapped in
            // bold black HTML and rendered by Html.fromHtml, so a name such as "Gold Pack" shows
            // in bold between the pay_success_1 and pay_success_2 words.
            String text = PurchaseUtils.getWords("pay_success_1") + "<b><font color='#000000'>" + PurchaseConstant.currentGiftbag.getGiftbagName() + "</font></b>" + PurchaseUtils.getWords("pay_success_2");
            content.setText(Html.fromHtml(text));
        }else{
            // The failure text is set as plain text, with no HTML parsing.
            content.setText(mErrorMsg);
        }
        content.setGravity(Gravity.CENTER);

        Button confirm = new Button(mActivity);
        confirm.setId(CONFIRM_BUTTON_ID);
        RelativeLayout.LayoutParams confirmLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1010), PurchaseUtils.getPXHeight(mActivity, 140));
        confirmLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        confirmLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmLp.setMargins(0, 0, 0, PurchaseUtils.getPXHeight(mActivity, 50));
        confirm.setLayoutParams(confirmLp);
        confirm.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        confirm.setText(PurchaseUtils.getWords("confirm"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
        confirm.setTextColor(Color.WHITE);
        confirm.setPadding(0, 0, 0, 0);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes the dialog and triggers nothing else.
                removeWindow();
            }
        });

        mainLayout.addView(tipTV);
        mainLayout.addView(content);
        mainLayout.addView(confirm);

        maskLayout.addView(mainLayout);
        this.mWindow = maskLayout;

        return mWindow;
	}
	
	public void removeWindow(){
        // Does nothing if the view was never created. Otherwise the removal is posted to the UI
        // thread, so this can be called from any thread.
        if(mWindow!=null&&mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
	                WindowManager w=mActivity.getWindowManager();
	        		w.removeView(mWindow);
				}
			});
        	
        }
	}
}
