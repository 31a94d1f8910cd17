/*
 * Shows a full-screen overlay, added straight to the activity's WindowManager, that lists payment
 * amounts through UniPinAdapter and returns the chosen one to a UniPinWindow. showWindow may lock
 * the orientation first, then builds the view tree once in createWindow and adds it. removeWindow
 * takes the tree down on the UI thread. A list tap passes the tapped string from amountList to
 * updatePayAmount before the UniPinWindow is shown again. The back label reshows it without
 * changing the amount.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.adapter.UniPinAdapter;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class ChooseGearWindow {

	private Activity mActivity;
	private ArrayList<String> amountList;
	/**
	 * The amount passed at construction, handed unchanged to UniPinAdapter together with the list.
	 */
	private String selectedAmount = "";
	/**
	 * Root of the built view tree. It is set once by createWindow and never cleared, so showing
	 * and removing always use the same instance.
	 */
	private View mWindow;
	private UniPinWindow mUpw;

	public ChooseGearWindow(Activity activity, UniPinWindow upw, 
			ArrayList<String> amountList, String selectedAmount){
		this.mActivity = activity;
		this.mUpw = upw;
		this.amountList = amountList;
		this.selectedAmount = selectedAmount;
	}
	
	public void showWindow(boolean bool){
		// A negative requested orientation (SCREEN_ORIENTATION_UNSPECIFIED is -1) means none is
		// locked, so true locks landscape and false locks portrait. An orientation that is already
		// locked stays as it is.
		if(mActivity.getRequestedOrientation() < 0){
			int ori = bool ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mActivity.setRequestedOrientation(ori);
		}
		try {
			View rootView = createWindow();
			// Match-parent, translucent params with 1000 passed as the window type. Any exception
			// while building or adding the view is swallowed, and the overlay is then not shown.
			WindowManager.LayoutParams p = new WindowManager.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1000,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					PixelFormat.TRANSLUCENT);
			p.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(rootView, p);
		} catch (Exception e) {
		}
	}
	/**
	 * 创建界面
	 */
	public View createWindow(){
		
		// The tree is built only once; repeated calls, including calls after removeWindow, return
		// the cached view.
		if(mWindow != null){
			return mWindow;
		}
		
		LinearLayout bgLayout = new LinearLayout(mActivity);
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// ARGB 0x80000000 is black at alpha 128 of 255, dimming the activity around the panel.
		bgLayout.setBackgroundColor(0x80000000);
		bgLayout.setGravity(Gravity.CENTER);
		
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 300), LayoutParams.WRAP_CONTENT));
		mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5f),
				XinydUtils.dip2px(mActivity, 5f), XinydUtils.dip2px(mActivity, 5f), 
				XinydUtils.dip2px(mActivity, 15));
		mainLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		navigationBar.setBackgroundColor(Color.TRANSPARENT);
		navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10),
				XinydUtils.dip2px(mActivity, 5f), XinydUtils.dip2px(mActivity, 10),
				XinydUtils.dip2px(mActivity, 5f));

		TextView back = new TextView(mActivity);
		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(lpBack);
		Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
		// setCompoundDrawables uses the drawable's own bounds, so the icon needs intrinsic-size
		// bounds to be visible.
		backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());
		back.setCompoundDrawables(backPic, null, null, null);
		back.setText(PurchaseUtils.getWords("back_to_upper"));	
		back.setTextColor(Color.GRAY);
		back.setTextSize(13);
		// Going back reshows the UniPinWindow without touching its amount, and it does so without
		// the null check that backPurchaseWindow does on mUpw.
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				removeWindow();
				mUpw.showWindow(false);
			}
		});

		TextView title = new TextView(mActivity);
		RelativeLayout.LayoutParams lp = new RelativeLayout
				.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(lp);
		title.setText(PurchaseUtils.getWords("choose_gear"));
		title.setTextColor(Color.BLACK);
		title.setTextSize(13);

		navigationBar.addView(back);
		navigationBar.addView(title);
		//细分割线
		View lineView = new View(mActivity);
		// The grey separator is 1 high through dip2px and sits 10 below the navigation bar.
		LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
		lineViewLp.setMargins(0, XinydUtils.dip2px(mActivity, 10),0,0);
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.rgb(205, 205, 205));
		
		//金额列表
		ListView amountListView = new ListView(mActivity);
		LinearLayout.LayoutParams amountListViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountListView.setLayoutParams(amountListViewLp);
		UniPinAdapter uniPinAdapter = new UniPinAdapter(mActivity, amountList, selectedAmount);
		amountListView.setAdapter(uniPinAdapter);
		amountListView.setDivider(new ColorDrawable(Color.rgb(205, 205, 205)));
		// This is a raw pixel height, unlike the separator line, which goes through dip2px.
		amountListView.setDividerHeight(1);//分割线粗细
		amountListView.setFooterDividersEnabled(true);
		amountListView.setVerticalScrollBarEnabled(false);
		// The list position indexes amountList directly, so the adapter rows must keep the same
		// order as that list. For example, tapping the third row sends amountList.get(2).
		amountListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				backPurchaseWindow(amountList.get(pos));
			}
		});
		
		mainLayout.addView(navigationBar);
		mainLayout.addView(lineView);
		mainLayout.addView(amountListView);
		
		bgLayout.addView(mainLayout);

		// Storing the root here is what the early return above relies on.
		mWindow = bgLayout;
		
		return mWindow;
	}
	
	/**
	 * 移除窗口
	 */
	public void removeWindow(){
		if(mWindow!=null&&mActivity!=null){
			// The removal is posted to the UI thread, so callers on other threads can use this
			// method. The view goes away when the runnable runs, not when this method returns.
			mActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			mActivity.getWindowManager().removeView(mWindow);
	    		}
			});
		}
	}
	
	public void backPurchaseWindow(String payAmount){
		removeWindow();
		// The overlay is removed first in every case. With a null mUpw, nothing is updated or
		// shown again.
		if(mUpw != null){
			// The amount is updated before showWindow so that the reshown window uses the new
			// value.
			mUpw.updatePayAmount(payAmount);
			mUpw.showWindow(false);
		}
	}
}
