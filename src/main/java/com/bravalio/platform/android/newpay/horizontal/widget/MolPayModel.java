/*
 * Builds, in code, the Android view for a balance-based payment method: the stored balance in the
 * selected currency, the amount still due, a fixed notice and a recharge button. The constructor
 * parses the price, looks up the balance in the shared PurchaseConstant.allVirBalance map through
 * initData, then builds the views once in initView. changeCurrency recomputes both figures for
 * another currency, and updateUIAndVirAmount takes a fresh balance and writes it back into the
 * shared map. Both rewrite the text fields created by initView. The button hands the current
 * amount due, and whether it is zero, to PurchaseUtils.pay.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * MOL支付页面：显示余额、还需支付的数额以及储值按钮
 */
public class MolPayModel {
	private View mView;
	/**
	 * Stays "0" when no stored currency entry matches. It is kept as the string read from
	 * Currency.getCurrencyCount and shown on screen unchanged.
	 */
	private String mBalance = "0";
	/**
	 * Amount still to pay after the balance is used. The value 0 means the balance covers the
	 * price, which the button passes on as a boolean.
	 */
	private double mNeedAmount = 0;

    private Activity mActivity;
	private PayMethod mPayMethod;
	private String mCurrencyId;
	private String mCurrencyName;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	private TextView balance;
	private TextView currency1;
	private TextView needAmount;
	private TextView currency2;
	
