/*
 * Backs the list of payment groups in the all-payment-methods window. Rows come from the shared
 * PurchaseConstant.showPayGroupsByRegion, optionally filtered by region. A group with one method
 * shows its icon and name, plus a virtual balance when PurchaseConstant.allVirBalance holds one. A
 * group with several methods is a collapsible row, and when expanded it shows a scrollable strip
 * of method icons. Picking a method reorders the shared PurchaseConstant.defaultPayMethods list,
 * then asks the window to remove itself and show the purchase window.
 */
package com.bravalio.platform.android.newpay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.vertical.AllPayMethodsWindow;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class AllPayMethodAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Position of the last multi-method group drawn by getView, or -1 until one is drawn.
	 * changeSelected uses it to tell an expand toggle from a plain pick.
	 */
	private int specialPostion = -1;
	/**
	 * Expanded state of the multi-method row. A single flag serves the one position held in
	 * specialPostion.
	 */
	private boolean isOpenSpecial = false;
	private AllPayMethodsWindow mApmw = null;
	private ArrayList<PayGroup> showPayMethods = new ArrayList<PayGroup>();

	public AllPayMethodAdapter(Activity activity,AllPayMethodsWindow apmw){
		mActivity = activity;
		mApmw = apmw;
		// Assigns the shared list itself rather than a copy, so the adapter reflects later changes
		// made to it.
		showPayMethods = PurchaseConstant.showPayGroupsByRegion;
	}

	public AllPayMethodAdapter(Activity activity,AllPayMethodsWindow apmw,String region){
		mActivity = activity;
		mApmw = apmw;
		// The localized word for all means no filter. Otherwise a group is kept when its first
		// method lists a region with exactly this name. For example, a group whose first method
		// covers regions A and B is kept for A but not for C, even if a later method covers C.
		if(region.equals(PurchaseUtils.getWords("all"))){
			showPayMethods = PurchaseConstant.showPayGroupsByRegion;
		}else {
			for(int i = 0;i<PurchaseConstant.showPayGroupsByRegion.size();i++){
				PayGroup tempPG = PurchaseConstant.showPayGroupsByRegion.get(i);
				ArrayList<PayMethod> methods = tempPG.getMethods();
				PayMethod tempPM = methods.get(0);
				ArrayList<PayRegion> regions= tempPM.getRegion();
				for(int k =0;k<regions.size();k++){
					PayRegion tempRegion = regions.get(k);
					if(region.equals(tempRegion.getRegionName())){
						showPayMethods.add(tempPG);
						break;
					}
				}
			}
		}
	}

	/**
	 * Unlike the constructor, checks every method of every group, not only the first. Each group
	 * that matches is appended to the current list, and then the view is refreshed.
	 */
	public void changeShowPayMethods(String region){
		for(int i = 0;i<PurchaseConstant.showPayGroupsByRegion.size();i++){
			PayGroup tempPG = PurchaseConstant.showPayGroupsByRegion.get(i);
			ArrayList<PayMethod> methods = tempPG.getMethods();
			for(int j = 0;j<methods.size();j++){
				PayMethod tempPM = methods.get(j);
				ArrayList<PayRegion> regions= tempPM.getRegion();
				for(int k =0;k<regions.size();k++){
					PayRegion tempRegion = regions.get(k);
					if(region.equals(tempRegion.getRegionName())){
						showPayMethods.add(tempPG);
						break;
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * A tap on the collapsible row flips its expanded state and redraws. A tap on any other row
	 * selects the first method of that row's group.
	 */
	public void changeSelected(int position){
		if(position == specialPostion){
			isOpenSpecial = !isOpenSpecial;
			notifyDataSetChanged();
		}else {
			PayMethod selectedPM = showPayMethods.get(position).getMethods().get(0);
			updateDefaultPayMethodList(selectedPM);
		}
	}

	@Override
	public int getCount() {
		return showPayMethods.size();
	}

	@Override
	public Object getItem(int position) {
		return showPayMethods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Builds a new row on every call and ignores convertView. A row is 40dp high, or 80dp when the
	 * multi-method row is expanded: a 40dp header with the group image and an arrow, over a 40dp
	 * horizontal strip of method icons.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayGroup payGroup = showPayMethods.get(position);
		ArrayList<PayMethod> payMethodList = payGroup.getMethods();
		
		LinearLayout main = new LinearLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		main.setBackgroundColor(Color.WHITE);
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setGravity(Gravity.CENTER_VERTICAL);
		if(payMethodList.size() > 1){
			// Recording the position while drawing is what lets changeSelected recognize this row
			// later.
			specialPostion = position;
			if(isOpenSpecial){
				main.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 80)));
				
				LinearLayout extendLayout = new LinearLayout(mActivity);
				extendLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				extendLayout.setBackgroundColor(Color.WHITE);
				extendLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout totalLayout = new LinearLayout(mActivity);
				totalLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
				totalLayout.setBackgroundColor(Color.WHITE);
				totalLayout.setOrientation(LinearLayout.HORIZONTAL);
				totalLayout.setGravity(Gravity.CENTER_VERTICAL);
				// Tapping the header of the expanded row flips the flag back and redraws, which
				// collapses it.
				totalLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isOpenSpecial = !isOpenSpecial;
						notifyDataSetChanged();
					}
				});

				ImageView payIcon = new ImageView(mActivity);
				LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 200), XinydUtils.dip2px(mActivity, 30));
				payIconLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
				payIcon.setLayoutParams(payIconLP);
				// Images are loaded from a pay/image folder under the app's external Downloads
				// directory. Group rows use the group code as the file name and single methods use
				// the method icon name, both with .png appended.
				Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payGroup.getGroupCode()+".png");
				payIcon.setBackgroundDrawable(drawable);
				
				ImageView downIcon = new ImageView(mActivity);
				LinearLayout.LayoutParams downIconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 20), XinydUtils.dip2px(mActivity, 20));
				downIconLP.setMargins(XinydUtils.dip2px(mActivity, 50), 0, 0, 0);
				downIcon.setLayoutParams(downIconLP);
				downIcon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "group_down"));
				
				totalLayout.addView(payIcon);
				totalLayout.addView(downIcon);
				
				HorizontalScrollView allBranch = new HorizontalScrollView(mActivity);
				allBranch.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
				allBranch.setHorizontalScrollBarEnabled(false);
				
				LinearLayout branchLayout = new LinearLayout(mActivity);
				branchLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
				branchLayout.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
				branchLayout.setOrientation(LinearLayout.HORIZONTAL);
				branchLayout.setGravity(Gravity.CENTER_VERTICAL);

				for(int i = 0;i<payMethodList.size();i++){
					final PayMethod payMethod = payMethodList.get(i);
					
					ImageView icon = new ImageView(mActivity);
					LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 60), XinydUtils.dip2px(mActivity, 30));
					icon.setLayoutParams(iconLP);
					Drawable iconDr = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payMethod.getMethodIcon()+".png");
					icon.setBackgroundDrawable(iconDr);
					// Each icon selects its own method; payMethod is final so that the click
					// listener can capture it.
					icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							updateDefaultPayMethodList(payMethod);
						}
					});
					
					branchLayout.addView(icon);
				}
				
				allBranch.addView(branchLayout);
				
				extendLayout.addView(totalLayout);
				extendLayout.addView(allBranch);
				
				main.addView(extendLayout);
				
				return main;
			}else {
				ImageView payIcon = new ImageView(mActivity);
				LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 200), XinydUtils.dip2px(mActivity, 30));
				payIconLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
				payIcon.setLayoutParams(payIconLP);
				Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payGroup.getGroupCode()+".png");
				payIcon.setBackgroundDrawable(drawable);
				
				main.addView(payIcon);
				
				ImageView moreIcon = new ImageView(mActivity);
				LinearLayout.LayoutParams moreIconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 20), XinydUtils.dip2px(mActivity, 20));
				moreIconLP.setMargins(XinydUtils.dip2px(mActivity, 50), 0, 0, 0);
				moreIcon.setLayoutParams(moreIconLP);
				moreIcon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "group_more"));
				
				main.addView(moreIcon);
			}
		}else {
			PayMethod payMethod = payMethodList.get(0);
			
			ImageView payIcon = new ImageView(mActivity);
			LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 60), XinydUtils.dip2px(mActivity, 30));
			payIconLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
			payIcon.setLayoutParams(payIconLP);
			Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payMethod.getMethodIcon()+".png");
			payIcon.setBackgroundDrawable(drawable);
			
			TextView payName = new TextView(mActivity);
			LinearLayout.LayoutParams payNameLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 190), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			payNameLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
			payName.setLayoutParams(payNameLP);
			payName.setBackgroundColor(Color.TRANSPARENT);
			payName.setTextSize(13);
			payName.setTextColor(Color.BLACK);
			// The balance lookup is keyed by the method's unique id. With a balance, the label is
			// the method name, the localized show_balance text, then the first currency's count
			// (or 0 when the balance has no currencies) and a closing parenthesis. Without a
			// balance, it is the name alone.
			String paymentUniqueId = payMethod.getPaymentUniqueId();
			VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
			String text = "";
			if(virBalance != null){
				ArrayList<Currency> currencyList = virBalance.getCurrencyList();
				if(currencyList.size()>0){
					Currency currency = currencyList.get(0);
					text = payMethod.getMethodName()+PurchaseUtils.getWords("show_balance")+currency.getCurrencyCount()+" )";
				}else {
					text = payMethod.getMethodName()+PurchaseUtils.getWords("show_balance")+"0 )";
				}
			}else {
				text = payMethod.getMethodName();
			}
			payName.setText(text);
			
			main.addView(payIcon);
			main.addView(payName);
		}

		return main;
	}
	
	/**
	 * Rebuilds the default list as three entries with the chosen method first. If the method is
	 * already at index 0, 1 or 2, it moves to the front and the other two keep their order, so
	 * [A,B,C] with C chosen becomes [C,A,B]. If it is absent, it goes in front of the old first
	 * two, so [A,B,C] with D gives [D,A,B]. Expects at least three defaults when the method is
	 * found and at least two when it is absent, or get throws.
	 */
	private void updateDefaultPayMethodList(PayMethod selectedPM){
		ArrayList<PayMethod> changeDefaultPayMethod = new ArrayList<PayMethod>();
		boolean isExitedInDefault = false;
		int defaultIndex = -1;
		for(int i = 0;i<PurchaseConstant.defaultPayMethods.size();i++){
			PayMethod tempPM = PurchaseConstant.defaultPayMethods.get(i);
			if(tempPM.getPaymentUniqueId().equals(selectedPM.getPaymentUniqueId())){
				isExitedInDefault = true;
				defaultIndex = i;
				break;
			}
		}
		
		if(isExitedInDefault){
			if(defaultIndex == 0){
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));
			}else if(defaultIndex == 1){
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));
			}else if(defaultIndex == 2){
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
				changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
			}
		}else {
			changeDefaultPayMethod.add(selectedPM);
			changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
			changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
		}
		// The old list object is emptied before the field is pointed at the new one, so any other
		// holder of the old list also sees it emptied.
		PurchaseConstant.defaultPayMethods.clear();
		PurchaseConstant.defaultPayMethods = changeDefaultPayMethod;

		// These window calls come only after the shared list has been replaced.
		mApmw.removeWindow();
		mApmw.showPurchaseWindow();
	}

}
