/*
 * Builds and shows a full-screen purchase panel for one gift bag: a title bar with a close button,
 * a row with currency, price and gift bag name, a list of pay methods on the left and the detail
 * view of the chosen method on the right. The constructor calls PayGroupUtils.getPayGroupsByGear
 * with the default price and then updateUIData(0), which takes the first method of a pay group
 * from PurchaseConstant, finds its gear for that price and, through initPayView, builds the
 * matching model view into payView. createWindow must run before the currency chooser opens,
 * because initPayCurrecy reads the currency TextView that createWindow makes. Choosing a list row,
 * a region or a currency writes back into the same fields and the shared PurchaseConstant slots,
 * then swaps payView into the right-hand container. showWindow attaches the cached root to the
 * activity's WindowManager, and removeWindow detaches it on the UI thread.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.adapter.PayMethodsAdapter;
import com.bravalio.platform.android.newpay.horizontal.widget.BankModel;
import com.bravalio.platform.android.newpay.horizontal.widget.CombineModel;
import com.bravalio.platform.android.newpay.horizontal.widget.CommonPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.FixedAmountModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MolPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MyCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.OneCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.VirtualBankModel;
import com.bravalio.platform.android.newpay.horizontal.widget.WebATMModel;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.Giftbag;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.PurchaseUtils.OnSelectedItemListener;
import com.bravalio.platform.android.newpay.request.PayGroupUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class HorizontalPayWindow {
	private Activity mActivity;
	
	/**
	 * Root view built once by createWindow and reused until removeWindow clears it; null means
	 * nothing has been built yet or the panel was closed.
	 */
	private View mWindow;
	/**
	 * View ids used only as anchors for the RelativeLayout BELOW rules in createWindow; they only
	 * need to differ from each other within this tree.
	 */
	private static int NAVIGATION_BAR_ID = 1;
	private static int GITFBAG_LAYOUT_ID = 2;
	private static int SELECT_TITLE_ID = 3;
	private static int CURRENCY_TEXTVIEW_ID = 4;
	
	
	private TextView regions;
	private PayMethodsAdapter pmAdapter;
	private Dialog loadingDialog;
	private RelativeLayout showPM;
	/**
	 * Detail view of the current pay method, replaced on every initPayView call and shown inside
	 * showPM.
	 */
	private View payView;
	private TextView price;
	private TextView currency;
	private TextView giftbagName;
	private Drawable reDownPic;

	/**
	 * Currency id, shown currency and shown price for the current method, set by updateUIData and
	 * overwritten when a currency is picked in showCurrencyLV.
	 */
	private String mCurrencyId;
	private String mDisplayCurrency;
	private String mDisplayPrice;
	
	/**
	 * Parallel lists rebuilt by initPayCurrecy: entry i of currencyNameList is the currency name
	 * of entry i of currencyList.
	 */
	private ArrayList<GearInfo> currencyList;
	private ArrayList<String> currencyNameList;
	
	private String mServerId;
	private String mGiftbagId;
	private String mGiftbagName;
	/**
	 * Price that selects gears: each gear's default amount is compared to it as a double.
	 */
	private String mDefaultPrice;
	/**
	 * Store-side currency and price, used in place of the gear values only for the google_play
	 * method and only when both are non-empty.
	 */
	private String mGoogleCurrency;
	private String mGooglePrice;
	private boolean showDouble = false;
	
	/**
	 * First method of the pay group last chosen in updateUIData.
	 */
	private PayMethod currentPayMethod = null;
	
	/**
	 * These models are also stored in PurchaseConstant.mcm and PurchaseConstant.ocm when
	 * initPayView builds them.
	 */
	private MyCardModel mcm = null;
	private OneCardModel ocm = null;
	
	/**
	 * The order matters: PayGroupUtils runs first with the default price, then updateUIData(0)
	 * picks the group at position 0 and builds payView, all before createWindow places payView in
	 * the layout.
	 */
	public HorizontalPayWindow(Activity activity, String serverId, String giftbagId, String giftbagName, String defaultPrice, boolean showDouble, String googleCurrency, String googlePrice) {
		mActivity = activity;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		mGiftbagName = giftbagName;
		mDefaultPrice = defaultPrice;
		this.showDouble = showDouble;
		mGoogleCurrency = googleCurrency;
		mGooglePrice = googlePrice;
		PayGroupUtils.getPayGroupsByGear(defaultPrice);
		updateUIData(0);
	}

	
	/**
	 * Makes the pay group at the given position the current one: takes its first method, finds
	 * that method's gear for mDefaultPrice, fills the display fields, starts a new shared Giftbag
	 * and rebuilds payView. It does not touch any views, so callers must push mDisplayCurrency,
	 * mDisplayPrice and payView into them afterwards, as the row click and region handlers do.
	 */
	public void updateUIData(int position){
		// With no groups to show, nothing below runs, so the fields and payView keep their
		// previous values.
		if (PurchaseConstant.showPayGroups.size() == 0) {
			return;
		}
		
		PayGroup pg = PurchaseConstant.showPayGroupsByRegion.get(position);
		currentPayMethod = (PayMethod) pg.getMethods().get(0);
		String methodCode = currentPayMethod.getMethodCode();
		String displayCurrency = "";
		String displayPrice = "";
		ArrayList<GearInfo> gearList = currentPayMethod.getGearInfoList();
		// The first gear whose default amount equals mDefaultPrice as a number wins: with
		// mDefaultPrice "6", a gear of "6.00" matches because both parse to 6.0, while "30" is
		// skipped. A non-numeric amount makes parseDouble throw NumberFormatException, which
		// nothing here catches.
		for (int j = 0; j < gearList.size(); j++) {
			GearInfo gearInfo = gearList.get(j);
			String defaultAmount = gearInfo.getDefaultAmount();
			if (Double.parseDouble(defaultAmount) != Double.parseDouble(mDefaultPrice)) {
				continue;
			}
			mCurrencyId = gearInfo.getCurrencyId();
			// The currency id always comes from the gear, but for google_play with both Google
			// values set, the shown pair switches to them, for example EUR and 5.99 instead of the
			// gear's own currency name and pay amount.
			if (!TextUtils.isEmpty(mGoogleCurrency) && !TextUtils.isEmpty(mGooglePrice) && methodCode.equals("google_play")) {
				displayCurrency = mGoogleCurrency;
				displayPrice = mGooglePrice;
			} else {
				displayCurrency = gearInfo.getCurrencyName();
				displayPrice = gearInfo.getPayAmount();
			}
			break;
		}
		// If no gear matched, both display values become empty strings while mCurrencyId keeps
		// whatever it held before.
		mDisplayCurrency = displayCurrency;
		mDisplayPrice = displayPrice;
		// A fresh Giftbag replaces the shared one on every call and carries only the id and name
		// given to the constructor.
		PurchaseConstant.currentGiftbag = new Giftbag();
		PurchaseConstant.currentGiftbag.setGiftbagId(mGiftbagId);
		PurchaseConstant.currentGiftbag.setGiftbagName(mGiftbagName);
		initPayView(pg);
	}
	
	/**
	 * Rebuilds the currency choices for the current method from scratch each time the chooser
	 * opens. It reads the text of the currency view, so createWindow must have run first.
	 */
	private void initPayCurrecy(){
		currencyNameList = new ArrayList<String>();
		currencyList = new ArrayList<GearInfo>();
		String selectedCurrency = currency.getText().toString().trim();
		// For google_play with a shown currency other than USD, a synthetic entry with an empty
		// currency id and mGooglePrice goes first. Example: shown EUR, with USD and EUR gears
		// matching the price, gives the names EUR, USD, EUR; since onSelected takes the first name
		// match, picking EUR selects the synthetic entry.
		if(currentPayMethod.getMethodCode().equals("google_play") && !selectedCurrency.equals("USD")){
			GearInfo googleGearInfo = new GearInfo();
			googleGearInfo.setCurrencyId("");
			googleGearInfo.setCurrencyName(selectedCurrency);
			googleGearInfo.setPayAmount(mGooglePrice);
			currencyList.add(googleGearInfo);
			currencyNameList.add(selectedCurrency);
		}
		ArrayList<GearInfo> gearList = currentPayMethod.getGearInfoList();
		// Same filter as updateUIData: only gears whose default amount equals mDefaultPrice
		// numerically are kept, in list order, and names may repeat.
		for (int j = 0; j < gearList.size(); j++) {
			GearInfo gearInfo = gearList.get(j);
			String defaultAmount = gearInfo.getDefaultAmount();
			if (Double.parseDouble(defaultAmount) != Double.parseDouble(mDefaultPrice)) {
				continue;
			}
			currencyList.add(gearInfo);
			currencyNameList.add(gearInfo.getCurrencyName());
		}
	}
	
	/**
	 * Builds the detail view for a group and leaves it in payView without attaching it. Some
	 * models also land in a PurchaseConstant slot, where showCurrencyLV can reach them later.
	 */
	private void initPayView(PayGroup pg) {
		// payView and the cpm, mpm and fam slots are cleared first, so those three slots hold only
		// a model built on this call.
		payView = null;
		
		PurchaseConstant.cpm = null;
		PurchaseConstant.mpm = null;
		PurchaseConstant.fam = null;
		
		XinydUtils.logE("payGroup: " + pg.getGroupCode());
		ArrayList<PayMethod> methods = pg.getMethods();
		// A group with more than one method gets a CombineModel over the whole group; otherwise
		// the current method's code is mapped through PurchaseConstant.payMethodToView to a view
		// sign.
		if (methods.size() > 1) {
			CombineModel cm = new CombineModel(mActivity, pg, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
			payView = cm.getView();
		} else {
			String methodCode = currentPayMethod.getMethodCode();
			String payViewSign = PurchaseConstant.payMethodToView.get(methodCode);
			XinydUtils.logE("methodCode: " + methodCode + ", payViewSign: " + payViewSign);
			if (payViewSign.equals("myCard")) {
				// MyCard and OneCard models are kept both in this object and in a shared slot, MOL
				// and fixed-amount models only in a shared slot, and WebATM, bank and virtual-bank
				// models only through their view.
				PurchaseConstant.mcm = mcm = new MyCardModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = mcm.getView();
			} else if (payViewSign.equals("mol")) {
				PurchaseConstant.mpm = new MolPayModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = PurchaseConstant.mpm.getView();
			} else if (payViewSign.equals("webAtm")) {
				WebATMModel wm = new WebATMModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = wm.getView();
			} else if (payViewSign.equals("bank")){
				BankModel bm = new BankModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = bm.getView();
			} else if (payViewSign.equals("virtualBank")){
				VirtualBankModel vbm = new VirtualBankModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = vbm.getView();
			} else if (payViewSign.equals("fixedAmount")) {
				PurchaseConstant.fam = new FixedAmountModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = PurchaseConstant.fam.getView();
			} else if (payViewSign.equals("oneCard")) {
				PurchaseConstant.ocm = ocm = new OneCardModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = ocm.getView();
			} else {
				// Any sign not matched above falls back to CommonPayModel.
				PurchaseConstant.cpm = new CommonPayModel(mActivity, currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = PurchaseConstant.cpm.getView();
			}
		}
	}
	
	/**
	 * Attaches the root view to the activity as a panel window that fills the screen.
	 */
	public void showWindow(boolean isLandscape) {
		int req = mActivity.getRequestedOrientation();
		int landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// A negative requested orientation means the activity asked for none (unspecified is -1),
		// and only then is it forced to landscape or portrait by the flag; an orientation the
		// activity already set is kept.
		if (req < 0) {
			if (isLandscape) {
				mActivity.setRequestedOrientation(landscape);
			} else {
				mActivity.setRequestedOrientation(portrait);
			}
		}
		try {
			// createWindow returns the cached root when there is one, so a second call while the
			// panel is shown adds the same view again; WindowManager rejects a view that is
			// already added, and that exception, like any other failure here, ends in the empty
			// catch below.
			final View window = createWindow();
			// TYPE_APPLICATION_PANEL places the window over the activity's own window;
			// FLAG_FULLSCREEN hides the status bar, FLAG_KEEP_SCREEN_ON keeps the display awake
			// while the panel is up, and TRANSLUCENT gives the surface an alpha channel.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			mActivity.getWindowManager().addView(window, lp);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the whole view tree once and caches it in mWindow; later calls return the same tree
	 * until removeWindow resets it. All sizes pass fixed numbers through PurchaseUtils.getPXWidth
	 * or getPXHeight, and payView must already exist because it is placed in the right-hand
	 * container.
	 */
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		RelativeLayout layout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setBackgroundColor(Color.rgb(249, 249, 249)); //249
		{
			//标题栏
			RelativeLayout navigationBar = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams navigationBarLp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 130));
			navigationBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			navigationBar.setLayoutParams(navigationBarLp);
			navigationBar.setBackgroundColor(Color.WHITE);
			// The id lets giftbagLayout be placed below the bar.
			navigationBar.setId(NAVIGATION_BAR_ID);
			
			TextView title = new TextView(mActivity);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
			titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			title.setLayoutParams(titleLp);
			title.setText(PurchaseUtils.getWords("horizontal_title"));
			title.setTextColor(Color.rgb(150, 150, 150));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			
			ImageButton closePayWindow = new ImageButton(mActivity);
			RelativeLayout.LayoutParams cpwLp = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 60), PurchaseUtils.getPXHeight(mActivity, 60));
			cpwLp.addRule(RelativeLayout.CENTER_VERTICAL);
			cpwLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cpwLp.setMargins(0, 0, PurchaseUtils.getPXWidth(mActivity, 40), 0);
			closePayWindow.setLayoutParams(cpwLp);
			closePayWindow.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_close"));
			closePayWindow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closing goes through removeWindow, which also notifies the close listener.
					removeWindow();
				}
			});
			
			View lineView = new View(mActivity);
			RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 2);
			lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineView.setLayoutParams(lineViewLp);
			lineView.setBackgroundColor(Color.rgb(229, 229, 229));
			
			navigationBar.addView(title);
			navigationBar.addView(closePayWindow);
			navigationBar.addView(lineView);

			//道具布局
			RelativeLayout giftbagLayout = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams giftbagLayoutLp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 215));
			giftbagLayoutLp.addRule(RelativeLayout.BELOW, NAVIGATION_BAR_ID);
			giftbagLayout.setLayoutParams(giftbagLayoutLp);
			giftbagLayout.setId(GITFBAG_LAYOUT_ID);
			
			RelativeLayout giftbagContent = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams giftbagContentLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			giftbagContentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			giftbagContent.setLayoutParams(giftbagContentLp);

			
			LinearLayout priceContent = new LinearLayout(mActivity);
			RelativeLayout.LayoutParams priceContentLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			priceContentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			priceContent.setLayoutParams(priceContentLp);
			priceContent.setId(CURRENCY_TEXTVIEW_ID);
			priceContent.setGravity(Gravity.CENTER_VERTICAL);
			
			currency = new TextView(mActivity);
			currency.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			currency.setPadding(0, 0, 0, 0);
			currency.setTextColor(Color.rgb(146, 146, 146));
			currency.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			// The first texts come from updateUIData in the constructor; later changes are pushed
			// by the click and selection handlers.
			currency.setText(mDisplayCurrency);
			currency.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			currency.setGravity(Gravity.CENTER_VERTICAL);
			// Tapping either the currency text or the arrow next to it opens the currency chooser.
			currency.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showCurrencyLV();
				}
			});
			
			ImageView downImg = new ImageView(mActivity);
			LinearLayout.LayoutParams downImgLp = new LinearLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 26), PurchaseUtils.getPXHeight(mActivity, 13));
			downImgLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			downImg.setLayoutParams(downImgLp);
			downImg.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "icon_down"));
			downImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showCurrencyLV();
				}
			});
			
			price = new TextView(mActivity); // 50
			LinearLayout.LayoutParams priceLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			priceLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			price.setLayoutParams(priceLp);
			price.setPadding(0, 0, 0, 0);
			price.setTextColor(Color.rgb(240, 167, 9));
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
			price.setText(mDisplayPrice);
			price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			price.setGravity(Gravity.CENTER);
			
			priceContent.addView(currency);
			priceContent.addView(downImg);
			priceContent.addView(price);
			
			giftbagName = new TextView(mActivity);
			RelativeLayout.LayoutParams gbNameLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, PurchaseUtils.getPXHeight(mActivity, 60));
			// BELOW CURRENCY_TEXTVIEW_ID stacks the gift bag name under the currency and price
			// row.
			gbNameLp.addRule(RelativeLayout.BELOW, CURRENCY_TEXTVIEW_ID);
			gbNameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			giftbagName.setLayoutParams(gbNameLp);
			giftbagName.setPadding(0, 0, 0, 0);
			giftbagName.setTextColor(Color.rgb(146, 146, 146));
			giftbagName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			giftbagName.setText(mGiftbagName);
			giftbagName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			giftbagContent.addView(priceContent);
			giftbagContent.addView(giftbagName);
			giftbagLayout.addView(giftbagContent);

			RelativeLayout bottom = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
					);
			// The bottom area fills the space left under the gift bag block.
			bottomLp.addRule(RelativeLayout.BELOW, GITFBAG_LAYOUT_ID);
			bottom.setLayoutParams(bottomLp);
			bottom.setBackgroundColor(Color.WHITE);
			{
				View lineView1 = new View(mActivity);
				RelativeLayout.LayoutParams lineView1Lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 2);
				lineView1Lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lineView1.setLayoutParams(lineView1Lp);
				lineView1.setBackgroundColor(Color.rgb(229, 229, 229));
				
				// 左边选择支付方式
				RelativeLayout selectPM = new RelativeLayout(mActivity);
				RelativeLayout.LayoutParams selectPMlp = new RelativeLayout.LayoutParams(
						PurchaseUtils.getPXWidth(mActivity, 740), RelativeLayout.LayoutParams.MATCH_PARENT);
				selectPMlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				selectPMlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				selectPMlp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 2), 0, 0);
				selectPM.setLayoutParams(selectPMlp);
				
				{
					RelativeLayout selectTitle = new RelativeLayout(mActivity);
					selectTitle.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 110)));
					selectTitle.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_title_bg"));
					selectTitle.setId(SELECT_TITLE_ID);
					TextView selectTV = new TextView(mActivity);
					RelativeLayout.LayoutParams selectTVLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					selectTVLp.addRule(RelativeLayout.CENTER_VERTICAL);
					selectTVLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
					selectTV.setLayoutParams(selectTVLp);
					selectTV.setText(PurchaseUtils.getWords("choose_pay_method"));
					selectTV.setTextColor(Color.rgb(49, 49, 49));
					selectTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
					
					regions = new TextView(mActivity);
					RelativeLayout.LayoutParams regionsLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					regionsLp.addRule(RelativeLayout.CENTER_VERTICAL);
					regionsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					regionsLp.setMargins(0, 0, PurchaseUtils.getPXWidth(mActivity, 40), 0);
					regions.setLayoutParams(regionsLp);
					// The region label shows the localized "all" word when no default pay area is
					// set, and that area otherwise.
					if (TextUtils.isEmpty(PurchaseConstant.defaultPayArea)) {
						regions.setText(PurchaseUtils.getWords("all"));
					} else {
						regions.setText(PurchaseConstant.defaultPayArea);
					}
					regions.setTextColor(Color.rgb(125, 125, 125));
					regions.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
					reDownPic = XinydPictureUtils.getDrawableFromResource(mActivity, "icon_down");
					// setCompoundDrawables draws with the bounds already on the drawable, so they
					// are set first; without them the arrow would not appear.
					reDownPic.setBounds(0, 0, PurchaseUtils.getPXWidth(mActivity, 26), PurchaseUtils.getPXHeight(mActivity, 13));
					regions.setCompoundDrawables(null, null, reDownPic, null);
					regions.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
					regions.setGravity(Gravity.CENTER);
					regions.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							showRegionLV();
						}
					});
					
					selectTitle.addView(selectTV);
					selectTitle.addView(regions);
					
					ListView payMethodsLV = new ListView(mActivity);
					RelativeLayout.LayoutParams pmlvLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					pmlvLp.addRule(RelativeLayout.BELOW, SELECT_TITLE_ID);
					payMethodsLV.setLayoutParams(pmlvLp);
					payMethodsLV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "unselect_pay_method"));
					// The adapter starts on the same default pay area that the region label shows.
					pmAdapter = new PayMethodsAdapter(mActivity, PurchaseConstant.defaultPayArea);
					payMethodsLV.setAdapter(pmAdapter);
					payMethodsLV.setDivider(null);
					payMethodsLV.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
							// Row i is passed to updateUIData as an index into
							// PurchaseConstant.showPayGroupsByRegion, so the adapter's rows must
							// line up with that list. updateUIData runs before the texts and
							// payView are read, because it is what refreshes them.
							pmAdapter.changeSelected(i);
							updateUIData(i);
							currency.setText(mDisplayCurrency);
							price.setText(mDisplayPrice);
							// The old detail view is removed before the new payView goes in, so
							// only one is shown at a time.
							showPM.removeAllViews();
							showPM.addView(payView);
						}
					});
					
					selectPM.addView(selectTitle);
					selectPM.addView(payMethodsLV);
				}
				{
					// 右边支付方式详细
					showPM = new RelativeLayout(mActivity);
					RelativeLayout.LayoutParams showPMlp = new RelativeLayout.LayoutParams(
							PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 650));
					showPMlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					showPMlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					showPMlp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXWidth(mActivity, 50), 0);
					showPM.setLayoutParams(showPMlp);
					showPM.setBackgroundColor(Color.RED);
					showPM.addView(payView);
				}
				bottom.addView(lineView1);
				bottom.addView(selectPM);
				bottom.addView(showPM);
			}
			layout.addView(navigationBar);
			layout.addView(giftbagLayout);
			layout.addView(bottom);
		}
		
		mWindow = layout;
		return mWindow;
	}
	
	/**
	 * Opens a SelectWindow over every region name in PurchaseConstant.allPayRegionsList, passing
	 * the current label text along with the list.
	 */
	private void showRegionLV() {
		OnSelectedItemListener listener = new OnSelectedItemListener() {
			public void onSelected(String regionName) {
				regions.setText(regionName);
				// A new region switches the adapter to that region and resets the choice to
				// position 0, then refreshes the texts and the detail view the same way a row
				// click does.
				pmAdapter.changeRegion(regionName);
				updateUIData(0);
				currency.setText(mDisplayCurrency);
				price.setText(mDisplayPrice);
				
				showPM.removeAllViews();
				showPM.addView(payView);
			}
		};
		ArrayList<String> regionNameList = new ArrayList<String>();
		for (int i = 0; i < PurchaseConstant.allPayRegionsList.size(); i ++) {
			PayRegion region = PurchaseConstant.allPayRegionsList.get(i);
			regionNameList.add(region.getRegionName());
		}
		new SelectWindow(mActivity, regions.getText().toString(), regionNameList, listener).showWindow(false);
	}
	
	private void showCurrencyLV() {
		// The lists are rebuilt first so they match the method selected now, not the one from when
		// the chooser last opened.
		initPayCurrecy();
		OnSelectedItemListener listener = new OnSelectedItemListener() {
			public void onSelected(String currencyName) {
				// The first entry whose name equals the choice wins; a name with no entry changes
				// nothing.
				for (int i = 0; i < currencyList.size(); i++) {
					GearInfo gearInfo = currencyList.get(i);
					if (!currencyName.equals(gearInfo.getCurrencyName())) {
						continue;
					}
					mDisplayCurrency = gearInfo.getCurrencyName();
					mDisplayPrice = gearInfo.getPayAmount();
					// Choosing the synthetic Google entry sets mCurrencyId to the empty string.
					mCurrencyId = gearInfo.getCurrencyId();
					currency.setText(mDisplayCurrency);
					price.setText(mDisplayPrice);
					// Only the models in the mpm, mcm and ocm slots are told about the new
					// currency; other detail views keep the values they were built with.
					if (PurchaseConstant.mpm != null) {
						PurchaseConstant.mpm.changeCurrency(currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice);
					}
					if (PurchaseConstant.mcm != null) {
						PurchaseConstant.mcm.changeCurrency(currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice);
					}
					if (PurchaseConstant.ocm != null) {
						PurchaseConstant.ocm.changeCurrency(currentPayMethod, mCurrencyId, mDisplayCurrency, mDisplayPrice);
					}
					break;
				}
			}
		};
		new SelectWindow(mActivity, currency.getText().toString(), currencyNameList, listener).showWindow(false);
	}
	
	/**
	 * Detaches the panel; does nothing when no window is built or there is no activity.
	 */
	public void removeWindow(){
		if(mWindow != null && mActivity != null){
			// The work is posted to the UI thread so callers on other threads can close the panel.
			// The close listener runs before the view is removed, and mWindow is cleared
			// afterwards, so the next showWindow builds a fresh tree with new views.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (Constant.onClosePayViewListener != null) {
						Constant.onClosePayViewListener.onClosed();
					}
					mActivity.getWindowManager().removeView(mWindow);
					mWindow = null;
				}
			});
		}
	}
	
}
