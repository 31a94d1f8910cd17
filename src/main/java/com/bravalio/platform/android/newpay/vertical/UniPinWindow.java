/*
 * Shows a full-screen overlay that tells the player how much virtual balance they hold in the
 * order's currency and how much is still owed, lets them pick a top-up amount, and starts a top-up
 * order. The constructor reads the balance from the shared PurchaseConstant.allVirBalance map and
 * works out the shortfall and a default amount before any view exists. showWindow then builds the
 * view once through createWindow and adds it to the activity's window manager. The pay button
 * rewrites the PayOrder, sends it through PurchaseRequest.initialPayOrder and opens a WebPayWindow
 * with the returned url, while the back button returns to the VerticalPayWindow.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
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

public class UniPinWindow {
	private Activity mActivity;
	private View mWindow;
	private VerticalPayWindow mPW;
	private TextView tips;
	private TextView rechargeNum;
	private int backIndex = 0;
	private Dialog loadingDialog;
	/**
	 * Stays "0" when there is no balance entry or no matching currency, so the shortfall then
	 * equals the full pay amount.
	 */
	private String virAmount = "0";
	private String needAmount = "0";
	private String payName;
	private PayOrder payOrder;
	/**
	 * Top-up amount that is shown and charged; keeps its previous value ("0" at first) when no
	 * entry of amountList covers the shortfall.
	 */
	private String selectedAmout = "0";
	/**
	 * Top-up choices as numeric strings; their order matters because the first entry large enough
	 * is picked, not the smallest.
	 */
	private ArrayList<String> amountList = new ArrayList<String>();
	
	public UniPinWindow(final Activity mActivity, VerticalPayWindow pW, int backIndex, String payName, PayOrder payOrder, ArrayList<String> amountList){
		this.mActivity = mActivity;
		this.mPW = pW;
		this.backIndex = backIndex;
		this.payName = payName;
		this.payOrder = payOrder;
		this.amountList = amountList;
		initData();
	}
	
	/**
	 * Looks up the balance by the payment method's unique id and takes the count of the currency
	 * whose id equals the order's currency id; if several entries match, the last one wins.
	 */
	private void initData(){
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		String currencyId = payOrder.getCurrencyId();
		VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(virBalance != null){
			ArrayList<Currency> currencyList = virBalance.getCurrencyList();
			for(int i = 0; i < currencyList.size(); i++){
				Currency currency = currencyList.get(i);
				String gearCurrencyId = currency.getCurrencyId();
				if(currencyId.equals(gearCurrencyId)){
					virAmount = currency.getCurrencyCount();
				}
			}
			XinydUtils.logE("payOrder.getPayAmount() ----> " + payOrder.getPayAmount());
			getNeedAndSelectedAmount(payOrder.getPayAmount(), virAmount);
		}else{
			getNeedAndSelectedAmount(payOrder.getPayAmount(), virAmount);
		}
	}
	
	/**
	 * Computes the shortfall with BigDecimal so the subtraction itself adds no binary rounding,
	 * e.g. 0.3 - 0.1 gives 0.2. Example: pay "120" with balance "30" gives need 90.0 and
	 * needAmount "90.0"; with list ["50","100","200"], 50 is skipped and 100 >= 90 sets
	 * selectedAmout to "100.0". A balance above the pay amount makes need negative, so the first
	 * entry is chosen. Any string that does not parse as a double throws NumberFormatException.
	 */
	private void getNeedAndSelectedAmount(String payAmount, String virtualAmount){
		double need = BigDecimal.valueOf(Double.parseDouble(payAmount)).subtract(BigDecimal.valueOf(Double.parseDouble(virtualAmount))).doubleValue();
		needAmount = String.valueOf(need);
		for(int i = 0; i < amountList.size(); i++){
			String amount = amountList.get(i);
			Double amountD = Double.parseDouble(amount);
			if(amountD >= need){
				selectedAmout = String.valueOf(amountD);
				break;
			}
		}
	}
	
	public void showWindow(boolean isAnim){
		// A negative requested orientation means none was set (unspecified is -1). It is then
		// fixed to landscape (0) when isAnim is true and to portrait (1) otherwise.
		if (mActivity.getRequestedOrientation() < 0) {
			int o = isAnim? 0 : 1;
			mActivity.setRequestedOrientation(o);
		}
		
		try {
			View window = createWindow();
			// Full-size translucent application panel, so the mask covers the whole activity and
			// the screen stays on while it is shown.
			WindowManager.LayoutParams p =
				new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					PixelFormat.TRANSLUCENT);
			p.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(window, p);
		} catch (Exception e) {
			
		}
	}

	public View createWindow(){
		// The view tree is built only once and reused, so a later showWindow re-adds the same
		// views, with their labels as last updated.
		if (null != mWindow) {
			return mWindow;
		}
		// Created here so the pay button can show it while the order request is running.
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		
		// 遮罩背景
		LinearLayout maskLayout = new LinearLayout(mActivity);
		maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Black at alpha 128 of 255 dims the activity behind the centred panel.
		maskLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
		maskLayout.setGravity(Gravity.CENTER);

		// 主布局
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));
		
		// 导航条
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		navigationBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
		navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
		
		// 后退按钮
		TextView back = new TextView(mActivity);
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(backLp);
		Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
		backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());
		back.setCompoundDrawables(backPic, null, null, null);
		back.setText(PurchaseUtils.getWords("back_to_upper"));
		back.setTextColor(Color.GRAY);
		back.setTextSize(13);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Removes this overlay first, then asks the parent window to refresh with 0 and
				// show itself again.
				removeWindow();
				mPW.updateUIData(0);
				mPW.showWindow(false);
			}
		});
		
		// 标题
		TextView title = new TextView(mActivity);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleLp);
		title.setText(payName);
		title.setTextColor(Color.BLACK);
		title.setTextSize(13);
		
		navigationBar.addView(back);
		navigationBar.addView(title);
		
		// 提示
		tips = new TextView(mActivity);
		LinearLayout.LayoutParams tipsLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsLp.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 25), 0, 0);
		tips.setLayoutParams(tipsLp);
		// Uses the balance and shortfall worked out in the constructor; updateUIAndVirAmount
		// rewrites this text later.
		tips.setText(PurchaseUtils.getWords("current_balance") + virAmount + "  " + PurchaseUtils.getWords("still_need_pay") + needAmount);
		tips.setTextSize(13);
		tips.setTextColor(Color.BLACK);
		tips.setPadding(0, 0, 0, 0);

		// 分割线
		View lineView = new View(mActivity);
		LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
		lineViewLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, XinydUtils.dip2px(mActivity, 5));
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.rgb(205, 205, 205));
		
		// 選擇檔位
		RelativeLayout selectGearLayout = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams selectGearLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
		selectGearLp.setMargins(XinydUtils.dip2px(mActivity, 5), 0, 0, 0);
		selectGearLayout.setLayoutParams(selectGearLp);
		
		// 立即儲值文本
		TextView rechargeText = new TextView(mActivity);
		RelativeLayout.LayoutParams rechargeTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rechargeTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		rechargeTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rechargeText.setLayoutParams(rechargeTextLp);
		rechargeText.setText("立即儲值：");
		rechargeText.setTextSize(15);
		rechargeText.setTextColor(Color.BLACK);
		rechargeText.setPadding(0, 0, 0, 0);
		
		// 儲值金額按鈕
		rechargeNum = new TextView(mActivity);
		RelativeLayout.LayoutParams rechargeNumLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rechargeNumLp.addRule(RelativeLayout.CENTER_VERTICAL);
		rechargeNumLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rechargeNum.setLayoutParams(rechargeNumLp);
		Drawable rechargeNumPic = XinydPictureUtils.getDrawableFromResource(mActivity, "group_more");
		// Bounds are half the drawable's minimum size, so the arrow next to the amount is drawn at
		// half scale.
		rechargeNumPic.setBounds(0, 0, rechargeNumPic.getMinimumWidth()/2, rechargeNumPic.getMinimumHeight()/2);
		rechargeNum.setCompoundDrawables(null, null, rechargeNumPic, null);
		rechargeNum.setText(selectedAmout + " 點    ");
		rechargeNum.setTextColor(Color.BLACK);
		rechargeNum.setTextSize(15);
		rechargeNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a chooser with the full list and the current selection, and passes this
				// window to it.
				new ChooseGearWindow(mActivity, UniPinWindow.this, amountList, selectedAmout).showWindow(false);
			}
		});
		
		selectGearLayout.addView(rechargeText);
		selectGearLayout.addView(rechargeNum);
		
		// 支付按鈕
		Button payBtn = new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), XinydUtils.dip2px(mActivity, 40));
		payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 25), 0, 0);
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("recharge"));
		payBtn.setTextSize(20);
		payBtn.setTextColor(Color.WHITE);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the overlay before the request. The order is then changed in place: extra
				// data carries the shortfall and the pay amount becomes the chosen top-up, e.g.
				// extra "90.0" and pay "100.0".
				removeWindow();
				payOrder.setExtraData(needAmount);
				payOrder.setPayAmount(selectedAmout);
			    // Shows the loading dialog only if it is not already up, so repeated taps do not
			    // call show twice.
			    if (null != loadingDialog && !loadingDialog.isShowing()) {
			    	loadingDialog.show();
				}
				
				PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
					@Override
                    public void onComplete(String result) {
						if (null != loadingDialog && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						
						JSONObject o;
						try {
							o = new JSONObject(result);
							// A missing error_code reads as -1, so only an explicit 0 counts as
							// success.
							int errorCode = o.optInt("error_code", -1);
							if (errorCode == 0) {
								// getJSONObject throws when "data" is missing, which sends control
								// to the catch block and its generic toast.
								JSONObject data = o.getJSONObject("data");
								final String orderSn = data.optString("order_sn", "");
								
								final String url = data.optString("url", "");
								
								// Posts the work to the UI thread of Constant.activity, not
								// mActivity, before it touches views.
								Constant.activity.runOnUiThread(new Runnable() {
									@Override
                                    public void run() {
										// The order number is stored on the order and in the
										// extra-order database only when it is non-empty, but the
										// web payment window opens either way, even with an empty
										// url.
										if(!TextUtils.isEmpty(orderSn)){
											payOrder.setOrderSn(orderSn);
											ExtraOrderDBManager.insertExtraOrder(orderSn);
										}
										new WebPayWindow(Constant.activity, UniPinWindow.this, payOrder, payName, url).showWindow(false);
                                    }
                                });
							} else {
								// Shows the server's error_msg, or a default order-creation
								// failure text when that field is absent.
								String errorMsg = o.optString("error_msg", "創建訂單失敗");
								XinydToastUtil.showMessage(Constant.activity, errorMsg);
							}
	                    } catch (Exception e) {
		                    // Covers any response that is not valid JSON, and any other exception
		                    // thrown while handling the result.
		                    XinydToastUtil.showMessage(Constant.activity, "儲值失敗");
		                    e.printStackTrace();
	                    }
	                }
	            });
			}
		});
		
		mainLayout.addView(navigationBar);
		
		mainLayout.addView(tips);
		mainLayout.addView(lineView);
		mainLayout.addView(selectGearLayout);
		mainLayout.addView(payBtn);
		
		maskLayout.addView(mainLayout);
		
		// Caches the mask as the root, so removeWindow and later createWindow calls use this same
		// view.
		mWindow = maskLayout;
		
		return mWindow;
	}

	/**
	 * The removal is posted to the UI thread. Before createWindow has run there is nothing to
	 * remove, and mWindow is kept so the same view can be added again.
	 */
	public void removeWindow(){
		if (null != mWindow && null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
	
	/**
	 * Needs createWindow to have run, because rechargeNum is null until then. The value is stored
	 * as given, without checking it against amountList.
	 */
	public void updatePayAmount(String payAmount){
		selectedAmout = payAmount;
		rechargeNum.setText(selectedAmout + "    ");
	}
	
	/**
	 * Works out the shortfall and default amount again from the given order's pay amount and the
	 * new balance, then refreshes both labels. Like updatePayAmount, it needs the views to exist
	 * already.
	 */
	public void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount){
		getNeedAndSelectedAmount(payOrder.getPayAmount(), virtualAmount);
		tips.setText(PurchaseUtils.getWords("current_balance") + virtualAmount + "  " + PurchaseUtils.getWords("still_need_pay") + needAmount);
		rechargeNum.setText(selectedAmout + "    ");
		
		// Writes the new count back into every matching currency entry of the shared balance map.
		// Windows built later for the same payment method then read the updated balance in
		// initData.
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		String currencyId = payOrder.getCurrencyId();
		VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(virBalance != null){
			ArrayList<Currency> currencyList = virBalance.getCurrencyList();
			for(int i = 0; i < currencyList.size(); i++){
				Currency currency = currencyList.get(i);
				String gearCurrencyId = currency.getCurrencyId();
				if(currencyId.equals(gearCurrencyId)){
					currency.setCurrencyCount(virtualAmount);
				}
			}
		}
	}
}
