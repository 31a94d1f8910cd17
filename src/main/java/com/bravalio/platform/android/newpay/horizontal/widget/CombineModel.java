/*
 * Builds, once per instance, a fixed screen for a pay group that combines several methods. The
 * screen has seven icon tiles in two rows (four and three), two tip lines, and a pay button below
 * a scroll area. Tapping a tile calls selectedPayMethod, which moves the selected background from
 * the previous tile to the tapped one and records its index. The pay button then passes the method
 * at that index to PurchaseUtils.pay, together with the server, gift bag, amount and currency
 * values given to the constructor. getView returns the finished layout.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

public class CombineModel {

	private Activity mActivity;
	
	/**
	 * initView reads indexes 0 to 6 of this list. The group must therefore hold at least seven
	 * methods, or construction throws IndexOutOfBoundsException. Any methods after the seventh get
	 * no tile.
	 */
	private ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
	private String mServerId;
	private String mGiftbagId;
	private String mPayAmount;
	private String mCurrencyId;
	private String mCurrencyName;
	
	/**
	 * Index into methods that the pay button charges. It changes only together with
	 * selectedLayout, so the highlighted tile and the paid method stay in step.
	 */
	private int selectedIndex = 0;
	
	private View mView;
	
	private LinearLayout payLL1;
	private LinearLayout payLL2;
	private LinearLayout payLL3;
	private LinearLayout payLL4;
	private LinearLayout payLL5;
	private LinearLayout payLL6;
	private LinearLayout payLL7;
	
	/**
	 * Tile currently drawn with the selected background. It starts as payLL1 and must never be
	 * null, because selectedPayMethod resets its background without a check.
	 */
	private LinearLayout selectedLayout;

	public CombineModel(Activity activity, PayGroup combine, String currencyId, String currencyName, String payAmount,
			 String serverId, String giftbagId){
		mActivity = activity;
		methods = combine.getMethods();
		mCurrencyId = currencyId;
		mCurrencyName = currencyName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		
		// Runs last, after every field is set. The tiles read methods while being built, and the
		// pay listener reads the other fields when tapped.
		initView();

	}
	
	private void initView(){
		// The layout is built only while mView is null. The constructor is the only caller, so
		// each instance builds it exactly once.
		if(mView == null){
			
			LinearLayout mainLL = new LinearLayout(mActivity);
			LinearLayout.LayoutParams mainLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mainLL.setLayoutParams(mainLP);
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			//pay method
			ScrollView payMethodSV = new ScrollView(mActivity);
			LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), 
					PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			// A ScrollView scrolls vertically, so this only hides a scrollbar it would not use.
			// The 470-high area scrolls when the two rows and the tips exceed it.
			payMethodSV.setHorizontalScrollBarEnabled(false);
			
			LinearLayout main = new LinearLayout(mActivity);
			LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			main.setLayoutParams(mainLp);
			main.setBackgroundColor(Color.WHITE);
			main.setOrientation(LinearLayout.VERTICAL);
	
			TextView text1 = new TextView(mActivity);
			LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text1.setLayoutParams(text1Lp);
			text1.setTextColor(Color.rgb(49, 49, 49));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			// This label is a fixed literal. All other text here comes from
			// PurchaseUtils.getWords.
			text1.setText("Card:");
			
			main.addView(text1);
			
			LinearLayout payRow1 = new LinearLayout(mActivity);
			LinearLayout.LayoutParams payRow1Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			payRow1.setLayoutParams(payRow1Lp);
			payRow1.setOrientation(LinearLayout.HORIZONTAL);
			//pay layout 1
			payLL1 = new LinearLayout(mActivity);
			// Each tile is 250 by 109. Row one needs 4 × 250 + 3 × 20 gaps = 1060 of the 1080-wide
			// scroll area.
			LinearLayout.LayoutParams payLL1Lp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 250), 
					PurchaseUtils.getPXHeight(mActivity, 109));
			payLL1Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			payLL1.setLayoutParams(payLL1Lp);
			payLL1.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
			payLL1.setGravity(Gravity.CENTER);
			// The starting highlight matches the initial selectedIndex of 0, so paying without a
			// tap uses the first method.
			selectedLayout = payLL1;
			payLL1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each listener passes its own tile and that tile's index. The index must
					// equal the one used to pick the tile's icon (payLL1 uses 0, up to payLL7
					// using 6), or the highlighted icon and the charged method would differ.
					selectedPayMethod(payLL1, 0);
				}
			});
			
			ImageView pmImage1 = new ImageView(mActivity);
			pmImage1.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			// The icon file is looked up as pay/image/<methodIcon>.png under the Downloads
			// external files directory of Constant.activity.
			Drawable pmImage1Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(0).getMethodIcon()+".png");
			pmImage1.setBackgroundDrawable(pmImage1Drawable);
			payLL1.addView(pmImage1);
			
			//pay layout 2
			payLL2 = new LinearLayout(mActivity);
			LinearLayout.LayoutParams payLL2Lp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 250), 
					PurchaseUtils.getPXHeight(mActivity, 109));
			// The same params object is reused for payLL3, payLL4, payLL6 and payLL7, giving each
			// a 20 left gap and a 25 top margin.
			payLL2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 20), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			payLL2.setLayoutParams(payLL2Lp);
			payLL2.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL2.setGravity(Gravity.CENTER);
			payLL2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL2, 1);
				}
			});
	
			ImageView pmImage2 = new ImageView(mActivity);
			LinearLayout.LayoutParams pmImage2Lp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72));
			pmImage2.setLayoutParams(pmImage2Lp);
			Drawable pmImage2Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(1).getMethodIcon()+".png");
			pmImage2.setBackgroundDrawable(pmImage2Drawable);
			payLL2.addView(pmImage2);
			
			//pay layout 3
			payLL3 = new LinearLayout(mActivity);
			payLL3.setLayoutParams(payLL2Lp);
			payLL3.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL3.setGravity(Gravity.CENTER);
			payLL3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL3, 2);
				}
			});
	
			ImageView pmImage3 = new ImageView(mActivity);
			pmImage3.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			Drawable pmImage3Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(2).getMethodIcon()+".png");
			pmImage3.setBackgroundDrawable(pmImage3Drawable);
			payLL3.addView(pmImage3);
			
			//pay layout 4
			payLL4 = new LinearLayout(mActivity);
			payLL4.setLayoutParams(payLL2Lp);
			payLL4.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL4.setGravity(Gravity.CENTER);
			payLL4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL4, 3);
				}
			});
	
			ImageView pmImage4 = new ImageView(mActivity);
			pmImage4.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			Drawable pmImage4Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(3).getMethodIcon()+".png");
			pmImage4.setBackgroundDrawable(pmImage4Drawable);
			payLL4.addView(pmImage4);
			
			payRow1.addView(payLL1);
			payRow1.addView(payLL2);
			payRow1.addView(payLL3);
			payRow1.addView(payLL4);
			
			LinearLayout payRow2 = new LinearLayout(mActivity);
			LinearLayout.LayoutParams payRow2Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			payRow2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			payRow2.setLayoutParams(payRow2Lp);
			payRow2.setOrientation(LinearLayout.HORIZONTAL);
			//pay layout 5
			payLL5 = new LinearLayout(mActivity);
			// Reuses payLL1's params, with no left gap, so row two starts flush under payLL1. That
			// 25 top margin adds to row two's own 25, leaving 50 between the rows.
			payLL5.setLayoutParams(payLL1Lp);
			payLL5.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL5.setGravity(Gravity.CENTER);
			payLL5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL5, 4);
				}
			});
	
			ImageView pmImage5 = new ImageView(mActivity);
			pmImage5.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			Drawable pmImage5Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(4).getMethodIcon()+".png");
			pmImage5.setBackgroundDrawable(pmImage5Drawable);
			payLL5.addView(pmImage5);
			
			//pay layout 6
			payLL6 = new LinearLayout(mActivity);
			payLL6.setLayoutParams(payLL2Lp);
			payLL6.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL6.setGravity(Gravity.CENTER);
			payLL6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL6, 5);
				}
			});
	
			ImageView pmImage6 = new ImageView(mActivity);
			pmImage6.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			Drawable pmImage6Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(5).getMethodIcon()+".png");
			pmImage6.setBackgroundDrawable(pmImage6Drawable);
			payLL6.addView(pmImage6);
			
			//pay layout 7
			payLL7 = new LinearLayout(mActivity);
			payLL7.setLayoutParams(payLL2Lp);
			payLL7.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			payLL7.setGravity(Gravity.CENTER);
			payLL7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPayMethod(payLL7, 6);
				}
			});
	
			ImageView pmImage7 = new ImageView(mActivity);
			pmImage7.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72)));
			Drawable pmImage7Drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", 
					methods.get(6).getMethodIcon()+".png");
			pmImage7.setBackgroundDrawable(pmImage7Drawable);
			payLL7.addView(pmImage7);
			
			payRow2.addView(payLL5);
			payRow2.addView(payLL6);
			payRow2.addView(payLL7);
			
			TextView text2 = new TextView(mActivity);
			LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 85), 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(240, 167, 9));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));

			// Bounds must be set before setCompoundDrawables, which draws using them. Here they
			// are 40 by 40.
			Drawable drawable2 = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			drawable2.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			text2.setCompoundDrawables(drawable2, null, null, null);
			text2.setText(PurchaseUtils.getWords("common_text2"));
			text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			
			TextView text3 = new TextView(mActivity);
			LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text3Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			text3.setLayoutParams(text3Lp);
			text3.setTextColor(Color.rgb(150, 150, 150));
			text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			text3.setText(PurchaseUtils.getWords("common_text3"));
			
			main.addView(payRow1);
			main.addView(payRow2);
			main.addView(text2);
			main.addView(text3);
			
			payMethodSV.addView(main);
			
			//pay button
			Button pay = new Button(mActivity);
			LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), 
					PurchaseUtils.getPXHeight(mActivity, 150));
			payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			pay.setLayoutParams(payLp);
			pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			pay.setText(PurchaseUtils.getWords("recharge"));
			pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
			pay.setTextColor(Color.WHITE);
			pay.setPadding(0, 0, 0, 0);
			pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Charges whichever method the highlighted tile stands for. It passes empty
					// strings for the fourth and last arguments and false for the fifth.
					PayMethod payMethod = methods.get(selectedIndex);
					PurchaseUtils.pay(payMethod, mServerId, mGiftbagId, "", false, mPayAmount, mCurrencyId,
							mCurrencyName, "");
				
				}
			});
		
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			
			mView = mainLL;
			
		}
	}
	
	public View getView(){
		return mView;
	}
	
	/**
	 * Tapping the tile that is already selected changes nothing. Otherwise the old tile goes back
	 * to "edittext_bg", the same background every unselected tile starts with, and the tapped tile
	 * and its index become the selection.
	 */
	private void selectedPayMethod(LinearLayout currentLL, int currentIndex){
		if(selectedLayout != currentLL){
			selectedLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			currentLL.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
			selectedIndex = currentIndex;
			selectedLayout = currentLL;
		}
	}
	
}
