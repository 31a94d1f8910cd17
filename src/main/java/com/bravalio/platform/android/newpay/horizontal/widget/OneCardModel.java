/*
 * Builds, in code, a card-payment panel for one pay method and currency. The panel shows the
 * stored virtual balance, the amount still owed, a card-number field and a pay button. The
 * constructor parses the price and reads the balance from the shared
 * PurchaseConstant.allVirBalance map in initData, then builds the view tree once in initView.
 * getView hands that tree to a caller. Pressing pay sends a PayOrder through
 * PurchaseRequest.initialPayOrder, and the callback goes through updateUIAndVirAmount to refresh
 * both the screen and the shared balance map before it shows a PayResultWindow. changeCurrency
 * rewrites views that only exist after initView, which the constructor always runs first.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnInitialPayOrderListener;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one panel's state: the chosen currency and price, the balance and remaining amount shown,
 * and the views that later calls rewrite.
 */
public class OneCardModel {

	private EditText account;
	private TextView balance;
	private TextView currency1;
	private TextView needAmount;
	private TextView currency2;
	private PayMethod mPayMethod;
	private String mCurrencyId;
	private String mServerId;
	private String mGiftbagId;
	private String mCurrencyName;
	private String mPayAmount;
	private View mView;
	private Activity mActivity;
	/**
	 * Decimal string of the virtual balance for the current currency; it stays "0" when the shared
	 * map has no entry for that currency.
	 */
	private String mBalance = "0";
	/**
	 * Amount still owed after the balance is spent; 0 means the balance covers the whole price.
	 */
	private double mNeedAmount = 0;
	private Dialog loadingDialog;
	
	public OneCardModel(Activity activity, PayMethod payMethod, String curId, String curName, String payAmount, String serverId, String giftbagId) {
		
		mActivity = activity;
		mActivity = activity;
		mPayMethod = payMethod;
		mCurrencyId = curId;
		mCurrencyName = curName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		
		// Starts at the full price and is lowered only if initData finds a matching currency. A
		// non-numeric payAmount throws NumberFormatException out of the constructor.
		mNeedAmount = Double.parseDouble(payAmount);
		
		// initData must come before initView, because initView copies mBalance and mNeedAmount
		// into the text views.
		initData(payMethod, curName, payAmount);
		initView();
		
	}
	