	public MolPayModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, 
			String serverId, String giftbagId) {
		mActivity = activity;
		mPayMethod = payMethod;
		mCurrencyId = currencyId;
		mCurrencyName = currencyName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		
		// Starts at the full price, so the whole amount is due if initData finds no balance. A
		// payAmount that is not numeric throws NumberFormatException here.
		mNeedAmount = Double.parseDouble(payAmount);

		initData(payMethod, currencyName, payAmount);
		initView();
	}
	
	/**
	 * Only the first currency whose name equals selectedCurrencyName is used, because both
	 * branches return. If it is found, mBalance takes its count, and mNeedAmount becomes 0 or
	 * price minus balance. If there is no map entry or no name match, both fields keep the values
	 * the caller set. A null selectedCurrencyName throws NullPointerException when any currency is
	 * compared.
	 */
	private void initData(PayMethod payMethod, String selectedCurrencyName, 
			String payAmount) {
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for (int j = 0; j<currencyList.size(); j++) {
				Currency currency = currencyList.get(j);
				if (selectedCurrencyName.equals(currency.getCurrencyName())) {
					mBalance = currency.getCurrencyCount();
					if (Double.parseDouble(mBalance) >= Double.parseDouble(payAmount)) {
						mNeedAmount = 0;
						return;
					}
					
					// BigDecimal built from the strings subtracts exactly before converting to
					// double. For example, "100" minus "30.5" gives 69.5.
					mNeedAmount = new BigDecimal(payAmount).subtract(new BigDecimal(mBalance)).doubleValue();
					
					return;
				}
			}
		}
	}
	
	private void initView() {
		// The null check means the view tree is built at most once. The constructor is its only
		// caller.
		if (mView == null) {
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView payMethodSV = new ScrollView(mActivity);
			// Sizes here and below are design values turned into pixels by
			// PurchaseUtils.getPXWidth and getPXHeight.
			LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), 
					PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			payMethodSV.setHorizontalScrollBarEnabled(false);
			
			LinearLayout main = new LinearLayout(mActivity);
			main.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			main.setBackgroundColor(Color.WHITE);
			main.setOrientation(LinearLayout.VERTICAL);

			LinearLayout balanceLL = new LinearLayout(mActivity);
			balanceLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			balanceLL.setOrientation(LinearLayout.HORIZONTAL);

			TextView text1 = new TextView(mActivity);
			text1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setTextColor(Color.rgb(49, 49, 49));
			// The size is already in pixels, so COMPLEX_UNIT_PX applies it without further
			// scaling.
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setText(PurchaseUtils.getWords("current_balance"));
			
			// The balance, currency1, needAmount and currency2 views are kept in fields so
			// changeCurrency and updateUIAndVirAmount can rewrite their text later.
			balance = new TextView(mActivity);
			balance.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			balance.setTextColor(Color.rgb(49, 49, 49));
			balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			balance.setText(mBalance);
			balance.setTypeface(Typeface.defaultFromStyle (Typeface.BOLD));
			
			currency1 = new TextView(mActivity);
			LinearLayout.LayoutParams currency1Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			currency1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency1.setLayoutParams(currency1Lp);
			currency1.setTextColor(Color.rgb(49, 49, 49));
			currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency1.setText(mCurrencyName);

			TextView text2 = new TextView(mActivity);
			LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(49, 49, 49));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text2.setText(PurchaseUtils.getWords("still_need_pay"));
			
			needAmount = new TextView(mActivity);
			needAmount.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			needAmount.setTextColor(Color.RED);
			needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			// String.valueOf on a double always prints a decimal part, so a fully covered price
			// shows 0.0.
			needAmount.setText(String.valueOf(mNeedAmount));
			needAmount.setTypeface(Typeface.defaultFromStyle (Typeface.BOLD));

			currency2 = new TextView(mActivity);
			LinearLayout.LayoutParams currency2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency2.setLayoutParams(currency2Lp);
			currency2.setTextColor(Color.rgb(49, 49, 49));
			currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency2.setText(mCurrencyName);
			
			balanceLL.addView(text1);
			balanceLL.addView(balance);
			balanceLL.addView(currency1);
			balanceLL.addView(text2);
			balanceLL.addView(needAmount);
			balanceLL.addView(currency2);
			
			TextView textTip = new TextView(mActivity);
			LinearLayout.LayoutParams textTipLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			textTip.setLayoutParams(textTipLp);
			textTip.setTextColor(Color.rgb(240, 167, 9));
			textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			// setCompoundDrawables draws with the drawable's existing bounds, so the icon needs
			// setBounds before it is attached.
			tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			textTip.setCompoundDrawables(tip, null, null, null);
			textTip.setText(PurchaseUtils.getWords("common_text2"));
			textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));

			TextView tipContent = new TextView(mActivity);
			// The same LayoutParams instance as textTip is reused, so this text gets the same top
			// margin.
			tipContent.setLayoutParams(textTipLp);
			tipContent.setTextColor(Color.rgb(150, 150, 150));
			tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			tipContent.setText(
					  "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n"
					+ "2. MOL 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n"
					+ "3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
			
			main.addView(balanceLL);
			main.addView(textTip);
			main.addView(tipContent);
			
			// A ScrollView holds a single child, so the balance row and both notices are grouped
			// in main first.
			payMethodSV.addView(main);
			
			Button pay = new Button(mActivity);
			LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
			payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			pay.setLayoutParams(payLp);
			pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			pay.setText(PurchaseUtils.getWords("recharge"));
			pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
			pay.setTextColor(Color.WHITE);
			pay.setPadding(0, 0, 0, 0);
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fields are read when the button is clicked, not when the view is built.
					// This means the call reflects the latest changeCurrency or
					// updateUIAndVirAmount.
					PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "",
							mNeedAmount == 0 , String.valueOf(mNeedAmount), mCurrencyId, 
							mCurrencyName, "");
				}
			});

			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			mView = mainLL;
		}
	}
	
	public View getView() {
		return mView;
	}
	
	/**
	 * Resets the balance to "0" and the amount due to the full price before calling initData.
	 * Without the reset, a currency with no stored entry would keep the previous currency's
	 * figures. mPayMethod is left unchanged; payMethod is only used for the lookup.
	 */
	public void changeCurrency(PayMethod payMethod, String currencyId, String selectedCurrencyName, 
			String payAmount) {
		mCurrencyId = currencyId;
		mPayAmount = payAmount;
		mCurrencyName = selectedCurrencyName;
		mNeedAmount = Double.parseDouble(payAmount);
		mBalance = "0";
		
		initData(payMethod, selectedCurrencyName, payAmount);
		
		// These fields are non-null because the constructor always runs initView.
		balance.setText(mBalance);
		currency1.setText(mCurrencyName);
		needAmount.setText(String.valueOf(mNeedAmount));
		currency2.setText(mCurrencyName);
	}
	
	/**
	 * 获取余额后，更新当前界面以及对应的本地数据
	 */
	public void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
		mBalance = virtualAmount;
		// The amount due comes from the order's own pay amount, not from mPayAmount.
		mNeedAmount = new BigDecimal(payOrder.getPayAmount()).subtract(new BigDecimal(mBalance)).doubleValue();
		// A balance larger than the price is clamped to zero. For example, 100 minus 120 gives
		// -20, which is set to 0.
		if (mNeedAmount < 0) {
			mNeedAmount = 0;
		}
		
		balance.setText(mBalance);
		needAmount.setText(String.valueOf(mNeedAmount));
		
		//更新本地数据
		PayMethod payMethod = payOrder.getPayMethod();
		// Writes the new balance into the shared map, so a later initData for this currency reads
		// it instead of the old count.
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for (int j = 0; j<currencyList.size(); j++) {
				Currency currency = currencyList.get(j);
				// The loop does not stop at the first match, so every entry with this currency
				// name gets the new count.
				if (mCurrencyName.equals(currency.getCurrencyName())) {
					currency.setCurrencyCount(mBalance);
				}
			}
		}
	}
}
