/*
 * Shows the pay groups in PurchaseConstant.showPayGroups as list rows, filtered down to one region
 * name. The constructor and changeRegion fill the static PurchaseConstant.showPayGroupsByRegion,
 * and getCount, getItem and getView all read from that list. The field selectPosion holds the
 * highlighted row. changeSelected moves it, and changeRegion resets it to 0; each then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.bravalio.platform.android.newpay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

public class PayMethodsAdapter extends BaseAdapter {
	
	private Activity mActivity;
	/**
	 * Row index drawn as highlighted. Because changeRegion resets it to 0, the first row of a
	 * newly filtered list is always the highlighted one.
	 */
	private int selectPosion = 0;
	
	public PayMethodsAdapter(Activity activity, String regionName){
		mActivity = activity;
		
		// The result goes into a shared static field rather than the adapter. For the "all" word,
		// the field then points at the same list object as showPayGroups instead of holding a
		// filtered copy.
		PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
		if(regionName.equals(PurchaseUtils.getWords("all"))){
			PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups;
		}else{
			for(int i=0; i<PurchaseConstant.showPayGroups.size(); i++){
				PayGroup tempPayGroup = PurchaseConstant.showPayGroups.get(i);
				// Only the first method's regions decide whether a group matches. Every group must
				// hold at least one method, or get(0) throws.
				PayMethod tempPayMethod = tempPayGroup.getMethods().get(0);
				ArrayList<PayRegion> tempRegions = tempPayMethod.getRegion();
				for(int j=0; j<tempRegions.size(); j++){
					PayRegion region = tempRegions.get(j);
					if(regionName.equals(region.getRegionName())){
						PurchaseConstant.showPayGroupsByRegion.add(tempPayGroup);
						// Stops at the first match, so a group whose first method lists the same
						// region twice is still added only once.
						break;
					}
				}
			}
		}
		
	}
	
	public void changeSelected(int position){
		selectPosion = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Repeats the constructor's filtering for a new region name. It also moves the highlight back
	 * to row 0, because the old index may be beyond the end of the new list.
	 */
	public void changeRegion(String regionName){
		selectPosion = 0;
		
		PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
		if(regionName.equals(PurchaseUtils.getWords("all"))){
			PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups;
		}else{
			for(int i=0; i<PurchaseConstant.showPayGroups.size(); i++){
				PayGroup tempPayGroup = PurchaseConstant.showPayGroups.get(i);
				PayMethod tempPayMethod = tempPayGroup.getMethods().get(0);
				ArrayList<PayRegion> tempRegions = tempPayMethod.getRegion();
				for(int j=0; j<tempRegions.size(); j++){
					PayRegion region = tempRegions.get(j);
					if(regionName.equals(region.getRegionName())){
						PurchaseConstant.showPayGroupsByRegion.add(tempPayGroup);
						break;
					}
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return PurchaseConstant.showPayGroupsByRegion.size();
	}

	@Override
	public Object getItem(int position) {
		return PurchaseConstant.showPayGroupsByRegion.get(position);
	}

	/**
	 * Every row reports id 0, so callers must identify rows by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a new row on each call and ignores convertView. The row is 120 high in getPXHeight
	 * units.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayGroup payGroup = PurchaseConstant.showPayGroupsByRegion.get(position);
		ArrayList<PayMethod> payMethodList = payGroup.getMethods();
		
		LinearLayout main = new LinearLayout(mActivity);
		LayoutParams mainLP = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				PurchaseUtils.getPXHeight(mActivity, 120));
		main.setLayoutParams(mainLP);
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setGravity(Gravity.CENTER_VERTICAL);
		
		if(position == selectPosion){
			main.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_pay_method"));
			
			// A 15-wide strip is shown on the selected row only. The icon's left margin drops from
			// 40 to 25 there, so 15 + 25 = 40 keeps the icon at the same x position in both
			// states.
			View lineView = new View(mActivity);
			LinearLayout.LayoutParams lineViewLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 15), LayoutParams.MATCH_PARENT);
			lineView.setLayoutParams(lineViewLP);
			lineView.setBackgroundColor(Color.rgb(240, 167, 9));
			main.addView(lineView);
			
		}else{
			main.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "unselect_pay_method"));
		}
		
		// A group with more than one method shows one wide image (641) named by the group code. A
		// group with one method shows that method's icon (162) and its name instead.
		if(payMethodList.size() > 1){
			ImageView payIcon = new ImageView(mActivity);
			LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 641), 
					PurchaseUtils.getPXHeight(mActivity, 72));
			if(position == selectPosion){
				payIconLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			}else{
				payIconLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			}
			payIcon.setLayoutParams(payIconLP);
			// Loads from the pay/image folder under the Downloads external files directory of
			// Constant.activity, not mActivity.
			Drawable payIconDraw = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payGroup.getGroupCode()+".png");
			payIcon.setBackgroundDrawable(payIconDraw);
			main.addView(payIcon);
			
		}else{
			
			//single
			PayMethod payMethod = payMethodList.get(0);
			
			//icon
			ImageView payIcon = new ImageView(mActivity);
			LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), 
					PurchaseUtils.getPXHeight(mActivity, 72));
			if(position == selectPosion){
				payIconLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			}else{
				payIconLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			}
			payIcon.setLayoutParams(payIconLP);
			Drawable payIconDraw = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payMethod.getMethodIcon()+".png");
			payIcon.setBackgroundDrawable(payIconDraw);
			
			//text
			TextView payName = new TextView(mActivity);
			LinearLayout.LayoutParams payNameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			payNameLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 30), 0, 0, 0);
			payName.setLayoutParams(payNameLP);
			payName.setBackgroundColor(Color.TRANSPARENT);
			payName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			if(position == selectPosion){
				payName.setTextColor(Color.rgb(51, 138, 236));
			}else{
				payName.setTextColor(Color.rgb(49, 49, 49));
			}
			payName.setText(payMethod.getMethodName());
			
			main.addView(payIcon);
			main.addView(payName);
		}
		
		return main;
		
	}

}
