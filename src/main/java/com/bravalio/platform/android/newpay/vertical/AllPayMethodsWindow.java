/*
 * Shows a full-screen overlay over the activity, added through its WindowManager, that lists all
 * payment methods and offers a region dropdown to filter them. createWindow builds the view tree
 * once and caches it in mWindow; showWindow adds it, and removeWindow takes it off on the UI
 * thread. Picking a region swaps in an AllPayMethodAdapter for that region name, and the back
 * button removes the overlay before refreshing and reshowing the VerticalPayWindow. isOpenRegion
 * tracks whether the dropdown is open and is flipped only by setTextImage.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.adapter.AllPayMethodAdapter;
import com.bravalio.platform.android.newpay.adapter.RegionAdapter;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class AllPayMethodsWindow {

	/**
	 * Pay window this screen returns to; showPurchaseWindow tolerates it being null, the back
	 * button does not check.
	 */
	private VerticalPayWindow mPW;
	private Activity mActivity;
	/**
	 * Root view, built on the first createWindow call and reused afterwards with whatever region
	 * and adapter it last held.
	 */
	private View mWindow;
	private ListView allPayMethods;
	private TextView region;
	/**
	 * True while the region dropdown is shown; flipped in setTextImage, not in the click handler.
	 */
	private boolean isOpenRegion = false;
	private ListView regionList;
	/**
	 * Replaced when a region is picked; the item listeners read this field, so they always act on
	 * the current adapter.
	 */
	private AllPayMethodAdapter myAdapter;

	public AllPayMethodsWindow(Activity activity, VerticalPayWindow pw) {
		this.mActivity = activity;
		this.mPW = pw;
	}

	public void showWindow(boolean isLandscape) {
		
     	// A negative value is SCREEN_ORIENTATION_UNSPECIFIED, so the orientation is forced only
     	// when the activity has not already requested one.
     	if (mActivity.getRequestedOrientation() < 0) {
			int screenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mActivity.setRequestedOrientation(screenOrientation);
		}
		
		// Any exception from building or adding the view is swallowed without logging.
		try {
			View mv = createWindow();
			
			// Translucent pixel format lets the half-transparent mask show the activity
			// underneath.
			WindowManager.LayoutParams mLp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			mLp.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(mv, mLp);
		} catch (Exception e) {

		}

	}

	@SuppressWarnings("deprecation")
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		LinearLayout maskLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams maskLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		maskLayout.setLayoutParams(maskLayoutLp);
		// Alpha 0x80 gives a black mask at about half opacity behind the panel.
		maskLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));
		maskLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout mainLayout = new RelativeLayout(mActivity);
		// The panel has a fixed size of 300 by 350 dp, converted to pixels.
		RelativeLayout.LayoutParams mainLayoutlp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), XinydUtils.dip2px(mActivity, 350));
		mainLayout.setLayoutParams(mainLayoutlp);
		mainLayout.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		
		TextView back = new TextView(mActivity);
		RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backlp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, 0);
		back.setLayoutParams(backlp);
		Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
		// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
		// first.
		backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());  
		back.setCompoundDrawables(backPic, null, null, null);
		back.setText(PurchaseUtils.getWords("back_to_upper"));
		back.setTextColor(Color.GRAY);
		back.setTextSize(13);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing this overlay before showing the pay window avoids stacking the two
				// windows.
				removeWindow();
				mPW.updateUIData(0);
				mPW.showWindow(false);
			}
		});
		
		TextView title = new TextView(mActivity);
		RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titlelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titlelp.setMargins(0, XinydUtils.dip2px(mActivity, 2), 0, 0);
		title.setLayoutParams(titlelp);
		title.setText(PurchaseUtils.getWords("pay_method"));
		title.setTextColor(Color.BLACK);
		title.setTextSize(15);
		
		region = new TextView(mActivity);
		RelativeLayout.LayoutParams regionlp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), RelativeLayout.LayoutParams.WRAP_CONTENT);
		regionlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		region.setLayoutParams(regionlp);
		region.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5));
		region.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		Drawable downPic = XinydPictureUtils.getDrawableFromResource(mActivity, "icon_down");
		downPic.setBounds(0, 0, downPic.getMinimumWidth(), downPic.getMinimumHeight());
		region.setCompoundDrawables(null, null, downPic, null);
		region.setText(PurchaseUtils.getWords("all"));
		region.setTextColor(Color.WHITE);
		region.setTextSize(13);
		// Ids 1 and 2 are the anchors for the RelativeLayout.BELOW rules on the divider, the
		// method list and the dropdown, so they must stay distinct within mainLayout.
		region.setId(1);
		
		View lineView = new View(mActivity);
		RelativeLayout.LayoutParams lineViewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
		lineViewlp.addRule(RelativeLayout.BELOW, 1);
		lineViewlp.setMargins(0, XinydUtils.dip2px(mActivity, 10), 0, 0);
		lineView.setLayoutParams(lineViewlp);
		lineView.setBackgroundColor(Color.rgb(205, 205, 205));
		lineView.setId(2);
		
		allPayMethods = new ListView(mActivity);
		RelativeLayout.LayoutParams allPMlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		allPMlp.addRule(RelativeLayout.BELOW, 2);
		allPayMethods.setLayoutParams(allPMlp);
		myAdapter = new AllPayMethodAdapter(mActivity, this);
		allPayMethods.setAdapter(myAdapter);
		allPayMethods.setDivider(new ColorDrawable(Color.rgb(205, 205, 205))); 
		allPayMethods.setDividerHeight(1);
		allPayMethods.setFooterDividersEnabled(true);
		allPayMethods.setVerticalScrollBarEnabled(false);
		allPayMethods.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both touch clicks and focus-based selection move the adapter's selected row.
				myAdapter.changeSelected(position);
			}
		});
		allPayMethods.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				myAdapter.changeSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Added after the method list, so the dropdown is drawn over it when visible.
		regionList = new ListView(mActivity);
		RelativeLayout.LayoutParams regionListlp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 80), RelativeLayout.LayoutParams.WRAP_CONTENT);
		regionListlp.addRule(RelativeLayout.BELOW, 1);
		regionListlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		regionList.setLayoutParams(regionListlp);
		regionList.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "region_listview_background"));
		RegionAdapter regionAdapter = new RegionAdapter(mActivity);
		regionList.setAdapter(regionAdapter);
		regionList.setDivider(new ColorDrawable(Color.rgb(205, 205, 205))); 
		regionList.setDividerHeight(1);
		regionList.setFooterDividersEnabled(true);
		regionList.setVerticalScrollBarEnabled(false);
		regionList.setVisibility(View.GONE);
		regionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row position is used directly as an index into
				// PurchaseConstant.allPayRegionsList.
				XinydUtils.logE("region name:\u3000" + PurchaseConstant.allPayRegionsList.get(position).getRegionName());
				region.setText(PurchaseConstant.allPayRegionsList.get(position).getRegionName());
				// Called while the dropdown is open, so setTextImage flips isOpenRegion back to
				// false as the list hides.
				setTextImage("icon_down");
				regionList.setVisibility(View.GONE);
				
				// A fresh adapter built with the region name replaces the old one, and the field
				// is updated so later clicks reach it.
				myAdapter = new AllPayMethodAdapter(mActivity, AllPayMethodsWindow.this, PurchaseConstant.allPayRegionsList.get(position).getRegionName());
				allPayMethods.setAdapter(myAdapter);
			}
		});
		
		
		mainLayout.addView(back);
		mainLayout.addView(title);
		mainLayout.addView(region);
		mainLayout.addView(lineView);
		mainLayout.addView(allPayMethods);
		mainLayout.addView(regionList);
		
		region.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch calls setTextImage, which also toggles isOpenRegion to match the new
				// visibility.
				if (isOpenRegion) {
					setTextImage("icon_down");
					regionList.setVisibility(View.GONE);
				} else {
					setTextImage("icon_up");
					regionList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		maskLayout.addView(mainLayout);
		
		mWindow = maskLayout;
		return mWindow;
	}

	/**
	 * Remove Window
	 */
	public void removeWindow() {
		// Removal is posted to the UI thread so this can be called from any thread; mWindow is
		// kept, so a later showWindow re-adds the same views.
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
	
	/**
	 * 显示充值界面
	 */
	public void showPurchaseWindow() {
		// Unlike the back button, this does not remove the overlay itself.
		if (mPW != null) {
			mPW.updateUIData(0);
			mPW.showWindow(false);
		}
	}
	
	/**
	 * 更换所选地区的标示的正反
	 */
	private void setTextImage(String picName) {
		Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, picName);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		region.setCompoundDrawables(null, null, drawable, null);
		// Flipped on every call, so each call must pair with an actual open or close of the
		// dropdown or the arrow and state drift apart.
		isOpenRegion = !isOpenRegion;
	}

}
