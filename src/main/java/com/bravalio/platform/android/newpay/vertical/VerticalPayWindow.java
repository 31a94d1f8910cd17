/*
 * Builds a full-screen payment overlay, added straight to the activity's WindowManager, that shows
 * a gift bag's price, a list of default pay methods and a pay button. The constructor takes the
 * first default pay method and, through updateUIData, finds the currency and price whose gear
 * default amount equals the requested default price. createWindow builds the view tree once and
 * caches it in mWindow until removeWindow drops it. Picking a pay method or a currency rewrites
 * the display fields and labels. pay turns those fields and label texts into a PayOrder and hands
 * it to the window or purchase call that the method's trigger mode selects.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.adapter.DefaultPayMethodAdapter;
import com.bravalio.platform.android.newpay.horizontal.SelectWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.Giftbag;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.newpay.request.PayGroupUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

/**
 * Child windows opened from pay and from the header links receive this instance, so it outlives
 * its own removed view tree and keeps its fields for when it is shown again.
 */
public class VerticalPayWindow {
    private Activity mActivity;
    /**
     * Cached root of the overlay (the dimmed mask layout). createWindow returns it while non-null,
     * and removeWindow clears it on the UI thread so the next createWindow builds a fresh tree.
     */
    private View mWindow;

    /**
     * Set from the matching gear in updateUIData or from a currency picked in showCurrencyLV. If
     * no gear matches, it keeps its previous value, which on the first call is null.
     */
    private String mCurrencyId; //选中支付币种的Id
    private String mDisplayCurName; //要显示的支付币种
    private String mDisplayPrice; //要显示的支付金额
    private String mGiftbagId; // 大礼包id
    private String mGiftbagName; // 大礼包名称
    private String mServerId; // 服务器id
    private String mDefaultPrice;   //默认支付金额
    private String mGoogleCurrency;  //谷歌支付的支付币种
    private String mGooglePrice; //谷歌支付的支付金额

    /**
     * Ids for RelativeLayout rules: priceText sits RIGHT_OF currencyText, updateCurrency RIGHT_OF
     * priceText, and giftBagText BELOW priceShow. Each id must stay distinct within its parent for
     * these rules to resolve.
     */
    private static final int RELATIVELAYOUT_PRICESHOW = 1;
    private static final int TEXTVIEW_CURRENCYTEXT_ID = 2;
    private static final int TEXTVIEW_PRICETEXT_ID = 3;

    private RelativeLayout navigationBar; //标题栏
    private TextView currencyText; //币种+价格
    private TextView priceText;
    private TextView giftBagText; //大礼包名称
    private ImageButton updateCurrency;

    /**
     * The pay method that the pay button submits. It is read at click time, so it always reflects
     * the last successful updateUIData.
     */
    private PayMethod currentPayMethod;
    /**
     * Index into PurchaseConstant.defaultPayMethods, passed to the card, bank and url child
     * windows.
     */
    private int selectedPayMethodIndex = 0;


    private ListView defaultPayMethod;
    private DefaultPayMethodAdapter myAdapter;
    private Button payBtn;

    private Dialog loadingDialog;

    /**
     * Parallel to currencyList. Both are rebuilt by initPayCurrecy from the gears whose default
     * amount equals mDefaultPrice, and a size below 2 hides the currency switch button.
     */
    private ArrayList<String> currencyNameList = new ArrayList<String>();
    private ArrayList<GearInfo> currencyList;
    private ArrayList<Currency> selectedCurrencyList = new ArrayList<Currency>();


    public VerticalPayWindow(Activity activity, String serverId, String giftbagId, String giftbagName, String defaultPrice,
                             String googleCurrency, String googlePrice) {
        super();
        this.mActivity = activity;
        this.mServerId = serverId;
        this.mGiftbagId = giftbagId;
        this.mGiftbagName = giftbagName;
        this.mDefaultPrice = defaultPrice;
        this.mGoogleCurrency = googleCurrency;
        this.mGooglePrice = googlePrice;

        // Runs before updateUIData(0), which reads the shared PurchaseConstant.defaultPayMethods
        // list.
        PayGroupUtils.getPayGroupsByGear(this.mDefaultPrice);

        //更新界面数据
        updateUIData(0);
    }

