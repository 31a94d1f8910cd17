/*
 * Builds and runs a payment panel where the user enters a card number and password to pay a price,
 * while it shows the stored virtual balance for the chosen currency and how much is still due. The
 * constructor and changeCurrency read that balance from the shared PurchaseConstant.allVirBalance
 * map through initData and put it into the balance row that initView builds once. The pay button
 * checks both fields, sends a PayOrder through PurchaseRequest.initialPayOrder, and on the reply
 * updateUIAndVirAmount writes the returned balance back to the screen and the shared map before a
 * PayResultWindow opens. On success the panel's root view is also removed from the activity's
 * window manager.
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
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyCardModel
{
	private Activity mActivity;
	/**
	 * Set only in the constructor, so every order built by the pay button uses this method, while
	 * changeCurrency looks up balances with the method passed to it.
	 */
	private PayMethod mPayMethod;
	/**
	 * Currency id, name and price are replaced by changeCurrency; the server and giftbag ids stay
	 * as given and are copied into every order.
	 */
	private String mCurrencyId;
	private String mCurrencyName;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	/**
	 * Built once by initView; it is also where failure UI work is posted, and its root view is
	 * what gets removed on success.
	 */
	private View mView;
	
	/**
	 * Balance kept as text, so it can go straight into a TextView and a BigDecimal; stays "0" when
	 * no stored entry matches the currency.
	 */
	private String mBalance = "0";
	/**
	 * Amount still due after the balance; 0 means the balance covers the price and marks the order
	 * as using the virtual balance.
	 */
	private double mNeedAmount = 0;
	
	/**
	 * Held as fields so changeCurrency and updateUIAndVirAmount can rewrite the balance row
	 * without rebuilding the view.
	 */
	private TextView currency1;
	private TextView balance;
	private TextView currency2;
	private TextView needAmount;
	
	private EditText password;
	private EditText account;
	
	/**
	 * Shown when an order is sent and dismissed once its reply has been handled.
	 */
	private Dialog loadingDialog;
	
	public MyCardModel(final Activity activity, final PayMethod payMethod, final String currencyId, final String currencyName, final String payAmount, final String serverId, final String giftbagId) 
	{
		mActivity = activity;
		
		mActivity = activity;
		mPayMethod = payMethod;
		mCurrencyId = currencyId;
		mCurrencyName = currencyName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		
		// The full price is the default amount due, and it stays that way when initData finds no
		// stored balance; a non-numeric payAmount throws NumberFormatException here.
		mNeedAmount = Double.parseDouble(payAmount);
		// Order matters: initView reads mBalance and mNeedAmount for its first texts, so the data
		// must be loaded first.
		initData(payMethod, currencyName, payAmount);
		initView();
	}
	
	private void initData(final PayMethod payMethod, String selectedCurrencyName, String payAmount)
	{
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// Balances are keyed by the method's unique id in a map shared across the purchase code;
		// updateUIAndVirAmount writes back into it.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb != null)
		{
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for(int i=0; i<currencyList.size(); i++)
			{
				Currency currency = currencyList.get(i);
				// Only the first entry whose name matches is used, because of the break below.
				if(selectedCurrencyName.equals(currency.getCurrencyName()))
				{
					mBalance = currency.getCurrencyCount();
					// A balance that meets the price leaves nothing due: a price of 100 with a
					// balance of 150 gives 0; with a balance of 30 it gives 70.
					if(Double.parseDouble(mBalance) >= Double.parseDouble(payAmount))
					{
						mNeedAmount = 0;
					}
					else
					{
						// BigDecimal built from the strings subtracts exactly, so "100.5" minus
						// "30.2" is the exact decimal 70.3 before its one conversion to double.
						mNeedAmount = new BigDecimal(payAmount).subtract(new BigDecimal(mBalance)).doubleValue();
					}
					break;
				}
			}
		}
	}
	
	private void initView()
	{
		// The guard means the view is built only once; a later call keeps the existing view and
		// field references.
		if(mView == null)
		{
			loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
			
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView payMethodSV = new ScrollView(mActivity);
			// The fixed-size scroll area holds the form, so the pay button, added to mainLL after
			// it, always sits below it.
			LayoutParams payMethodSVLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			payMethodSV.setHorizontalScrollBarEnabled(false);
			
			LinearLayout main = new LinearLayout(mActivity);
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			main.setBackgroundColor(Color.WHITE);
			main.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout balanceLL = new LinearLayout(mActivity);
			balanceLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			balanceLL.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text1 = new TextView(mActivity);
			text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setText(PurchaseUtils.getWords("current_balance"));
			
			balance = new TextView(mActivity);
			balance.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			balance.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			balance.setText(mBalance);
			balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency1 = new TextView(mActivity);
			LayoutParams currency1Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency1.setLayoutParams(currency1Lp);
			currency1.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency1.setText(mCurrencyName);
			
			TextView text2 = new TextView(mActivity);
			LayoutParams text2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text2.setText(PurchaseUtils.getWords("still_need_pay"));
			
			needAmount = new TextView(mActivity);
			needAmount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			needAmount.setTextColor(Color.RED);
			needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			needAmount.setText(String.valueOf(mNeedAmount));
			needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency2 = new TextView(mActivity);
			LayoutParams currency2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency2.setLayoutParams(currency2Lp);
			currency2.setTextColor(Color.rgb(0x31, 0x31, 0x31));
			currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency2.setText(mCurrencyName);
			
			// The row reads: label, balance, currency, label, amount due, currency; currency1 and
			// currency2 both show the same name.
			balanceLL.addView(text1);
			balanceLL.addView(balance);
			balanceLL.addView(currency1);
			balanceLL.addView(text2);
			balanceLL.addView(needAmount);
			balanceLL.addView(currency2);
			
			account = new EditText(mActivity);
			LayoutParams accountLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
			accountLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			account.setLayoutParams(accountLp);
			account.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			account.setHint(PurchaseUtils.getWords("enter_mycard_number"));
			account.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			account.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			account.setSingleLine(true);
			
			password = new EditText(mActivity);
			// Shares the account field's LayoutParams object, so any change to accountLp applies
			// to both fields.
			password.setLayoutParams(accountLp);
			password.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			password.setHint(PurchaseUtils.getWords("enter_mycard_password"));
			password.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			password.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			password.setSingleLine(true);
			
			TextView textTip = new TextView(mActivity);
			LayoutParams textTipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			textTip.setLayoutParams(textTipLp);
			textTip.setTextColor(Color.rgb(0xf0, 0xa7, 0x09));
			textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			// setCompoundDrawables draws with the drawable's own bounds, so without them the icon
			// would have zero size.
			tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			textTip.setCompoundDrawables(tip, null, null, null);
			textTip.setText(PurchaseUtils.getWords("common_text2"));
			textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			
			TextView tipContent = new TextView(mActivity);
			// Reuses the tip's LayoutParams, giving the tip text the same top margin.
			tipContent.setLayoutParams(textTipLp);
			tipContent.setTextColor(Color.rgb(150, 150, 150));
			tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			tipContent.setText("1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n" +
					"2. Mycard 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n" +
					"3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
			
			main.addView(balanceLL);
			main.addView(account);
			main.addView(password);
			main.addView(textTip);
			main.addView(tipContent);
			
			payMethodSV.addView(main);
			
			Button pay = new Button(mActivity);
			LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
			payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			pay.setLayoutParams(payLp);
			pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			pay.setText(PurchaseUtils.getWords("recharge"));
			pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
			pay.setTextColor(Color.WHITE);			
			pay.setPadding(0, 0, 0, 0);
			pay.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Both fields are read on each click, so the order always carries what is
					// typed at that moment.
					String cardNum = account.getText().toString();
					String pwContent = password.getText().toString();
					// The card number is checked before the password, so with both empty only the
					// number message appears.
					if(TextUtils.isEmpty(cardNum))
					{
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
						return;
					}
					else if(TextUtils.isEmpty(pwContent))
					{
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_password_not_empty"));
						return;
					}
					else
					{
						try
						{
							// The card credentials travel as a JSON string in the order's method
							// data.
							JSONObject json = new JSONObject();
							json.put("cardId", cardNum);
							json.put("cardPwd", pwContent);
							
							final PayOrder payOrder = new PayOrder();
							payOrder.setPayMethod(mPayMethod);
							payOrder.setServerId(mServerId);
							payOrder.setGiftbagId(mGiftbagId);
							payOrder.setPayMethodData(json.toString());
							// useVirtual is "1" only when the stored balance already covers the
							// price, judged from mNeedAmount at click time.
							payOrder.setUseVirtual(mNeedAmount == 0 ? "1" : "0");
							payOrder.setPayAmount(mPayAmount);
							payOrder.setCurrencyId(mCurrencyId);
							payOrder.setCurrencyName(mCurrencyName);
							
							// The isShowing check keeps a second click during a pending request
							// from calling show again.
							if(loadingDialog != null && !loadingDialog.isShowing()) 
							{
								loadingDialog.show();
							}
							PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener()
							{
								@Override
								public void onComplete(String res) 
								{
									try
									{
										// 得到返回结果
										JSONObject json = new JSONObject(res);
										// The -1 default means a reply without error_code is
										// handled as a failure.
										int errorCode = json.optInt("error_code", -1);
										String errorMsg = json.optString("error_msg", "");
										// A response without "data" is read as an empty object, so
										// the result window is still shown with the server message.
										JSONObject data = json.optJSONObject("data");
										if(data == null) {
											data = new JSONObject();
										}
										// A missing virtual_amount keeps the current balance, so
										// the later update leaves the shown balance unchanged.
										final String virtualAmount = data.optString("virtual_amount", mBalance);
										final String orderSn = data.optString("order_sn", "");
										if(errorCode == 0)
										{
											// Success path: the view changes and window removal
											// below are run on the UI thread through the activity.
											mActivity.runOnUiThread(new Runnable() 
											{
												@Override
												public void run() 
												{
													// Orders without an order_sn skip the
													// ExtraOrderDBManager record and keep whatever order
													// number they had.
													if(!TextUtils.isEmpty(orderSn))
													{
														payOrder.setOrderSn(orderSn);
														ExtraOrderDBManager.insertExtraOrder(orderSn);
													}
													// The balance is refreshed before the panel is
													// closed; mView must still be attached to a window,
													// or removeView throws IllegalArgumentException.
													updateUIAndVirAmount(payOrder, virtualAmount);
													// 关闭窗口
													mActivity.getWindowManager().removeView(mView.getRootView());
													
													PayResultWindow prw = new PayResultWindow(mActivity, "", true);
													prw.showWindow();
												}
											});
										}
										else
										{
											// The failure path also refreshes the balance from the
											// reply, then shows errorMsg in a failed result
											// window.
											mView.post(new Runnable() 
											{
												public void run() 
												{
													updateUIAndVirAmount(payOrder, virtualAmount);
													// 返回错误信息
													PayResultWindow prw = new PayResultWindow(mActivity, errorMsg, false);
													prw.showWindow();
												}
											});
										}
									}
									catch(Exception e)
									{
										// A reply that is not valid JSON ends up here and is shown
										// as a long toast with the exception message.
										e.printStackTrace();
										XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
									}
									
									// Sits after the try so the dialog closes whether parsing
									// worked or not; it runs as soon as the UI work is queued, not
									// after that work finishes.
									if(loadingDialog != null && loadingDialog.isShowing()) 
									{
										loadingDialog.dismiss();
									}
								}
							});
						}
						catch(Exception e)
						{
							// Errors while building or sending the order are only logged; the user
							// sees no message.
							e.printStackTrace();
						}
					}
				}
			});
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);		
			mView = mainLL;
		}
	}
	
	/**
	 * Never null after construction, since the constructor always calls initView.
	 */
	public View getView()
	{
		return mView;
	}
	
	/**
	 * Recomputes the balance and the amount due for another currency and price, reusing the views
	 * built by initView.
	 */
	public void changeCurrency(PayMethod payMethod, String currencyId, String selectedCurrencyName, String payAmount)
	{
		mCurrencyId = currencyId;
		mPayAmount = payAmount;
		mCurrencyName = selectedCurrencyName;
		mNeedAmount = Double.parseDouble(payAmount);
		// Resetting first means a currency with no stored entry shows a balance of 0 and the full
		// price, not the previous currency's figures.
		mBalance = "0";
		initData(payMethod, selectedCurrencyName, payAmount);
		balance.setText(mBalance);
		currency1.setText(mCurrencyName);
		needAmount.setText(String.valueOf(mNeedAmount));
		currency2.setText(mCurrencyName);
	}
	
	/**
	 * Like initData, this clamps the amount due at zero: a price of 100 with a returned balance
	 * of 150 shows 0.0.
	 */
	private void updateUIAndVirAmount(final PayOrder payOrder, final String virtualAmount)
	{
		// Called only from runnables queued on the UI thread, since it writes to TextViews.
		mBalance = virtualAmount;
		mNeedAmount = Math.max(0, new BigDecimal(payOrder.getPayAmount()).subtract(new BigDecimal(mBalance)).doubleValue());
		balance.setText(mBalance);
		needAmount.setText(String.valueOf(mNeedAmount));
		
		//更新数据
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// Writing back into the shared map means the next initData for this method and currency,
		// such as after changeCurrency, starts from the new balance.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb != null)
		{
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			// There is no break here, so every entry with a matching name gets the new count.
			for(int i=0; i<currencyList.size(); i++)
			{
				Currency currency = currencyList.get(i);
				if(mCurrencyName.equals(currency.getCurrencyName()))
				{
					currency.setCurrencyCount(mBalance);
				}
			}
		}
	}
}
