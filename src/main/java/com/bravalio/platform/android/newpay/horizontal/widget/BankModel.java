/*
 * Builds, entirely in code, a bank-transfer payment form: a scrolling area with fixed account
 * details, payer fields, a date picker and an invoice choice, plus a pay button fixed below it.
 * The pay button checks the account number, payer name, bank name and picked date, packs them as
 * JSON into a PayOrder and sends it through PurchaseRequest.initialPayOrder; a returned order_sn
 * is saved with ExtraOrderDBManager and kept in mOrderSn. The invoice section's confirm button
 * works only once mOrderSn is set; it then sends an Invoice through
 * PurchaseRequest.recordInvoiceInfo and, on success, removes the window that holds this form.
 * State shared across the click handlers and callbacks is mPayTime (set by the date picker),
 * mOrderSn (set by the order callback) and loadingDialog, which is shown and dismissed around both
 * requests.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Bank transfer payment view with invoice options.
 */
public class BankModel {
	
	/**
	 * Used to create every view and dialog, to run work on the main thread and to reach the
	 * WindowManager when the invoice is recorded.
	 */
	private Activity mActivity;
	/**
	 * Root layout returned by getView; it stays null until initView builds it, and once it is set
	 * a later initView call only clears mOrderSn.
	 */
	private View mView;
	/**
	 * Shared by both requests; each show is guarded by isShowing so a second tap does not show it
	 * twice.
	 */
	private Dialog loadingDialog;
	
	private EditText cardNumEdit,nameEdit,bankEdit,realNameEdit,addressEdit,zipCodeEdit;
	private CheckBox charitable,invoice;
	private LinearLayout invoiceLL;
	/**
	 * mPayTime holds epoch milliseconds as a string and stays null until a date is picked, which
	 * blocks the pay button; mOrderSn holds the server's order number and gates the confirm
	 * button.
	 */
	private String mPayTime,mOrderSn;
	private TextView datePick,text5;
	
	/**
	 * These constructor values are copied unchanged into every PayOrder the pay button sends.
	 */
	private PayMethod mPayMethod;
	
	private String mCurrencyId,mPayAmount,mCurrencyName,mServerId,mGiftbagId;

	/**
	 * Stores the order parameters before building the views, because the pay button's listener
	 * reads these fields when it is clicked.
	 */
	public BankModel(Activity act,PayMethod payMethod, String currencyId,String currencyName, String payAmount,String serverId,String giftbagId) {
		mActivity = act;
		
		mPayMethod = payMethod;
		mCurrencyId = currencyId;
		mCurrencyName = currencyName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		
		
		initView();
	}

	/**
	 * Builds the whole view tree once and wires every listener; the listeners read the fields
	 * assigned here, so they must all be created before any click can happen.
	 */
	private void initView() {
		// An already built view only gets its order reset
		if(mView != null){
			mOrderSn = null;
		}else{
			loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
			
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView payMethodSV = new ScrollView(mActivity);
			// Fixed height for the scrolling form, so the pay button added after it stays visible
			// below it whatever the form's length.
			LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			payMethodSV.setHorizontalScrollBarEnabled(false);
			
			LinearLayout main = new LinearLayout(mActivity);
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			main.setBackgroundColor(Color.WHITE);
			main.setOrientation(LinearLayout.VERTICAL);
			
			TextView text1 = new TextView(mActivity);
			LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text1.setLayoutParams(text1Lp);
			text1.setTextColor(Color.rgb(49, 49, 49));
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size from getPXHeight is taken as raw
			// pixels rather than scaled sp.
			text1.setTextSize(0,PurchaseUtils.getPXHeight(mActivity, 42));
			Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "tip_one");
			// setCompoundDrawables draws the icon with its current bounds, so without this
			// setBounds call the icon would not show; here it is a square as tall as the text.
			tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 42), PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setCompoundDrawables(tip, null, null, null);
			text1.setText(PurchaseUtils.getWords("bank_text1"));
			text1.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			text1.setGravity(Gravity.CENTER_VERTICAL);
			
			
			TextView account1 = new TextView(mActivity);
			LinearLayout.LayoutParams account1Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			account1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			account1.setLayoutParams(account1Lp);
			account1.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			account1.setTextColor(Color.rgb(150, 150, 150));
			// Html.fromHtml keeps the label in the view's grey and renders the value inside the
			// font tag in orange.
			account1.setText(Html.fromHtml(PurchaseUtils.getWords("bank_name") + " " +"<font color='#f77b39'>"+PurchaseUtils.getWords("bank_name_content")+"</font>"));
			