    /**
     * Resolves the display currency and price for the pay method at currentIndex, but only updates
     * fields. Callers that already have views must follow it with initGiftbagContent to refresh
     * the labels.
     */
    public void updateUIData(int currentIndex) {
        this.selectedPayMethodIndex = currentIndex;
        String currencyName = "";
        String price = "";
        
        // With no pay methods this returns before initPayCurrecy, so currentPayMethod,
        // currencyNameList and currencyList keep their earlier values; on the first call
        // currencyNameList is empty and the others are null.
        if(PurchaseConstant.defaultPayMethods.size()==0)
        {
        	return;
        }
        // currentIndex must be a valid position in defaultPayMethods. Adapter positions and the
        // constructor's 0 satisfy this while the list is non-empty.
        this.currentPayMethod = PurchaseConstant.defaultPayMethods.get(currentIndex);
        String methodCode = this.currentPayMethod.getMethodCode();
        ArrayList<GearInfo> gearInfoList = this.currentPayMethod.getGearInfoList();
        for(int i = 0; i < gearInfoList.size(); i++) {
            GearInfo gearInfo = gearInfoList.get(i);
            String defaultAmount = gearInfo.getDefaultAmount();
            // Amounts are compared as doubles, so "10" and "10.00" match. A non-numeric amount
            // throws NumberFormatException. Only the first matching gear is used. If none matches,
            // currencyName and price stay "" and mCurrencyId is not updated.
            if(Double.parseDouble(defaultAmount) == Double.parseDouble(mDefaultPrice)) {
                this.mCurrencyId = gearInfo.getCurrencyId();
                // For google_play the currency and price passed into the constructor are shown
                // instead of the gear's values, although mCurrencyId still comes from the gear.
                if(methodCode.equals("google_play")) {
                	currencyName = this.mGoogleCurrency;
                    price = this.mGooglePrice;
                } else {
                	currencyName = gearInfo.getCurrencyName();
                    price = gearInfo.getPayAmount();
                }
                break;
            }
        }
        this.mDisplayCurName = currencyName;
        this.mDisplayPrice = price;

        // Replaces the shared PurchaseConstant.currentGiftbag on every call, so code reading it
        // after a pay method change sees a new object holding the same id and name.
        PurchaseConstant.currentGiftbag = new Giftbag();
        PurchaseConstant.currentGiftbag.setGiftbagId(mGiftbagId);
        PurchaseConstant.currentGiftbag.setGiftbagName(mGiftbagName);
        
        XinydUtils.logE("this.mDisplayCurName ------> " + this.mDisplayCurName);
        XinydUtils.logE("this.mDisplayPrice ------> " + this.mDisplayPrice);

        // Rebuilds currencyNameList and currencyList for the new pay method and updates the switch
        // button's visibility if the views exist.
        initPayCurrecy();
    }

    public void showWindow(boolean isLandscape) {
        // A negative requested orientation (SCREEN_ORIENTATION_UNSPECIFIED is -1) means the
        // activity has not fixed one. Only then is it locked to landscape or portrait, and an
        // orientation already set is never overridden.
        if(mActivity.getRequestedOrientation()<0){
            int nOrietation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(nOrietation);
        }


        // Reset to match the adapter, which createWindow moves back to position 0 when it reuses a
        // cached tree.
        selectedPayMethodIndex = 0;
        try {
            View view = createWindow();
            // MATCH_PARENT in both directions with a translucent format lets the 0x80000000 mask
            // dim the whole screen behind the centred panel.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // Any failure here, for example adding a view that is still attached, is only logged.
            // The overlay then stays hidden and mWindow still holds the built tree.
            mActivity.getWindowManager().addView(view, params);
        } catch (Exception e) {
            XinydUtils.logE("showWindow error ------> " + e);
        }
    }