	/**
	 * Finds the balance entry by the method's payment unique id, then the first currency whose
	 * name equals curName. For price "100" and balance "30", the BigDecimal subtraction gives
	 * 70.0. For balance "120", mNeedAmount becomes 0.
	 */
	private void initData(PayMethod payMethod, String curName, String payAmount) {
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb != null) {
			ArrayList<Currency> list = vb.getCurrencyList();
			for(int i = 0; i < list.size(); i++) {
				Currency cr = list.get(i);
				if(curName.equals(cr.getCurrencyName())) {
					mBalance = cr.getCurrencyCount();
					
					// Both strings must parse as numbers. When the balance equals the price, the
					// branch still gives 0, so no payment is needed.
					if(Double.parseDouble(mBalance) >= Double.parseDouble(payAmount)) {
						mNeedAmount = 0;
					} else {
						// BigDecimal works on the decimal strings, so the subtraction avoids
						// binary rounding before the result is turned back into a double.
						mNeedAmount = new BigDecimal(payAmount).subtract(new BigDecimal(mBalance)).doubleValue();
					}
					
					break;
				}
			}
		}
	}

	private void initView() {
		
		// Guards the build so the tree and the loading dialog are created only once per instance.
		if(mView == null) {
			
			// Created up front; the pay click shows it and the request callback dismisses it.
			loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
			
			//最外面布局
			LinearLayout mainLinearLayout = new LinearLayout(mActivity);
			mainLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mainLinearLayout.setBackgroundColor(Color.WHITE);
			mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			// A ScrollView holds a single child, so all the scrolling content is wrapped in mainLL
			// below.
			ScrollView payMethodSV = new ScrollView(mActivity);
			LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			payMethodSV.setHorizontalScrollBarEnabled(false);
			
			
			
			//所有内容
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			//当前余额
			LinearLayout balanceLL = new LinearLayout(mActivity);
			balanceLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			balanceLL.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text1 = new TextView(mActivity);
			text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setText(PurchaseUtils.getWords("current_balance"));
			
			// Kept in a field, like currency1, needAmount and currency2, because changeCurrency
			// and updateUIAndVirAmount rewrite these texts later; text1 and text2 are fixed
			// labels.
			balance = new TextView(mActivity);
			balance.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			balance.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			balance.setText(mBalance);
			balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency1 = new TextView(mActivity);
			LinearLayout.LayoutParams currLp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currLp1.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency1.setLayoutParams(currLp1);
			currency1.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency1.setText(mCurrencyName);
			
			TextView text2 = new TextView(mActivity);
			LinearLayout.LayoutParams tex2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tex2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
			text2.setLayoutParams(tex2Lp);
			text2.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text2.setText(PurchaseUtils.getWords("still_need_pay"));
			
			needAmount = new TextView(mActivity);
			needAmount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			needAmount.setTextColor(Color.RED);
			needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			// String.valueOf on a double always shows a decimal part, so 70 appears as "70.0".
			needAmount.setText(String.valueOf(mNeedAmount));
			needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency2 = new TextView(mActivity);
			LinearLayout.LayoutParams currLp2= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currLp2.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency2.setLayoutParams(currLp2);
			currency2.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency2.setText(mCurrencyName);
			
			balanceLL.addView(text1);
			balanceLL.addView(balance);
			balanceLL.addView(currency1);
			balanceLL.addView(text2);
			balanceLL.addView(needAmount);
			balanceLL.addView(currency2);
			
			//卡号 account number
			account = new EditText(mActivity);
			LinearLayout.LayoutParams accountLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
			accountLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			account.setLayoutParams(accountLp);
			account.setBackgroundColor(Color.TRANSPARENT);
			account.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			account.setHint(PurchaseUtils.getWords("enter_mycard_number"));
			account.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			account.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			account.setSingleLine(true);
			
			//卡号提示
			TextView textTip = new TextView(mActivity);
			LinearLayout.LayoutParams textTipLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			textTip.setLayoutParams(textTipLp);
			textTip.setTextColor(Color.rgb(0xf0, 0xa7, 0x09));
			textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			Drawable tipIcon = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			// setCompoundDrawables draws the drawable at its own bounds, so they must be set first
			// or the icon has zero size.
			tipIcon.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			textTip.setCompoundDrawables(tipIcon, null, null, null);
			textTip.setText(PurchaseUtils.getWords("common_text2"));
			textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			
			TextView tipContent = new TextView(mActivity);
			// Reuses textTipLp, so the tip text gets the same top margin as the heading above it.
			tipContent.setLayoutParams(textTipLp);
			tipContent.setTextColor(Color.rgb(0x96, 0x96, 0x96));
			tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			// This text is hard-coded rather than fetched with getWords, so it does not follow the
			// language of the other labels.
			tipContent.setText("1.請在儲值前確認該支付方式不接受退款，玩家儲值視為接受此條款。\n2. Card 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
			
			mainLL.addView(balanceLL);
			mainLL.addView(account);
			mainLL.addView(textTip);
			mainLL.addView(tipContent);
			
			payMethodSV.addView(mainLL);
			
			//充值
			Button pay = new Button(mActivity);
			LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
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
					// Reads the card number at click time; an empty field only raises a toast and
					// sends no request.
					String cardNum = account.getText().toString();
					if(TextUtils.isEmpty(cardNum)) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
					} else {
						
						try {
							JSONObject data = new JSONObject();
							// The card number travels to the server as the serial_number field of
							// the JSON string stored in payMethodData.
							data.put("serial_number", cardNum);
							
							final PayOrder payOrder = new PayOrder();
							payOrder.setPayMethod(mPayMethod);
							payOrder.setServerId(mServerId);
							payOrder.setGiftbagId(mGiftbagId);
							payOrder.setPayMethodData(data.toString());
							// Uses "1" only when mNeedAmount is exactly 0, meaning the stored
							// balance covers the price; otherwise "0".
							payOrder.setUseVirtual(mNeedAmount == 0?"1":"0");
							payOrder.setPayAmount(mPayAmount);
							payOrder.setCurrencyId(mCurrencyId);
							payOrder.setCurrencyName(mCurrencyName);
							
							// Checks isShowing so that a second click during a pending request
							// does not show the dialog again.
							if(loadingDialog != null && loadingDialog.isShowing() == false) {
					      		loadingDialog.show();
					      	}
							//调用预初始化时
							PurchaseRequest.initialPayOrder(payOrder, new OnInitialPayOrderListener() {

								@Override
								public void onComplete(String result) {
									try {
										JSONObject re = new JSONObject(result);
										// A missing error_code defaults to -1, so a response
										// without one takes the failure branch.
										final int errorCode = re.optInt("error_code", -1);
										final String errorMsg = re.optString("error_msg", "");
										// A response without "data" is read as an empty object, so
										// the result window is still shown with the server message.
										JSONObject data = re.optJSONObject("data");
										if(data == null) {
											data = new JSONObject();
										}
										// Defaults to the current mBalance, so a response without
										// virtual_amount leaves the shown balance unchanged.
										final String virtualAmount = data.optString("virtual_amount", mBalance);
										final String orderSn = data.optString("order_sn", "");
										
										// Only error_code 0 counts as success. Both branches hand
										// UI work to the main thread, one with runOnUiThread and
										// one with mView.post.
										if(errorCode == 0) {
											mActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// A non-empty order number is set on the order and
													// inserted through ExtraOrderDBManager; an empty one
													// skips both.
													if(TextUtils.isEmpty(orderSn) == false) {
														payOrder.setOrderSn(orderSn);
														ExtraOrderDBManager.insertExtraOrder(orderSn);
													}
													
													updateUIAndVirAmount(payOrder, virtualAmount);
													
													//删除界面
													WindowManager windowManager = mActivity.getWindowManager();
													// Removes the whole window holding this panel
													// through its root view. WindowManager.removeView
													// throws if that root was not added through this
													// WindowManager.
													windowManager.removeView(mView.getRootView());
													
													// The success window gets an empty message; the
													// failure branch passes the server's error_msg
													// instead.
													PayResultWindow prw = new PayResultWindow(mActivity, "", true);
													prw.showWindow();
												}
											});
										} else {
											// On failure the panel stays open, so the user can
											// edit the card number and retry, while the balance
											// from the response is still applied.
											mView.post(new Runnable() {
												
												@Override
												public void run() {
													updateUIAndVirAmount(payOrder, virtualAmount);
													PayResultWindow prw = new PayResultWindow(mActivity, errorMsg, false);
													prw.showWindow();
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
									}
									
									// Runs after either branch has been scheduled or an exception
									// was caught, so the dialog may close before the posted
									// Runnables run.
									if(loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
								
							});
							
						} catch (Exception e) {
							// Exceptions from building the JSON or sending the request are only
							// printed.
							e.printStackTrace();
						}
						
					}
				}
			});
			
			mainLinearLayout.addView(payMethodSV);
			mainLinearLayout.addView(pay);
			
			mView = mainLinearLayout;
		}
	}
	
	/**
	 * 切换币种
	 */
	public void changeCurrency(PayMethod payMethod, String curId, String curName, String payAmount) {
		mCurrencyId = curId;
		mPayAmount = payAmount;
		mCurrencyName = curName;
		mNeedAmount = Double.parseDouble(payAmount);
		mBalance = "0";
		initData(payMethod, curName, payAmount);
		balance.setText(mBalance);
		currency1.setText(mCurrencyName);
		needAmount.setText(String.valueOf(mNeedAmount));
		currency2.setText(mCurrencyName);
	}
	
	/**
	 * Returns the tree built by the constructor; it is not null after construction.
	 */
	public View getView() {
		return mView;
	}
	
	/***
	 * 下单后更新UI和虚拟币额度
	 */
	private void updateUIAndVirAmount(PayOrder payOrder, String virAmount) {
		//刷新界面数据
		mBalance = virAmount;
		// Like initData, this is clamped at zero. A price of 100 with virtual_amount 120
		// gives 0.
		mNeedAmount = Math.max(0, new BigDecimal(payOrder.getPayAmount()).subtract(new BigDecimal(mBalance)).doubleValue());
		// Uses the price stored on the order, not mPayAmount, to work out the remaining amount.
		balance.setText(mBalance);
		needAmount.setText(String.valueOf(mNeedAmount));
		
		//更新可用平台币
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		// Writes the new balance back into the shared map so that later panels reading
		// allVirBalance see it. The loop has no break, so every currency entry with this name is
		// updated.
		if(vb != null) {
			ArrayList<Currency> list = vb.getCurrencyList();
			for(int i = 0; i < list.size(); i++) {
				Currency cr = list.get(i);
				if(mCurrencyName.equals(cr.getCurrencyName())) {
					cr.setCurrencyCount(mBalance);
				}
			}
		}
	}

}
