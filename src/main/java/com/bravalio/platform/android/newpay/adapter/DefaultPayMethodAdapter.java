/*
 * Lists the shared default payment methods in PurchaseConstant.defaultPayMethods, one row each,
 * built in code with an icon, a label and a selection mark. The label adds a virtual balance when
 * PurchaseConstant.allVirBalance holds an entry under the method's payment unique id. When that
 * balance has several currencies, the window's selected currency name picks which one is shown.
 * The row at mSelected gets the selected mark, and setPayAmount and changeSelected move that index
 * and redraw the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class DefaultPayMethodAdapter extends BaseAdapter{
	
	private Activity mActivity;
	/**
	 * Index of the row drawn with the selected mark. It starts at the first row.
	 */
	private int mSelected=0;
	private Currency payAmount;
	/**
	 * The window's selected currency name. getView compares it against currency names when a
	 * balance holds more than one currency.
	 */
	private String mSelectedCurName;
	
	public DefaultPayMethodAdapter(Activity activity){
		mActivity=activity;
	}
	
	public DefaultPayMethodAdapter(Activity activity, String selectedCurName){
		mActivity=activity;
		mSelectedCurName = selectedCurName;
	}
	
	/**
	 * Stores the currency and position, then always calls notifyDataSetChanged, even when the
	 * position is unchanged, so every call redraws all rows.
	 */
	public void setPayAmount(int position,Currency currency){
		payAmount=currency;
		if(mSelected != position){
			mSelected = position;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setPayAmount, this redraws only when the position really changes, so picking the
	 * current row again does nothing.
	 */
	public void changeSelected(int position){
		if(mSelected != position){
			mSelected = position;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// Count and items read the shared static list directly, so changes to it appear on the
		// next notifyDataSetChanged.
		return PurchaseConstant.defaultPayMethods.size();
	}

	@Override
	public Object getItem(int position) {
		return PurchaseConstant.defaultPayMethods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PayMethod payMethod = PurchaseConstant.defaultPayMethods.get(position);
		
		// A new 40dp row is built on each call and convertView is never reused.
		LinearLayout main=new LinearLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		main.setBackgroundColor(Color.WHITE);
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView payIcon=new ImageView(mActivity);
		LinearLayout.LayoutParams payIconLP=new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 60), XinydUtils.dip2px(mActivity, 30));
		payIconLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
		payIcon.setLayoutParams(payIconLP);
		// The icon path is the app's external Downloads directory (taken from Constant.activity,
		// not mActivity), plus "/pay/image/" and the method icon name with ".png"; for example,
		// icon "wallet" loads ".../pay/image/wallet.png".
		Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/pay/image/", payMethod.getMethodIcon()+".png");
		payIcon.setBackgroundDrawable(drawable);
		
		TextView payName=new TextView(mActivity);
		LinearLayout.LayoutParams payNameLP=new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 190), LinearLayout.LayoutParams.WRAP_CONTENT);
		payNameLP.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
		payName.setLayoutParams(payNameLP);
		payName.setBackgroundColor(Color.TRANSPARENT);
		payName.setTextSize(13);
		payName.setTextColor(Color.BLACK);
		
		String text = "";

		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// With no balance entry for this payment unique id, the label is just the method name.
		VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		
		if(virBalance != null){
			ArrayList<Currency> currencyList = virBalance.getCurrencyList();
			// With several currencies, only the one whose name equals mSelectedCurName is shown.
			// If that name is null or matches none, text stays "" and the label is blank.
			if(currencyList.size() > 1){
				for (int i = 0; i < currencyList.size(); i++) {
					Currency currency = currencyList.get(i);
					if(mSelectedCurName != null && mSelectedCurName.equals(currency.getCurrencyName())){
						text = payMethod.getMethodName() + PurchaseUtils.getWords("show_balance")+ currency.getCurrencyCount()+" )";
						break;
					}
				}
			}else{
				// With one currency its balance is shown, with none 0.
				text = payMethod.getMethodName() + PurchaseUtils.getWords("show_balance")+(currencyList.isEmpty() ? "0" : currencyList.get(0).getCurrencyCount())+" )";
			}
		}else{
			text = payMethod.getMethodName();
		}
		
		payName.setText(text);
		
		ImageView selected=new ImageView(mActivity);
		LinearLayout.LayoutParams selectedLP=new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 20), XinydUtils.dip2px(mActivity, 20));
		selectedLP.setMargins(XinydUtils.dip2px(mActivity, 10), 0, 0, 0);
		selected.setLayoutParams(selectedLP);
		// Only the row equal to mSelected gets the selected drawable; every other row gets the
		// unselected one.
		if(position == mSelected){
			selected.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_method_selected"));
		}else{
			selected.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_method_unselected"));
		}
		
		main.addView(payIcon);
		main.addView(payName);
		main.addView(selected);
		
		return main;
	}

}