			TextView account2 = new TextView(mActivity);
			LinearLayout.LayoutParams account2Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			account2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			account2.setLayoutParams(account2Lp);
			account2.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			account2.setTextColor(Color.rgb(150, 150, 150));
			account2.setText(Html.fromHtml(PurchaseUtils.getWords("bank_code") + " " +"<font color='#f77b39'>822</font>"));
			
			
			TextView account3 = new TextView(mActivity);
			LinearLayout.LayoutParams account3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			account3Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			account3.setLayoutParams(account3Lp);
			account3.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			account3.setTextColor(Color.rgb(150, 150, 150));
			account3.setText(Html.fromHtml(PurchaseUtils.getWords("bank_account") + " " +"<font color='#f77b39'>1234-5678-0000</font>"));
			
			TextView account4 = new TextView(mActivity);
			LinearLayout.LayoutParams account4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			account4Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			account4.setLayoutParams(account4Lp);
			account4.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			account4.setTextColor(Color.rgb(150, 150, 150));
			account4.setText(Html.fromHtml(PurchaseUtils.getWords("account_name") + " " +"<font color='#f77b39'>範例企業</font>"));
			
			
			TextView text2 = new TextView(mActivity);
			LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(49, 49, 49));
			text2.setTextSize(0,PurchaseUtils.getPXHeight(mActivity, 42));
			Drawable tip2 = XinydPictureUtils.getDrawableFromResource(mActivity, "tip_two");
			tip2.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 42), PurchaseUtils.getPXHeight(mActivity, 42));
			text2.setCompoundDrawables(tip2, null, null, null);
			text2.setText(PurchaseUtils.getWords("confirm_pay_info"));
			text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			text2.setGravity(Gravity.CENTER_VERTICAL);
			
			cardNumEdit = new EditText(mActivity);
			LinearLayout.LayoutParams cardNumEditLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1028), PurchaseUtils.getPXHeight(mActivity, 120));
			cardNumEditLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			cardNumEdit.setLayoutParams(cardNumEditLp);
			cardNumEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			cardNumEdit.setHint(PurchaseUtils.getWords("enter_account_num"));
			cardNumEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			cardNumEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			cardNumEdit.setSingleLine(true);
			
			datePick = new TextView(mActivity);
			// Reuses the same LayoutParams object as cardNumEdit, as nameEdit and bankEdit also
			// do, so a change to cardNumEditLp resizes all four fields together.
			datePick.setLayoutParams(cardNumEditLp);
			datePick.setTextSize(0,PurchaseUtils.getPXHeight(mActivity,42));
			datePick.setGravity(Gravity.CENTER_VERTICAL);
			datePick.setTextColor(Color.rgb(49, 49, 49));
			datePick.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			datePick.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			datePick.setHint("請輸入付款時間");
			
			datePick.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Starts the picker on today's date; the same Calendar object is reused in
					// onDateSet, so only its year, month and day change and the time of day stays
					// the time the picker was opened.
					Calendar calendar = Calendar.getInstance();
					DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, 
							AlertDialog.THEME_DEVICE_DEFAULT_DARK, 
							new DatePickerDialog.OnDateSetListener() {
 
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									XinydUtils.logE("您选择了：" + year + "年" + monthOfYear + "月" + dayOfMonth + "日");
									
									// DatePicker months are zero-based, so one is added for
									// display: picking the third month gives monthOfYear 2 and the
									// text shows "-3-". Neither part is zero-padded, so day 5
									// shows as "5".
									String date = String.valueOf(year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth ;
									datePick.setText(date);
									
									calendar.set(year, monthOfYear, dayOfMonth);
									mPayTime = String.valueOf(calendar.getTimeInMillis());
	                                
								}
							}, 
							calendar.get(Calendar.YEAR), 
							calendar.get(Calendar.MONTH), 
							calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}});
			
			
			nameEdit = new EditText(mActivity);
			nameEdit.setLayoutParams(cardNumEditLp);
			nameEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			nameEdit.setHint(PurchaseUtils.getWords("enter_pay_name"));
			nameEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			nameEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			nameEdit.setSingleLine(true);
			
			bankEdit = new EditText(mActivity);
			bankEdit.setLayoutParams(cardNumEditLp);
			bankEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			bankEdit.setHint(PurchaseUtils.getWords("enter_pay_bank"));
			bankEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			bankEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			bankEdit.setSingleLine(true);
			
			TextView text3 = new TextView(mActivity);
			LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text3Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			text3.setLayoutParams(text3Lp);
			text3.setTextColor(Color.rgb(49, 49, 49));
			text3.setTextSize(0,PurchaseUtils.getPXHeight(mActivity, 42));
			Drawable tip3 = XinydPictureUtils.getDrawableFromResource(mActivity, "tip_three");
			tip3.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 42), PurchaseUtils.getPXHeight(mActivity, 42));
			text3.setCompoundDrawables(tip3, null, null, null);
			text3.setText("操作說明");
			text3.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			text3.setGravity(Gravity.CENTER_VERTICAL);
			
			
			TextView text4 = new TextView(mActivity);
			LinearLayout.LayoutParams text4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text4Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			text4.setLayoutParams(text4Lp);
			text4.setTextColor(Color.rgb(150, 150, 150));
			text4.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			text4.setText("1.儲值過程中如果遇到任何問題，請聯繫我們的客服。\n" +
					"2.服務時間，週一 ~ 週五 AM 10:00 ~ PM 20:00。\n" +
					"3.為維護自身權益，轉帳完成後請保留匯款單據。\n" +
					"4.發票處理方式 :");
			
			LinearLayout checkboxLL = new LinearLayout(mActivity);
			// Shares text4's LayoutParams, so the checkbox row gets the same left and top margins
			// as the instructions above it.
			checkboxLL.setLayoutParams(text4Lp);
			checkboxLL.setOrientation(LinearLayout.HORIZONTAL);
			
			charitable = new CheckBox(mActivity);
			charitable.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			charitable.setTextColor(Color.rgb(150, 150, 150));
			charitable.setTextSize(0,PurchaseUtils.getPXHeight(mActivity, 42));
			charitable.setText("慈善捐款");
			// Charity is the default choice, which matches text5 being visible and invoiceLL being
			// hidden at the start.
			charitable.setChecked(true);
			charitable.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A CheckBox flips its own state before this listener runs, so it is forced
					// back to checked; together with unchecking the other box, this makes the pair
					// behave like radio buttons and always leaves exactly one checked. Choosing
					// charity shows text5 and hides the invoice fields.
					charitable.setChecked(true);
					invoice.setChecked(false);
					if(text5.getVisibility() == View.GONE){
						text5.setVisibility(View.VISIBLE);
					}
					if(invoiceLL.getVisibility() == View.VISIBLE){
						invoiceLL.setVisibility(View.GONE);
					}
				}});
			
			invoice = new CheckBox(mActivity);
			LinearLayout.LayoutParams invoiceLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			invoiceLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
			invoice.setLayoutParams(invoiceLp);
			invoice.setTextColor(Color.rgb(150, 150, 150));
			invoice.setTextSize(0,PurchaseUtils.getPXHeight(mActivity, 42));
			invoice.setText("索要發票");
			invoice.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The mirror of the charity handler: choosing an invoice hides the charity
					// note and shows the invoice fields.
					charitable.setChecked(false);
					invoice.setChecked(true);
					if(text5.getVisibility() == View.VISIBLE){
						text5.setVisibility(View.GONE);
					}
					if(invoiceLL.getVisibility() == View.GONE){
						invoiceLL.setVisibility(View.VISIBLE);
					}
				}});
			
			text5 = new TextView(mActivity);
			LinearLayout.LayoutParams text5Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text5Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			text5.setLayoutParams(text5Lp);
			text5.setTextColor(Color.rgb(150, 150, 150));
			text5.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 42));
			text5.setText("慈善捐助:我們會將您的愛心傳遞給財團法人喜憨兒社會福利基金會，謝謝您！\n網址:http://www.c-are-us.org.tw/");
			
			checkboxLL.addView(charitable);
			checkboxLL.addView(invoice);
			
			invoiceLL = new LinearLayout(mActivity);
			// Takes text5's LayoutParams, so the invoice block is indented the same way as the
			// charity note it replaces.
			invoiceLL.setLayoutParams(text5Lp);
			invoiceLL.setOrientation(LinearLayout.VERTICAL);
			
			realNameEdit = new EditText(mActivity);
			// No left margin is set here, because invoiceLL already supplies the indent.
			LinearLayout.LayoutParams realNameEditLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1028), PurchaseUtils.getPXHeight(mActivity, 120));
			realNameEditLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			realNameEdit.setLayoutParams(realNameEditLp);
			realNameEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			realNameEdit.setHint(PurchaseUtils.getWords("enter_real_name"));
			realNameEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			realNameEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			realNameEdit.setSingleLine(true);
			
			addressEdit = new EditText(mActivity);
			addressEdit.setLayoutParams(realNameEditLp);
			addressEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			addressEdit.setHint(PurchaseUtils.getWords("enter_mail_address"));
			addressEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			addressEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			addressEdit.setSingleLine(true);
			
			zipCodeEdit = new EditText(mActivity);
			zipCodeEdit.setLayoutParams(realNameEditLp);
			zipCodeEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			zipCodeEdit.setHint(PurchaseUtils.getWords("enter_zip_code"));
			zipCodeEdit.setTextSize(0, PurchaseUtils.getPXHeight(mActivity,42));
			zipCodeEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			zipCodeEdit.setSingleLine(true);
			
			
			Button confirm = new Button(mActivity);
			LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 520), PurchaseUtils.getPXHeight(mActivity, 140));
			confirmLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			confirm.setLayoutParams(confirmLp);
			confirm.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "invoice_button_bg"));
			confirm.setText("確認");
			confirm.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 50));
			confirm.setTextColor(Color.rgb(255, 68, 0));
			confirm.setPadding(0, 0, 0, 0);
			confirm.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// The invoice can only be recorded after the pay button has produced an order
					// number; if mOrderSn is empty this shows a toast and stops.
					if(TextUtils.isEmpty(mOrderSn)){
						XinydToastUtil.showMessage(mActivity, "請先創建訂單");
					}else{
						String bankName = bankEdit.getText().toString();
						String realName = realNameEdit.getText().toString();
						String address = addressEdit.getText().toString();
						String areaCode = zipCodeEdit.getText().toString();
					
						// The fields are checked in order and only the first empty one is
						// reported, so the user fixes them one at a time.
						if(TextUtils.isEmpty(bankName)){
							XinydToastUtil.showMessage(mActivity, "銀行名稱不可為空");
						}else if(TextUtils.isEmpty(realName)){
							XinydToastUtil.showMessage(mActivity, "真實姓名不可為空");
						}else if(TextUtils.isEmpty(address)){
							XinydToastUtil.showMessage(mActivity, "郵寄地址不可為空");
						}else if(TextUtils.isEmpty(areaCode)){
							XinydToastUtil.showMessage(mActivity, "郵編不可為空");
						}else{
							// The bank name typed in the payment section is sent as the invoice's
							// bank account, together with the three invoice-only fields.
							Invoice invoice = new Invoice();
							invoice.setInvoiceType("2");
							invoice.setBankAccount(bankName);
							invoice.setRealName(realName);
							invoice.setAddress(address);
							invoice.setAreaCode(areaCode);
							
							if(loadingDialog != null && !loadingDialog.isShowing()){
								loadingDialog.show();
							}
							// Both callbacks wrap their work in runOnUiThread, so the dialog and
							// window changes run on the main thread whatever thread the request
							// calls back on.
							PurchaseRequest.recordInvoiceInfo(invoice,
									new PurchaseRequest.OnRecordInvoiceInfoListener(){
										@Override
										public void onSuccess() {
											mActivity.runOnUiThread(new Runnable(){
												@Override
												public void run() {
													if(loadingDialog != null && loadingDialog.isShowing()){
														loadingDialog.dismiss();
													}
													
													// Closes the form by removing the root view from the
													// activity's WindowManager; removeView throws if
													// that root was never added through this
													// WindowManager.
													mActivity.getWindowManager().removeView(mView.getRootView());
												
												}
												
											});
										}

										@Override
										public void onFailed(int errorCode,
												String errorMsg) {
											mActivity.runOnUiThread(new Runnable(){
												@Override
												public void run() {
													if(loadingDialog != null && loadingDialog.isShowing()){
														loadingDialog.dismiss();
													}
													// On failure the form stays open, showing the
													// server's message, so the user can correct the
													// fields and confirm again.
													XinydToastUtil.showMessage(mActivity, errorMsg);
												}
												
											});
										}
										
									});
						}
						}
					
				}});
			
			invoiceLL.addView(realNameEdit);
			invoiceLL.addView(addressEdit);
			invoiceLL.addView(zipCodeEdit);
			invoiceLL.addView(confirm);
			
			// Hidden at the start to match the default charity choice; only the invoice checkbox
			// shows it.
			invoiceLL.setVisibility(View.GONE);
				
			main.addView(text1);
			main.addView(account1);
			main.addView(account2);
			main.addView(account3);
			main.addView(account4);
			main.addView(text2);
			main.addView(cardNumEdit);
			main.addView(datePick);
			main.addView(nameEdit);
			main.addView(bankEdit);
			main.addView(text3);
			main.addView(text4);
			main.addView(checkboxLL);
			main.addView(text5);
			main.addView(invoiceLL);
			
			// A ScrollView takes a single direct child, so every form row lives inside main and
			// they scroll together.
			payMethodSV.addView(main);
			
			Button pay = new Button(mActivity);
			LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
			payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			pay.setLayoutParams(payLp);
			pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			pay.setText(PurchaseUtils.getWords("recharge"));
			pay.setTextSize(0, PurchaseUtils.getPXHeight(mActivity, 50));
			pay.setTextColor(Color.WHITE);
			pay.setPadding(0, 0, 0, 0);
			pay.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// JSONObject.put can throw JSONException, so the whole handler is wrapped; any
					// exception here is only printed and no request is sent.
					try{
							String bankAccount = cardNumEdit.getText().toString();
							String name = nameEdit.getText().toString();
							String bankName = bankEdit.getText().toString();
							
							if(TextUtils.isEmpty(bankAccount)){
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_account_not_empty"));
							}else if(TextUtils.isEmpty(name)){
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("name_not_empty"));
							}else if(TextUtils.isEmpty(bankName)){
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_name_not_empty"));
							}else if(TextUtils.isEmpty(mPayTime)){
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("pay_time_not_empty"));
							}else{
								// The payer's details go to the server as one JSON string in the
								// order's pay-method data, not as separate PayOrder fields.
								JSONObject json = new JSONObject();
								json.put("bank_account", bankAccount);
								json.put("name", name);
								json.put("bank_name", bankName);
								json.put("pay_time", mPayTime);

								PayOrder payOrder = new PayOrder();
								payOrder.setPayMethod(mPayMethod);
								payOrder.setServerId(mServerId);
								payOrder.setGiftbagId(mGiftbagId);
								payOrder.setPayAmount(mPayAmount);
								payOrder.setCurrencyId(mCurrencyId);
								payOrder.setCurrencyName(mCurrencyName);
								payOrder.setPayMethodData(json.toString());

								// The loading dialog is shown through Constant.activity's UI
								// thread before the request starts.
								Constant.activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										if(loadingDialog != null && !loadingDialog.isShowing()){
											loadingDialog.show();
										}
									}
								});

								PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener(){

									@Override
									public void onComplete(String data) {
										// The dialog is closed before parsing, so it goes away
										// whatever the response contains, including data that
										// fails to parse.
										if(loadingDialog != null && loadingDialog.isShowing()){
											loadingDialog.dismiss();
										}
										
										try{
											
											JSONObject json = new JSONObject(data);
											
											// A missing error_code defaults to -1 and takes the
											// failure branch; both branches show error_msg, so the
											// user sees the server's text either way.
											int errorCode = json.optInt("error_code", -1);
									
											if(errorCode == 0){
												// If the response has no data object, optJSONObject
												// returns null and this call throws, which lands in
												// the catch below without showing a toast.
												String orderSn = json.optJSONObject("data").optString("order_sn", "");
												
												if(!TextUtils.isEmpty(orderSn)){
													// Only a non-empty order_sn is saved and stored; an
													// empty one leaves mOrderSn unchanged, so the
													// confirm button keeps its earlier state.
													ExtraOrderDBManager.insertExtraOrder(orderSn);
													mOrderSn = orderSn;
												}
												XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
											}else{
												XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
											}
										}catch(Exception e){
											e.printStackTrace();
										}
										
									}

								});
							}
					
						
					
					}catch(Exception e){
						e.printStackTrace();
					}
				}});
			
			// The pay button is added outside the ScrollView, so it stays fixed below the
			// scrolling form.
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			
			// Setting mView last marks the view as built, so a repeated initView call only resets
			// the order.
			mView = mainLL;
			
			
		}
		
	}

	/**
	 * Returns the root built in the constructor; the caller is responsible for attaching it to a
	 * window.
	 */
	public View getView() {
		return mView;
	}

	
}
