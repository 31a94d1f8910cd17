/*
 * Shows a full-screen, half-transparent panel over an activity after a bank payment. Depending on
 * a flag, the panel shows either a fixed bank transfer table or the order's virtual account and
 * amount, followed by one button and an invoice checkbox. showWindow builds the view tree once
 * through createWindow, which caches it in mWindow, and attaches it to the activity's
 * WindowManager. The button either closes the panel or, when the checkbox is ticked, submits the
 * typed invoice details through PurchaseRequest. On success it dismisses the loading dialog and
 * closes the panel. On failure it dismisses the dialog, shows a toast and leaves the panel open
 * for another try.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Keeps the view tree, its editable fields and the invoice flag in fields so that the click and
 * check listeners created in createWindow can read them later. Call showWindow on the UI thread,
 * since it sets the orientation and adds a view.
 */
public class BankPayResultWindow {
	/**
	 * Root view built by createWindow. Once set, it is returned unchanged on later calls and is
	 * the view that removeWindow detaches.
	 */
	private View mWindow;

	/**
	 * Invoice form container plus the button and inputs that the listeners reach after
	 * construction. They are assigned only inside createWindow, so the listeners work only after
	 * that method has run.
	 */
	private LinearLayout invoiceLL;
	private Button payBtn;
	private EditText nameInput;
	private EditText addressInput;
	private EditText zipInput;
	
	private Activity mActivity;
	/**
	 * Supplies the virtual account text (getExtraData), which is shown on screen and also sent as
	 * the invoice bank account, and supplies the amount and currency shown in the virtual layout.
	 */
	private PayOrder payOrder;
	/**
	 * Chooses which information block createWindow attaches: the virtual account block when true,
	 * the fixed bank table when false.
	 */
	private boolean isVirtualBank = false;
	/**
	 * Mirrors the checkbox state. It starts false, matching the hidden invoice form and the
	 * default button text.
	 */
	private boolean isNeedInvoice = false;
	/**
	 * Created in createWindow and shown only while an invoice request is in flight.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Only stores its arguments. No views are built until createWindow or showWindow runs, so
	 * construction is cheap and needs no UI thread.
	 */
	public BankPayResultWindow(Activity activity,boolean isVirBank,PayOrder payOrder) {
		mActivity = activity;
		this.payOrder = payOrder;
		this.isVirtualBank = isVirBank;
	}
	
	public void showWindow(boolean isLandscape) {
		//lock the orientation when none is requested
		int status = mActivity.getRequestedOrientation();
		// Android returns a negative value such as SCREEN_ORIENTATION_UNSPECIFIED (-1) when the
		// activity has not requested an orientation. In that case the current layout is pinned so
		// that a rotation cannot disturb the panel. An orientation already requested is left
		// alone.
		if (status < 0) {
			// 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and 0 is SCREEN_ORIENTATION_LANDSCAPE.
			// For example, showWindow(true) on an unlocked activity requests landscape.
			int ori = 1;
			if (isLandscape) {
				ori = 0;
			}
			mActivity.setRequestedOrientation(ori);
		}
		
		try {
			View view = createWindow();
			// A MATCH_PARENT application panel covers the whole activity window. FLAG_FULLSCREEN
			// hides the status bar and FLAG_KEEP_SCREEN_ON keeps the display awake while the panel
			// is attached. TRANSLUCENT lets the half-transparent root background blend with the
			// activity beneath it.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					 WindowManager.LayoutParams.MATCH_PARENT,
					 WindowManager.LayoutParams.MATCH_PARENT,
					 WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					 WindowManager.LayoutParams.FLAG_FULLSCREEN
					 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					 PixelFormat.TRANSLUCENT);
			layoutParams.gravity = Gravity.CENTER;
			// The activity's own WindowManager is used, so the panel is tied to this activity's
			// window. If building or adding throws, the catch below returns without showing
			// anything.
			mActivity.getWindowManager().addView(view, layoutParams);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds the whole view tree in one pass and attaches nothing itself. It wires the checkbox to
	 * toggle the invoice form and the button text, and wires the button to either close or submit
	 * the invoice. It also creates the loading dialog. The returned root is cached, so the
	 * listeners and removeWindow all refer to the same instances.
	 */
	public View createWindow() {
		// The early return makes repeated calls cheap and keeps one set of input fields and one
		// loading dialog per instance.
		if (mWindow != null) {
			return mWindow;
		}
		
		//wait
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"),"pay_loading");
		//base layout
		LinearLayout baseLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams baseLlLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		baseLL.setLayoutParams(baseLlLp);
		// Integer.MIN_VALUE is 0x80000000 as an ARGB color: alpha 0x80 (128 of 255) with zero RGB,
		// so the full-screen backdrop is roughly half-transparent black.
		baseLL.setBackgroundColor(Integer.MIN_VALUE);
		baseLL.setGravity(Gravity.CENTER);
		
		//content layout
		LinearLayout contentLL = new LinearLayout(mActivity);
		// Fixed 300dp card centred by baseLL's gravity. With 5dp side padding, 290dp remains
		// inside, which holds the 280dp rows plus their 5dp left margin.
		LinearLayout.LayoutParams contentLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 300),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLL.setLayoutParams(contentLlLp);
		Drawable backgroundDraw = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background");
		contentLL.setBackground(backgroundDraw);
		contentLL.setOrientation(LinearLayout.VERTICAL);
		// The bottom padding (15dp) is larger than the other sides (5dp), leaving space under the
		// last child, which is the invoice form when visible or otherwise the checkbox.
		contentLL.setPadding(XinydUtils.dip2px(mActivity, 5),
				XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 15));
		