    /**
     * Returns the cached tree after resetting the adapter selection to 0 and refreshing the labels
     * from the current fields. Otherwise it builds the tree from scratch, and the field views it
     * assigns are needed before initGiftbagContent or initPayCurrecy can touch them.
     */
    public View createWindow() {
        if (mWindow != null) {
            if(myAdapter != null)
                myAdapter.changeSelected(0);
            
            initGiftbagContent();
            
            return mWindow;
        }
        // 5dp padding unit. The pay-method header uses twice this as its side margins.
        int space = XinydUtils.dip2px(mActivity, 5);

        LinearLayout maskLayout = new LinearLayout(mActivity);
        maskLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskLayout.setBackgroundColor(0x80000000);
        maskLayout.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(mActivity);
        mainLayout.setLayoutParams(new LayoutParams(XinydUtils.dip2px(mActivity, 300), XinydUtils.dip2px(mActivity, 360)));
        mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        navigationBar = new RelativeLayout(mActivity);
        navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
        navigationBar.setBackgroundColor(0x00000000);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), space, XinydUtils.dip2px(mActivity, 10), space);
        
        TextView tips = new TextView(mActivity);
        RelativeLayout.LayoutParams tipsLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipsLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tips.setLayoutParams(tipsLp);
        tips.setText(PurchaseUtils.getWords("need_pay"));
        tips.setTextColor(Color.BLACK);
        tips.setTextSize(15);

        ImageButton closeBtn = new ImageButton(mActivity);
        RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 15),XinydUtils.dip2px(mActivity, 15));
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeBtn.setLayoutParams(closeBtnLp);
        closeBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_close"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow();
            }
        });

        navigationBar.addView(tips);
        navigationBar.addView(closeBtn);


        RelativeLayout giftbagContentShow = new RelativeLayout(mActivity);
        giftbagContentShow.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 80)));
        giftbagContentShow.setBackgroundColor(Color.rgb(235,235,235));

        RelativeLayout priceShow = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams priceShowLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(mActivity, 45));
        priceShowLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        priceShowLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, 0);
        priceShow.setLayoutParams(priceShowLp);
        priceShow.setId(RELATIVELAYOUT_PRICESHOW);

        currencyText = new TextView(mActivity);
        RelativeLayout.LayoutParams currencyTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currencyTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        currencyTextLp.setMargins(0, XinydUtils.dip2px(mActivity, 18), XinydUtils.dip2px(mActivity, 15), 0);
        currencyText.setLayoutParams(currencyTextLp);
        currencyText.setTextColor(Color.BLACK);
        currencyText.setTextSize(12);
        currencyText.setId(TEXTVIEW_CURRENCYTEXT_ID);

        priceText = new TextView(mActivity);
        RelativeLayout.LayoutParams priceTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        priceTextLp.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_CURRENCYTEXT_ID);
        priceTextLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, 0);
        priceText.setLayoutParams(priceTextLp);
        priceText.setTextColor(Color.BLACK);
        priceText.setTextSize(30);
        priceText.setId(TEXTVIEW_PRICETEXT_ID);

        updateCurrency = new ImageButton(mActivity);
        RelativeLayout.LayoutParams updateCurrencyLp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15));
        updateCurrencyLp.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_PRICETEXT_ID);
        updateCurrencyLp.setMargins(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 18), 0, 0);
        updateCurrency.setLayoutParams(updateCurrencyLp);
        updateCurrency.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "update_currency"));
        // Uses currencyNameList as filled by the constructor's updateUIData. Later changes to the
        // list are applied by initPayCurrecy instead.
        if(currencyNameList.size() < 2) {
            updateCurrency.setVisibility(View.GONE);
        }
        updateCurrency.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrencyLV();
            }
        });

        priceShow.addView(currencyText);
        priceShow.addView(priceText);
        priceShow.addView(updateCurrency);

        giftBagText = new TextView(mActivity);
        RelativeLayout.LayoutParams giftBagTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        giftBagTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        giftBagTextLp.addRule(RelativeLayout.BELOW, RELATIVELAYOUT_PRICESHOW);
        giftBagText.setLayoutParams(giftBagTextLp);
        giftBagText.setTextColor(Color.GRAY);
        giftBagText.setTextSize(12);

        giftbagContentShow.addView(priceShow);
        giftbagContentShow.addView(giftBagText);


        RelativeLayout choosePurchaseMethod = new RelativeLayout(mActivity);
        choosePurchaseMethod.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 30)));
        choosePurchaseMethod.setBackgroundColor(0x00000000);

        View lineView = new View(mActivity);
        RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
        lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lineViewLp);
        lineView.setBackgroundColor(Color.rgb(205, 205, 205));

        TextView chooseContent = new TextView(mActivity);
        RelativeLayout.LayoutParams chooseContentLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chooseContentLp.addRule(RelativeLayout.CENTER_VERTICAL);
        chooseContentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chooseContentLp.setMargins(space*2, 0, 0, 0);
        chooseContent.setLayoutParams(chooseContentLp);
        chooseContent.setText(PurchaseUtils.getWords("choose_pay_method"));
        chooseContent.setTextColor(Color.GRAY);
        chooseContent.setTextSize(13);


        TextView morePurchaseMethod = new TextView(mActivity);
        RelativeLayout.LayoutParams morePurchaseMethodLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        morePurchaseMethodLp.addRule(RelativeLayout.CENTER_VERTICAL);
        morePurchaseMethodLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        morePurchaseMethodLp.setMargins(0, 0, space*2, 0);
        morePurchaseMethod.setLayoutParams(morePurchaseMethodLp);
        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_more");
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // intrinsic width and height. payNotice below uses half of each instead.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        morePurchaseMethod.setCompoundDrawables(null, null, drawable, null);
        morePurchaseMethod.setText(PurchaseUtils.getWords("more"));
        morePurchaseMethod.setTextColor(Color.GRAY);
        morePurchaseMethod.setTextSize(13);

        morePurchaseMethod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This overlay is removed first. AllPayMethodsWindow gets this instance so it can
                // come back to it.
                removeWindow();
                new AllPayMethodsWindow(mActivity, VerticalPayWindow.this).showWindow(false);
            }
        });

        choosePurchaseMethod.addView(chooseContent);
        choosePurchaseMethod.addView(morePurchaseMethod);
        choosePurchaseMethod.addView(lineView);


        //默认支付方式
        defaultPayMethod = new ListView(mActivity);
        LayoutParams defaultPayMethodLP = new LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 120));
        defaultPayMethod.setLayoutParams(defaultPayMethodLP);
        // The adapter gets the display currency name as it is when the tree is built. Later
        // currency changes do not reach it through this constructor.
        myAdapter = new DefaultPayMethodAdapter(mActivity, mDisplayCurName);
        defaultPayMethod.setAdapter(myAdapter);

        defaultPayMethod.setDivider(new ColorDrawable(Color.rgb(205,205,205)));
        defaultPayMethod.setDividerHeight(1);
        defaultPayMethod.setFooterDividersEnabled(true);
        defaultPayMethod.setVerticalScrollBarEnabled(false);

        defaultPayMethod.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: the adapter highlights the row, updateUIData resolves the new
                // method's currency and price into fields, and initGiftbagContent copies those
                // fields into the labels, because updateUIData never touches views.
                myAdapter.changeSelected(position);
                updateUIData(position);
                initGiftbagContent();
            }
        });

        defaultPayMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection by keyboard or trackball updates the data and then refreshes the
                // labels.
                myAdapter.changeSelected(position);
                updateUIData(position);
                initGiftbagContent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        View lastLine = new View(mActivity);
        // Reuses the same LayoutParams object as lineView, so any change made to lineViewLp
        // applies to both lines.
        lastLine.setLayoutParams(lineViewLp);
        lastLine.setBackgroundColor(Color.rgb(205, 205, 205));


        //支付按钮
        payBtn = new Button(mActivity);
        LinearLayout.LayoutParams payBtnLP = new LayoutParams(XinydUtils.dip2px(mActivity, 280), XinydUtils.dip2px(mActivity, 40));
        payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payBtn.setLayoutParams(payBtnLP);
        payBtn.setPadding(0,0,0,0);
        payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        payBtn.setText(PurchaseUtils.getWords("recharge"));
        payBtn.setTextSize(20);
        payBtn.setTextColor(Color.WHITE);
        payBtn.setClickable(false);
        payBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field as it is at click time, so a method chosen in the list, or
                // through updateUIData called by another window, is the one paid with.
                pay(currentPayMethod);
            }
        });

        TextView payNotice = new TextView(mActivity);
        LinearLayout.LayoutParams payNoticeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        payNoticeLp.setMargins(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 10), 0, 0);
        payNotice.setLayoutParams(payNoticeLp);
        Drawable drawableNotice = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_tip");
        drawableNotice.setBounds(0, 0, drawableNotice.getIntrinsicWidth()/2, drawableNotice.getIntrinsicHeight()/2);
        payNotice.setCompoundDrawables(drawableNotice, null, null, null);
        payNotice.setText(PurchaseUtils.getWords("recharge_tip"));
        payNotice.setTextColor(Color.GRAY);
        payNotice.setTextSize(13);
        payNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow();
                // The null arguments and the localized notice text configure PayNoticeWindow. This
                // instance is passed so it can be shown again afterwards.
                new PayNoticeWindow(mActivity, VerticalPayWindow.this, null, null, PurchaseUtils.getWords("recharge_tip_content")).showWindow(false);
            }
        });

        mainLayout.addView(navigationBar);
        mainLayout.addView(giftbagContentShow);
        mainLayout.addView(choosePurchaseMethod);
        mainLayout.addView(defaultPayMethod);
        mainLayout.addView(lastLine);
        mainLayout.addView(payBtn);
        mainLayout.addView(payNotice);

        maskLayout.addView(mainLayout);
        initGiftbagContent();
        mWindow = maskLayout;

        return mWindow;
    }

    /**
     * Needs createWindow to have run, since currencyText, priceText and giftBagText are null
     * before that.
     */
    private void initGiftbagContent() {
        currencyText.setText(mDisplayCurName);
        priceText.setText(mDisplayPrice);
        giftBagText.setText(this.mGiftbagName);
    }

    /**
     * The null check runs on the calling thread, but removal and clearing mWindow are posted to
     * the UI thread. A createWindow call made before that Runnable runs still gets the old tree.
     */
    public void removeWindow() {
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                    mWindow = null;
                }
            });
        }
    }

    /**
     * Currency name and amount are read back from the label texts, trimmed, not from
     * mDisplayCurName and mDisplayPrice, so the order carries whatever the user last saw.
     * mCurrencyId comes from the field.
     */
    private void pay(PayMethod payMethod) {
        XinydUtils.logE("选中的支付方式： " + payMethod.getMethodName());
        XinydUtils.logE("选中的支付类型： " + payMethod.getTriggerMode());

        PayOrder payOrder =  new PayOrder();
        payOrder.setPayMethod(payMethod);
        payOrder.setCurrencyId(mCurrencyId);
        payOrder.setServerId(this.mServerId);
        payOrder.setGiftbagId(this.mGiftbagId);
        payOrder.setCurrencyName(currencyText.getText().toString().trim());
        payOrder.setExtraData("");
        payOrder.setPayAmount(priceText.getText().toString().trim());
        XinydUtils.logE("选中的支付金额： " + priceText.getText().toString());

        String tirggerMode = payMethod.getTriggerMode();
        // A switch on a String throws NullPointerException for a null trigger mode. An unknown
        // mode falls to default, which does nothing and leaves the overlay showing. Every known
        // mode removes this overlay before moving on.
        switch (tirggerMode) {
            case "card":
                //判断余额是否充足
                if(useVirtualAmount(payMethod, payOrder.getPayAmount())) {
                    removeWindow();
                    payOrder.setUseVirtual("1");
                    new VirtualPayWindow(mActivity, this, selectedPayMethodIndex, payMethod.getMethodName(), payOrder).showWindow(false);
                } else {
                    removeWindow();
                    new MyCardWindow(mActivity, this, selectedPayMethodIndex, payMethod.getMethodName(), payOrder).showWindow(false);
                }
                break;
            case "bank":
                removeWindow();
                BankPurchaseWindow bw = new BankPurchaseWindow(mActivity, this, selectedPayMethodIndex, payOrder);
                bw.showWindow(false);
                break;
            case "google_store":
                removeWindow();
                DoPurchase.doGooglePurchase(payOrder);
                break;
            case "virtual_bank":
                removeWindow();
                BankInfoWindow biw = new BankInfoWindow(mActivity, null, payOrder);
                biw.showWindow(false);
                break;
            case "url":
                removeWindow();
                ArrayList<FixedAmount> fixedAmountList = payMethod.getFixedAmountList();
                // With no fixed amounts the method is paid through the web purchase flow at once.
                // Otherwise UniPinWindow gets the amount list whose currency id equals
                // mCurrencyId, or an empty list if none matches.
                if(fixedAmountList.size() == 0) {
                    DoPurchase.doWebPurchase(payMethod.getMethodName(), payOrder);
                } else {
                    ArrayList<String> amountList = new ArrayList<>();
                    for(int i = 0; i < fixedAmountList.size(); i++) {
                        // mCurrencyId must be non-null here, which holds once updateUIData has
                        // matched a gear or a currency has been picked.
                        if(mCurrencyId.equals(fixedAmountList.get(i).getCurrencyId())) {
                            amountList = fixedAmountList.get(i).getAmountList();
                            break;
                        }
                    }
                    new UniPinWindow(mActivity, this, selectedPayMethodIndex, payMethod.getMethodName(), payOrder,amountList).showWindow(false);
                }
                break;
            case "url_post":
                removeWindow();
                DoPurchase.doWebPurchase(payMethod.getMethodName(), payOrder);
                break;
            default:
                break;
        }
    }

    /**
     * Collects every gear of the current method whose default amount numerically equals
     * mDefaultPrice, one per currency offered at that price. Two or more entries make the currency
     * switch button visible.
     */
    private void initPayCurrecy() {
        currencyNameList = new ArrayList<>();
        currencyList = new ArrayList<>();
        ArrayList<GearInfo> gearInfoList = currentPayMethod.getGearInfoList();
        for(int i = 0; i < gearInfoList.size(); i++) {
            GearInfo gearInfo = gearInfoList.get(i);
            String defaultAmount = gearInfo.getDefaultAmount();
            if(Double.parseDouble(defaultAmount) == Double.parseDouble(mDefaultPrice)) {
            	currencyList.add(gearInfo);
                currencyNameList.add(gearInfo.getCurrencyName());
            }
        }
        XinydUtils.logE("currentPayMethod -----> " + currentPayMethod.getMethodName());
        XinydUtils.logE("currencyNameList.size ------> " + currencyNameList.size());

        // The constructor runs this before createWindow has built updateCurrency, so the
        // visibility update waits for the button to exist.
        if(updateCurrency != null) {
            if(currencyNameList.size() < 2) {
                updateCurrency.setVisibility(View.GONE);
            } else {
                updateCurrency.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the stored balance for the method's payment unique id and reads the count for the
     * currency whose name equals mDisplayCurName. If there is no balance entry or no matching
     * currency, the count defaults to "0". Example: count "50" with amount "30" returns true. With
     * no entry, "0" against "30" returns false, but against an amount of "0" it returns true.
     */
    private boolean useVirtualAmount(PayMethod payMethod, String payAmout) {
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        String virAmount = "0";
        if(virBalance != null) {
            ArrayList<Currency> currencyList = virBalance.getCurrencyList();
            for(int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                if(this.mDisplayCurName.equals(currency.getCurrencyName())) {
                    virAmount = currency.getCurrencyCount();
                    break;
                }
            }
        }
        if(Double.parseDouble(virAmount) >= Double.parseDouble(payAmout)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens SelectWindow with the shown currency name as the current choice and currencyNameList
     * as the options. The callback then takes over the display fields.
     */
    private void showCurrencyLV() {

        PurchaseUtils.OnSelectedItemListener listener = new PurchaseUtils.OnSelectedItemListener() {
            @Override
            public void onSelected(String name) {
                // Matches the picked name against currencyList, which runs parallel to
                // currencyNameList. The first gear with that name sets the currency id, the name
                // and the pay amount, and writes them straight to the two labels without calling
                // updateUIData.
                for(int i=0;i<currencyList.size();i++){
                    GearInfo currency = currencyList.get(i);
                    if(name.equals(currency.getCurrencyName())){
                        mDisplayCurName = currency.getCurrencyName();
                        mDisplayPrice = currency.getPayAmount();
                        mCurrencyId = currency.getCurrencyId();
                        currencyText.setText(mDisplayCurName);
                        priceText.setText(mDisplayPrice);
                        break;
                    }
                }
            }
        };

        new SelectWindow(mActivity, currencyText.getText().toString().trim(), currencyNameList, listener).showWindow(false);
    }

}