		//titleRL
		RelativeLayout titleRL = new RelativeLayout(mActivity);
		// Fixed 40dp header band whose single text view is centred by the CENTER_IN_PARENT rule.
		RelativeLayout.LayoutParams titleRlLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				XinydUtils.dip2px(mActivity, 40));
		titleRL.setLayoutParams(titleRlLp);
		titleRL.setBackgroundColor(Color.TRANSPARENT);
		titleRL.setPadding(XinydUtils.dip2px(mActivity, 10),
				XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 10), 
				XinydUtils.dip2px(mActivity, 5));
		
		//titleTV
		TextView titleTV = new TextView(mActivity);
		RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTV.setLayoutParams(titleTvLp);
		titleTV.setText(PurchaseUtils.getWords("pay_bank_info"));
		titleTV.setTextColor(Color.BLACK);
		titleTV.setTextSize(13);
		titleRL.addView(titleTV);

		//bank info layout
		LinearLayout bankInfoLL = new LinearLayout(mActivity);
		// Each information row shares this 280dp width. The 25dp top margin separates the block
		// from the 40dp title band.
		LinearLayout.LayoutParams bankInfoLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankInfoLlLp.setMargins(XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 25), 0, 0);
		bankInfoLL.setLayoutParams(bankInfoLlLp);
		bankInfoLL.setOrientation(LinearLayout.VERTICAL);
		bankInfoLL.setGravity(Gravity.CENTER);
		//bank name layout
		LinearLayout.LayoutParams bankNameLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout bankNameLL = new LinearLayout(mActivity);
		bankNameLL.setLayoutParams(bankNameLlLp);
		bankNameLL.setOrientation(LinearLayout.HORIZONTAL);
		bankNameLL.setGravity(Gravity.CENTER_VERTICAL);
		//bank name title
		TextView bankNameTitle = new TextView(mActivity);
		// Every bank row splits into an 80dp label and a 200dp value, which adds up to the 280dp
		// row width, so long values wrap inside their 200dp column.
		LinearLayout.LayoutParams bnLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankNameTitle.setLayoutParams(bnLlLp);
		bankNameTitle.setText(PurchaseUtils.getWords("bank_name"));
		bankNameTitle.setTextSize(13);
		bankNameTitle.setTextColor(Color.BLACK);
		bankNameTitle.setPadding(0, 0, 0, 0);
		//bank name content
		TextView bankNameContent = new TextView(mActivity);
		LinearLayout.LayoutParams bnLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankNameContent.setLayoutParams(bnLlLp2);
		bankNameContent.setText(PurchaseUtils.getWords("bank_name_content"));
		bankNameContent.setTextSize(13);
		bankNameContent.setTextColor(Color.BLACK);
		bankNameContent.setPadding(0, 0, 0, 0);
		bankNameLL.addView(bankNameTitle);
		bankNameLL.addView(bankNameContent);
		//bank code layout
		LinearLayout bankCodeLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankCodeLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankCodeLL.setLayoutParams(bankCodeLlLp);
		bankCodeLL.setOrientation(LinearLayout.HORIZONTAL);
		bankCodeLL.setGravity(Gravity.CENTER_VERTICAL);
		//bank code title
		TextView bankCodeTitle = new TextView(mActivity);
		LinearLayout.LayoutParams bcLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankCodeTitle.setLayoutParams(bcLlLp);
		bankCodeTitle.setText(PurchaseUtils.getWords("bank_code"));
		bankCodeTitle.setTextSize(13);
		bankCodeTitle.setTextColor(Color.BLACK);
		bankCodeTitle.setPadding(0, 0, 0, 0);
		//bank code content
		TextView bankCodeContent = new TextView(mActivity);
		LinearLayout.LayoutParams bcLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankCodeContent.setLayoutParams(bcLlLp2);
		// The bank code and account number are literal text here, while the other values come from
		// PurchaseUtils.getWords, so changing these two means editing this code.
		bankCodeContent.setText("822");
		bankCodeContent.setTextSize(13);
		bankCodeContent.setTextColor(Color.BLACK);
		bankCodeContent.setPadding(0, 0, 0, 0);
		bankCodeLL.addView(bankCodeTitle);
		bankCodeLL.addView(bankCodeContent);
		//bank account layout
		LinearLayout bankAccountLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankAccountLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankAccountLL.setLayoutParams(bankAccountLlLp);
		bankAccountLL.setOrientation(LinearLayout.HORIZONTAL);
		bankAccountLL.setGravity(Gravity.CENTER_VERTICAL);
		//bank account title
		TextView bankAccountTitle = new TextView(mActivity);
		LinearLayout.LayoutParams baLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankAccountTitle.setLayoutParams(baLlLp);
		bankAccountTitle.setText(PurchaseUtils.getWords("bank_account"));
		bankAccountTitle.setTextSize(13);
		bankAccountTitle.setTextColor(Color.BLACK);
		bankAccountTitle.setPadding(0, 0, 0, 0);
		//bank account content
		TextView bankAccountContent = new TextView(mActivity);
		LinearLayout.LayoutParams baLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bankAccountContent.setLayoutParams(baLlLp2);
		bankAccountContent.setText("9015-4045-6255");
		bankAccountContent.setTextSize(13);
		bankAccountContent.setTextColor(Color.BLACK);
		bankAccountContent.setPadding(0, 0, 0, 0);
		bankAccountLL.addView(bankAccountTitle);
		bankAccountLL.addView(bankAccountContent);
		//account name layout
		LinearLayout accountNameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams accountNameLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountNameLL.setLayoutParams(accountNameLlLp);
		accountNameLL.setOrientation(LinearLayout.HORIZONTAL);
		accountNameLL.setGravity(Gravity.CENTER_VERTICAL);
		//account name title
		TextView accountNameTitle = new TextView(mActivity);
		LinearLayout.LayoutParams anLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountNameTitle.setLayoutParams(anLlLp);
		accountNameTitle.setText(PurchaseUtils.getWords("account_name"));
		accountNameTitle.setTextSize(13);
		accountNameTitle.setTextColor(Color.BLACK);
		accountNameTitle.setPadding(0, 0, 0, 0);
		//account name content
		TextView accountNameContent = new TextView(mActivity);
		LinearLayout.LayoutParams baLlLp3 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountNameContent.setLayoutParams(baLlLp3);
		accountNameContent.setText(PurchaseUtils.getWords("account_name_content"));
		accountNameContent.setTextSize(13);
		accountNameContent.setTextColor(Color.BLACK);
		accountNameContent.setPadding(0, 0, 0, 0);
		accountNameLL.addView(accountNameTitle);
		accountNameLL.addView(accountNameContent);
		//vip manager layout
		LinearLayout vipManagerLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams vipManagerLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vipManagerLL.setLayoutParams(vipManagerLlLp);
		vipManagerLL.setOrientation(LinearLayout.HORIZONTAL);
		vipManagerLL.setGravity(Gravity.CENTER_VERTICAL);
		//vip manager title
		TextView vipManagerTitle = new TextView(mActivity);
		LinearLayout.LayoutParams vmLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vipManagerTitle.setLayoutParams(vmLlLp);
		vipManagerTitle.setText(PurchaseUtils.getWords("vip_manager"));
		vipManagerTitle.setTextSize(13);
		vipManagerTitle.setTextColor(Color.BLACK);
		vipManagerTitle.setPadding(0, 0, 0, 0);
		//vip manager content
		TextView vipManagerContent = new TextView(mActivity);
		LinearLayout.LayoutParams vmLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vipManagerContent.setLayoutParams(vmLlLp2);
		vipManagerContent.setText(PurchaseUtils.getWords("vip_manager_content"));
		vipManagerContent.setTextSize(13);
		vipManagerContent.setTextColor(Color.BLACK);
		vipManagerContent.setPadding(0, 0, 0, 0);
		vipManagerLL.addView(vipManagerTitle);
		vipManagerLL.addView(vipManagerContent);
		//service time layout
		LinearLayout serviceTimeLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams serviceTimeLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceTimeLL.setLayoutParams(serviceTimeLlLp);
		serviceTimeLL.setOrientation(LinearLayout.HORIZONTAL);
		serviceTimeLL.setGravity(Gravity.CENTER_VERTICAL);
		//service time title
		TextView serviceTimeTitle = new TextView(mActivity);
		LinearLayout.LayoutParams stLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceTimeTitle.setLayoutParams(stLlLp);
		serviceTimeTitle.setText(PurchaseUtils.getWords("service_time"));
		serviceTimeTitle.setTextSize(13);
		serviceTimeTitle.setTextColor(Color.BLACK);
		serviceTimeTitle.setPadding(0, 0, 0, 0);
		//service time content
		TextView serviceTimeContent = new TextView(mActivity);
		LinearLayout.LayoutParams stLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 200),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceTimeContent.setLayoutParams(stLlLp2);
		serviceTimeContent.setText(PurchaseUtils.getWords("service_time_bank"));
		serviceTimeContent.setTextSize(13);
		serviceTimeContent.setTextColor(Color.BLACK);
		serviceTimeContent.setPadding(0, 0, 0, 0);
		serviceTimeLL.addView(serviceTimeTitle);
		serviceTimeLL.addView(serviceTimeContent);
		//pay button
		payBtn = new Button(mActivity);
		// The button is 280dp wide and 40dp tall with the same 5dp left offset as the rows, so it
		// lines up with the information block above it.
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				XinydUtils.dip2px(mActivity, 40));
		payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 15), 0, 0);
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		Drawable payBtnDraw = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background");
		payBtn.setBackgroundDrawable(payBtnDraw);
		String str = PurchaseUtils.getWords("back_to_game");
		payBtn.setText(str);
		payBtn.setTextSize(20);
		payBtn.setTextColor(Color.WHITE);
		// The button's action depends on isNeedInvoice at click time: it either closes the panel
		// or submits the invoice form.
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an invoice request, the click only closes the panel. No request is made
				// and the inputs are ignored.
				if (!isNeedInvoice) {
					removeWindow();
					return;
				}
				
				// The invoice is filled from the three inputs exactly as typed. Empty fields are
				// sent as empty strings, because nothing here checks them. The type is always the
				// literal "2".
				Invoice invoice = new Invoice();
				invoice.setInvoiceType("2");
				// The same getExtraData value shown as the virtual account in that layout is sent
				// as the invoice bank account.
				invoice.setBankAccount(payOrder.getExtraData());
				invoice.setRealName(nameInput.getText().toString());
				invoice.setAddress(addressInput.getText().toString());
				invoice.setAreaCode(zipInput.getText().toString());
				
				// The show is guarded so that a second click while a request is pending does not
				// show the dialog again. The guard does not stop a second request from being sent.
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// The outcome arrives through the listener. Both branches dismiss the loading
				// dialog, but only success closes the panel.
				PurchaseRequest.recordInvoiceInfo(invoice, new PurchaseRequest.OnRecordInvoiceInfoListener() {
					@Override
					public void onSuccess() {
						// The work is posted through runOnUiThread so that the dialog and window
						// calls run on the UI thread, whatever thread the request calls back on.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								removeWindow();
							}
						});
					}
					@Override
					public void onFailed(int code, final String msg) {
						// On failure the panel stays open with the typed name, address and zip
						// intact, and the server message is shown as a toast so the user can
						// correct the fields and tap again.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								XinydToastUtil.showMessage(mActivity, msg);
							}
						});
					}
				});
			}
		});
		
		// The rows are added in this fixed order, which sets their order from top to bottom on
		// screen.
		bankInfoLL.addView(bankNameLL);
		bankInfoLL.addView(bankCodeLL);
		bankInfoLL.addView(bankAccountLL);
		bankInfoLL.addView(accountNameLL);
		bankInfoLL.addView(vipManagerLL);
		bankInfoLL.addView(serviceTimeLL);
		
		//need invoice
		CheckBox invoiceBox = new CheckBox(mActivity);
		LinearLayout.LayoutParams ibLlLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ibLlLp.setMargins(XinydUtils.dip2px(mActivity, 5),
				XinydUtils.dip2px(mActivity, 15), 0, 0);
		invoiceBox.setLayoutParams(ibLlLp);
		invoiceBox.setText(PurchaseUtils.getWords("ask_for_invoice"));
		invoiceBox.setTextSize(13);
		invoiceBox.setTextColor(Color.BLACK);
		//设置checkbox样式
		invoiceBox.setButtonDrawable(XinydPictureUtils.getResourceIdByDefType(mActivity, "checkbox_style", "drawable"));
		// Keeps isNeedInvoice, the button label and the form's visibility in step. For example,
		// ticking sets the flag true, relabels the button and shows the three inputs. Unticking
		// restores the label and uses GONE, so the form takes no space.
		invoiceBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton check, boolean isChecked) {
				isNeedInvoice = isChecked;
				if (isChecked) {
					payBtn.setText(PurchaseUtils.getWords("back_after_invoice"));
					invoiceLL.setVisibility(View.VISIBLE);
				} else {
					payBtn.setText(PurchaseUtils.getWords("back_to_game"));
					invoiceLL.setVisibility(View.GONE);
				}
			}
		});

		// invoiceLL is assigned after the checkbox listener is created but before the view can be
		// shown, so the listener's reference is non-null by the time any check change can fire.
		invoiceLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams invoiceLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		invoiceLlLp.setMargins(
				XinydUtils.dip2px(mActivity, 5), 
				XinydUtils.dip2px(mActivity, 15), 0, 0);
		invoiceLL.setLayoutParams(invoiceLlLp);
		invoiceLL.setOrientation(LinearLayout.VERTICAL);
		invoiceLL.setGravity(Gravity.CENTER);
		
		//name layout
		LinearLayout nameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams nameLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameLL.setLayoutParams(nameLlLp);
		nameLL.setOrientation(LinearLayout.HORIZONTAL);
		nameLL.setGravity(Gravity.CENTER_VERTICAL);
		//name title
		TextView nameTitle = new TextView(mActivity);
		LinearLayout.LayoutParams ntLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitle.setLayoutParams(ntLlLp);
		nameTitle.setText(PurchaseUtils.getWords("real_name"));
		nameTitle.setTextSize(13);
		nameTitle.setTextColor(Color.BLACK);
		nameTitle.setPadding(0, 0, 0, 0);
		//name content
		nameInput = new EditText(mActivity);
		// The input columns are 180dp rather than 200dp, so an 80dp label plus a 180dp input
		// leaves 20dp spare in the 280dp row.
		LinearLayout.LayoutParams ntLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 180),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameInput.setLayoutParams(ntLlLp2);
		nameInput.setHint(PurchaseUtils.getWords("enter_real_name"));
		nameInput.setTextSize(13);
		nameInput.setTextColor(Color.BLACK);
		nameInput.setSingleLine(true);
		// Removing the background drops the EditText's default underline and its padding. The zero
		// padding set next keeps the text in line with the label column.
		nameInput.setBackground(null);
		nameInput.setPadding(0, 0, 0, 0);
		nameLL.addView(nameTitle);
		nameLL.addView(nameInput);
		
		//address layout
		LinearLayout addressLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams addressLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addressLL.setLayoutParams(addressLlLp);
		addressLL.setOrientation(LinearLayout.HORIZONTAL);
		addressLL.setGravity(Gravity.CENTER_VERTICAL);
		//address title
		TextView addressTitle = new TextView(mActivity);
		LinearLayout.LayoutParams atLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addressTitle.setLayoutParams(atLlLp);
		addressTitle.setText(PurchaseUtils.getWords("mail_address"));
		addressTitle.setTextSize(13);
		addressTitle.setTextColor(Color.BLACK);
		addressTitle.setPadding(0, 0, 0, 0);
		//address content
		addressInput = new EditText(mActivity);
		LinearLayout.LayoutParams atLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 180),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addressInput.setLayoutParams(atLlLp2);
		addressInput.setHint(PurchaseUtils.getWords("enter_mail_address"));
		addressInput.setTextSize(13);
		addressInput.setTextColor(Color.BLACK);
		addressInput.setSingleLine(true);
		addressInput.setBackground(null);
		addressInput.setPadding(0, 0, 0, 0);
		addressLL.addView(addressTitle);
		addressLL.addView(addressInput);
		
		//zip layout
		LinearLayout zipLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams zipLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		zipLL.setLayoutParams(zipLlLp);
		zipLL.setOrientation(LinearLayout.HORIZONTAL);
		zipLL.setGravity(Gravity.CENTER_VERTICAL);
		//zip title
		TextView zipTitle = new TextView(mActivity);
		LinearLayout.LayoutParams ztLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		zipTitle.setLayoutParams(ztLlLp);
		zipTitle.setText(PurchaseUtils.getWords("zip_code"));
		zipTitle.setTextSize(13);
		zipTitle.setTextColor(Color.BLACK);
		zipTitle.setPadding(0, 0, 0, 0);
		//zip content
		zipInput = new EditText(mActivity);
		LinearLayout.LayoutParams ztLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 180),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		zipInput.setLayoutParams(ztLlLp2);
		zipInput.setHint(PurchaseUtils.getWords("enter_zip_code"));
		zipInput.setTextSize(13);
		zipInput.setTextColor(Color.BLACK);
		zipInput.setSingleLine(true);
		zipInput.setBackground(null);
		zipInput.setPadding(0, 0, 0, 0);
		zipLL.addView(zipTitle);
		zipLL.addView(zipInput);
		
		invoiceLL.addView(nameLL);
		invoiceLL.addView(addressLL);
		invoiceLL.addView(zipLL);
		// The form starts hidden to match isNeedInvoice being false and the button's default text.
		invoiceLL.setVisibility(View.GONE);
		
		//virtual account layout
		LinearLayout virAccountLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams vaLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vaLlLp.setMargins(XinydUtils.dip2px(mActivity, 5),
				XinydUtils.dip2px(mActivity, 25), 0, 0);
		virAccountLL.setLayoutParams(vaLlLp);
		virAccountLL.setOrientation(LinearLayout.VERTICAL);
		virAccountLL.setGravity(Gravity.CENTER);
		//virtual account name layout
		LinearLayout.LayoutParams vanLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout virAccountNameLL = new LinearLayout(mActivity);
		virAccountNameLL.setLayoutParams(vanLlLp);
		virAccountNameLL.setOrientation(LinearLayout.HORIZONTAL);
		virAccountNameLL.setGravity(Gravity.CENTER_VERTICAL);
		//virtual account name title
		TextView virAccountNameTitle = new TextView(mActivity);
		// Virtual rows use a wider 120dp label and a 160dp value, which still totals the 280dp row
		// width.
		LinearLayout.LayoutParams avnLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 120),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		virAccountNameTitle.setLayoutParams(avnLlLp);
		virAccountNameTitle.setText(PurchaseUtils.getWords("virtual_account"));
		virAccountNameTitle.setTextSize(13);
		virAccountNameTitle.setTextColor(Color.BLACK);
		virAccountNameTitle.setPadding(0, 0, 0, 0);
		//virtual account name content
		TextView virAccountNameContent = new TextView(mActivity);
		LinearLayout.LayoutParams avnLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 160),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		virAccountNameContent.setLayoutParams(avnLlLp2);
		// The value comes from the order, unlike the literal bank table, and is drawn in red like
		// the amount below to make it stand out.
		virAccountNameContent.setText(payOrder.getExtraData());
		virAccountNameContent.setTextSize(13);
		virAccountNameContent.setTextColor(Color.RED);
		virAccountNameContent.setPadding(0, 0, 0, 0);
		virAccountNameLL.addView(virAccountNameTitle);
		virAccountNameLL.addView(virAccountNameContent);
		//pay amount layout
		LinearLayout payAmountLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams paLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		payAmountLL.setLayoutParams(paLlLp);
		payAmountLL.setOrientation(LinearLayout.HORIZONTAL);
		payAmountLL.setGravity(Gravity.CENTER_VERTICAL);
		//pay amount title
		TextView payAmountTitle = new TextView(mActivity);
		LinearLayout.LayoutParams patLlLp = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 120),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		payAmountTitle.setLayoutParams(patLlLp);
		payAmountTitle.setText(PurchaseUtils.getWords("pay_amount"));
		payAmountTitle.setTextSize(13);
		payAmountTitle.setTextColor(Color.BLACK);
		payAmountTitle.setPadding(0, 0, 0, 0);
		//pay amount content
		TextView payAmountContent = new TextView(mActivity);
		LinearLayout.LayoutParams patLlLp2 = new LinearLayout.LayoutParams(
				XinydUtils.dip2px(mActivity, 160),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		payAmountContent.setLayoutParams(patLlLp2);
		// The amount and currency name are joined with a space. For example, an amount of 150 and
		// a currency name of ABC show as "150 ABC".
		payAmountContent.setText(payOrder.getPayAmount() + " " + payOrder.getCurrencyName());
		payAmountContent.setTextSize(13);
		payAmountContent.setTextColor(Color.RED);
		payAmountContent.setPadding(0, 0, 0, 0);
		payAmountLL.addView(payAmountTitle);
		payAmountLL.addView(payAmountContent);
		//warning
		TextView warningTV = new TextView(mActivity);
		LinearLayout.LayoutParams wt2Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wt2Lp.setMargins(0, XinydUtils.dip2px(mActivity, 25), 0, 0);
		warningTV.setLayoutParams(wt2Lp);
		warningTV.setText(PurchaseUtils.getWords("vir_bank_result_tip"));
		warningTV.setTextSize(13);
		warningTV.setTextColor(Color.BLACK);
		warningTV.setPadding(0, 0, 0, 0);
		
		virAccountLL.addView(virAccountNameLL);
		virAccountLL.addView(payAmountLL);
		virAccountLL.addView(warningTV);
		
		//merging to content
		contentLL.addView(titleRL);
		// Only one of the two information blocks is attached, chosen by the constructor flag.
		if (isVirtualBank) {
			contentLL.addView(virAccountLL);
		} else {
			contentLL.addView(bankInfoLL);
		}
		// The button comes before the checkbox and the form, so the invoice form opens below the
		// button it changes.
		contentLL.addView(payBtn);
		contentLL.addView(invoiceBox);
		contentLL.addView(invoiceLL);
		
		baseLL.addView(contentLL);
		// Caching here is what the null check at the top of the method relies on.
		mWindow = baseLL;
		return mWindow;
	}
	
	/**
	 * Does nothing if the view was never built or there is no activity. mWindow is kept after
	 * removal, so a later showWindow re-adds the same views with their typed text.
	 */
	public void removeWindow() {
		if (mWindow == null || mActivity == null) {
			return;
		}
		
		// The removal is posted to the UI thread so that this method can be called from any
		// thread, such as the request callbacks.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.getWindowManager().removeView(mWindow);
			}
		});
	}
}
