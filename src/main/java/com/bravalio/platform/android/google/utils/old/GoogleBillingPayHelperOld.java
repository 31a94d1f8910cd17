/*
 * Runs a Google Play Billing purchase or price lookup for the platform layer, using
 * BillingHelperOld for the store connection, a local GoogleOrderDBManager record for order state
 * and a platform HTTP call to finish the order. The constructor used picks the mode: a SKU alone
 * reads its currency code, a SKU map builds a price list, and an order serial resumes or starts a
 * purchase. doInBackground only opens the store connection, and chained listener callbacks then
 * move the stored order through query, launch, consume and complete, saving the record before each
 * next step. Results reach the caller through the listeners passed in or through UnityCallBack.
 */
package com.bravalio.platform.android.google.utils.old;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.utils.SkuPriceDetails;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All three AsyncTask type parameters are Void: execute() takes no input and the task yields no
 * value, because outcomes are reported from callbacks that can fire after doInBackground has
 * returned.
 */
public class GoogleBillingPayHelperOld extends AsyncTask<Void, Void, Void> {

    private Activity mActivity;
    /**
     * Product ID being queried or bought. It is null only when the SKU-map constructor is used,
     * and doInBackground relies on that to pick the price-list mode.
     */
    private String mSKU;
    /**
     * Selects the subscription product type for queries and consumption, and the subscription
     * completion API instead of the one-time order API.
     */
    private boolean isSubs = false;

    /**
     * Platform order serial for the purchase mode. It is the lookup key for the stored order, the
     * tag on every tracking event and purchase log line, and the last fallback developer payload.
     */
    private String mOrderSn;

    /**
     * Store connection set in doInBackground or queryGooglePrice. Every later step (SKU query,
     * launch, consume) goes through it, so those methods must only run after it has been assigned.
     */
    private BillingHelperOld mHelper;
    /**
     * Locally stored order whose status drives the purchase branch. Only the purchase constructor
     * sets it, so it stays null in both query modes, and a successful completion replaces it with
     * a fresh database read.
     */
    private GoogleOrder mGoogleOrder;
    /**
     * Gates toasts from showMessageTip and the toast flag of error reports, and is passed to
     * BillingHelperOld.getInstance.
     */
    private boolean isShowTips;
    private boolean isBuying = false; //是否是充值
    /**
     * When true, a successful completion also queries refill gift bags for
     * Constant.refillOrderPlayerId.
     */
    private boolean isRefillOrder = false;

    /**
     * Price in micros and ISO currency code taken from the SKU details query. They stay empty
     * strings until that query returns, so a completion sent before then carries empty price
     * fields.
     */
    private String mPriceAmountMicros = "";
    private String mPriceCurrencyCode = "";

    private XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener;
    private XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener;
    /**
     * Maps each requested SKU ID to a sale price string. queryGooglePrice skips any returned SKU
     * with no entry here and copies the value into SkuPriceDetails.
     */
    private HashMap<String, String> mSkuMap;

    /**
     * Currency-code mode: sets mSKU but leaves mGoogleOrder null, which routes doInBackground to
     * the branch that only reads this SKU's currency code.
     */
    public GoogleBillingPayHelperOld(Activity mActivity, String SKU, boolean isShowTips, XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener) {
        this.mActivity = mActivity;
        this.mSKU = SKU;
        this.isShowTips = isShowTips;
        this.onQueryGooglePriceCurrencyCodeListener = onQueryGooglePriceCurrencyCodeListener;

        XinydUtils.logD("查询币种信息, SKU: " + SKU);
    }

    /**
     * Price-list mode: leaves both mSKU and mGoogleOrder null so doInBackground calls
     * queryGooglePrice, and turns tips off.
     */
    public GoogleBillingPayHelperOld(Activity activity, HashMap<String, String> skuMap, boolean isSubs, XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener) {
        this.mActivity = activity;
        this.isShowTips = false;
        this.isSubs = isSubs;
        this.onQueryGooglePriceListener = onQueryGooglePriceListener;
        this.mSkuMap = skuMap;
    }

    /**
     * Purchase mode: loads the stored order for orderSn or creates and inserts one, so
     * mGoogleOrder is non-null afterwards and doInBackground takes the order-status branch.
     */
    public GoogleBillingPayHelperOld(Activity mActivity, String SKU, String orderSn, boolean isSubs, boolean isBuying, boolean isRefillOrder) {
        this.isShowTips = true;
        this.mActivity = mActivity;
        this.mSKU = SKU;
        this.mOrderSn = orderSn;
        this.isSubs = isSubs;
        this.isBuying = isBuying;
        this.isRefillOrder = isRefillOrder;
        // Whatever the first assignment set, the result here is that isShowTips equals isBuying.
        if (isBuying) {//只有是支付的时候才显示错误信息
            isShowTips = true;
        } else {
            isShowTips = false;
        }

        this.mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
        // The item type goes into the order's extra JSON. Later steps add a signature key to that
        // same object, and they only do so when extra is non-empty.
        String extra = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", isSubs ? "subs" : "inapp");
            extra = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new record starts at status 0 with empty price and trade fields, using the user and
        // player read from Constant. It is saved at once so a later run with the same orderSn
        // finds it.
        if (mGoogleOrder == null) {
            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, SKU, "", "", 0, "", "", extra);
            GoogleOrderDBManager.insertGoogleOrder(mActivity, mGoogleOrder);
        }

        logPurchase("google billing pay start, isBuying: " + isBuying);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mGoogleOrder == null && mSKU == null) {
            queryGooglePrice();
        } else {
            if (mGoogleOrder == null) {
                XinydUtils.logD("开始查询币种信息");
                mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);
                mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {
                    @Override
                    public void onStartConnectionFinished() {
                        if (mHelper == null) {
                            if (onQueryGooglePriceCurrencyCodeListener != null) {
                                onQueryGooglePriceCurrencyCodeListener.onFailed();
                            }
                            XinydUtils.logD("查询币种失败");
                            return;
                        }
                        mHelper.queryGoogleSKU(false, mSKU, new BillingHelperOld.onQueryGoogleSKUListener() {
                            @Override
                            public void onQueryGoogleSKUFinished(GoogleSKUOld bean) {
                                SkuDetails skuDetails = bean.getSkuDetails();
                                if (skuDetails != null) {
                                    XinydUtils.logD("skuDetails --> " + skuDetails.toString());
                                    // The code is stored globally as well as handed to the
                                    // listener, so anything reading Constant.priceCurrencyCode
                                    // sees the last queried value.
                                    Constant.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    XinydUtils.logD("查询币种： " + Constant.priceCurrencyCode);

                                    if (onQueryGooglePriceCurrencyCodeListener != null) {
                                        onQueryGooglePriceCurrencyCodeListener.onSuccessed(Constant.priceCurrencyCode);
                                    }
                                } else {
                                    XinydUtils.logE("SKU details is null");
                                }
                            }

                            @Override
                            public void onQueryGoogleSKUFailed() {
                                if (onQueryGooglePriceCurrencyCodeListener != null) {
                                    onQueryGooglePriceCurrencyCodeListener.onFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onStartConnectionFailed() {
                        if (onQueryGooglePriceCurrencyCodeListener != null) {
                            onQueryGooglePriceCurrencyCodeListener.onFailed();
                        }
                    }
                });
            } else {
                // Status 2 is written only after a consume succeeds, so the order goes straight to
                // completion from the stored purchase data, trade sequence and signature. The
                // price fields are still empty strings here because no SKU query has run in this
                // task.
                if (mGoogleOrder.getOrderStatus() == 2) {
                    String signature = "";
                    try {
                        String extra = mGoogleOrder.getExtra();
                        if (!TextUtils.isEmpty(extra)) {
                            JSONObject jsonObject = new JSONObject(extra);
                            signature = jsonObject.optString("signature", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    completeGoogleOrder(mSKU, mGoogleOrder.getOrderSn(), mGoogleOrder.getPlayerID(),
                            mGoogleOrder.getPurchaseData(), mGoogleOrder.getTradeseq(), signature,
                            0, mPriceAmountMicros, mPriceCurrencyCode);
                } else {
                    // Any other status goes back to the store: connect, query this SKU together
                    // with any purchase the store still holds, then act on the stored status. The
                    // order serial is handed to the helper before connecting.
                    mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);
                    if (mGoogleOrder.getOrderSn() != null) {
                        mHelper.setOrderSn(mGoogleOrder.getOrderSn());
                    }
                    mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {
                        @Override
                        public void onStartConnectionFinished() {
                            BigDataTrack.logOrderTracking("CONNECT_GOOGLE_SUCCESS", isSubs, mOrderSn);
                            logPurchase("startServiceConnection, start query google SKU");
                            mHelper.queryGoogleSKU(isSubs, mSKU, new BillingHelperOld.onQueryGoogleSKUListener() {
                                @Override
                                public void onQueryGoogleSKUFinished(GoogleSKUOld bean) {
                                    SkuDetails skuDetails = bean.getSkuDetails();
                                    mPriceAmountMicros = String.valueOf(skuDetails.getPriceAmountMicros());
                                    mPriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    Constant.priceCurrencyCode = mPriceCurrencyCode;
                                    XinydUtils.logD("price -----> " + skuDetails.getPrice());
                                    XinydUtils.logD("skuDetails -----> " + skuDetails.toString());
                                    // Price and currency are saved before branching, so every
                                    // completion that follows in this task sends the store's
                                    // current price for this SKU.
                                    mGoogleOrder.setPriceAmountMicros(mPriceAmountMicros);
                                    mGoogleOrder.setPriceCurrencyCode(mPriceCurrencyCode);
                                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                    // Status 0, logged as CREATED. If the store still holds a
                                    // purchase for this SKU, it is recorded and consumed instead
                                    // of buying again. If none is found, a purchase is launched
                                    // only when isBuying. Statuses other than 0 and 1 only get the
                                    // price saved.
                                    if (mGoogleOrder.getOrderStatus() == 0) {
                                        Purchase purchase = bean.getParchase();
                                        if (purchase != null) {
                                            ArrayList<String> skus = purchase.getSkus();
                                            String orderId = purchase.getOrderId();
                                            String originalJson = purchase.getOriginalJson();
                                            String signature = purchase.getSignature();
                                            XinydUtils.logD("getDeveloperPayload: " + purchase.getDeveloperPayload());
                                            XinydUtils.logD("getOrderId: " + purchase.getOrderId());
                                            XinydUtils.logD("getOriginalJson: " + purchase.getOriginalJson());
                                            XinydUtils.logD("getSignature: " + purchase.getSignature());
                                            XinydUtils.logD("getPackageName: " + purchase.getPackageName());
                                            XinydUtils.logD("getPurchaseState: " + purchase.getPurchaseState());
                                            XinydUtils.logD("getPurchaseToken: " + purchase.getPurchaseToken());

                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && skus.contains(mSKU)) {//如果已经付款额并且购买的sku是当前的sku
                                                logPurchase("current order status is CTEATED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + orderId + "}, start consuming");
                                                // Status 1, the trade sequence and the purchase JSON
                                                // are saved before consuming, so a failed consume
                                                // leaves a record that the status-1 branch can
                                                // resume from.
                                                mGoogleOrder.setOrderStatus(1);
                                                mGoogleOrder.setTradeseq(orderId);
                                                mGoogleOrder.setPurchaseData(originalJson);

                                                // The signature is merged into the existing extra
                                                // JSON. If extra is empty or not valid JSON, no
                                                // signature is stored, and a later completion from
                                                // storage sends an empty one.
                                                try {
                                                    String extra = mGoogleOrder.getExtra();
                                                    if (!TextUtils.isEmpty(extra)) {
                                                        JSONObject jsonObject = new JSONObject(extra);
                                                        jsonObject.put("signature", signature);
                                                        mGoogleOrder.setExtra(jsonObject.toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                                doConsumePurchaseAsync(purchase, 0);
                                            } else {
                                                // Pending and unspecified states raise a toast when
                                                // tips are on. In every non-matching case the caller
                                                // gets LAUNCH_PURCHASE_FAIL and the order stays at
                                                // status 0.
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                    showMessageTip("purchaseStatus is PENDING!");
                                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                    showMessageTip("purchaseStatus is UNSPECIFIED!");
                                                }
                                                logPurchase("current order status is CREATED, but purchaseStatus is " + purchase.getPurchaseState() + ", tradeSeq: " + orderId);
                                                UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
                                            }
                                        } else {//如果purchase为null代表没有付款，直接去付款
                                            logPurchase("query google SKU success, and purchase is null, start purchasing");
                                            // Without isBuying no purchase sheet is opened: the
                                            // order is saved as status 5 and no UnityCallBack call
                                            // is made.
                                            if (isBuying) {
                                                doLaunchPurchaseFlow(skuDetails);
                                            } else {
                                                mGoogleOrder.setOrderStatus(5);
                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                            }
                                        }
                                    } else if (mGoogleOrder.getOrderStatus() == 1) {
                                        Purchase purchase = bean.getParchase();

                                        if (purchase == null) {//如果为null，并且订单状态是已付款
                                            // With no store purchase to consume, completion is
                                            // sent from the trade sequence, purchase data and
                                            // signature saved when the order moved to status 1.
                                            String orderSn = mGoogleOrder.getOrderSn();
                                            String purchaseData = mGoogleOrder.getPurchaseData();
                                            String tradeseq = mGoogleOrder.getTradeseq();
                                            String signature = "";
                                            try {
                                                String extra = mGoogleOrder.getExtra();
                                                if (!TextUtils.isEmpty(extra)) {
                                                    JSONObject jsonObject = new JSONObject(extra);
                                                    signature = jsonObject.optString("signature", "");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            logPurchase("current order status is PURCHASED, but no purchase, and tradeSeq: {" + tradeseq + "}, start completing order");
                                            completeGoogleOrder(mSKU, orderSn, mGoogleOrder.getPlayerID(), purchaseData, tradeseq, signature, 0, mPriceAmountMicros, mPriceCurrencyCode);
                                        } else {
                                            ArrayList<String> skus = purchase.getSkus();
                                            String orderId = purchase.getOrderId();
                                            String originalJson = purchase.getOriginalJson();
                                            String signature = purchase.getSignature();
                                            // A purchased item matching mSKU is saved again and
                                            // consumed. Any other purchase state or SKU leaves
                                            // this branch without any callback to the caller.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && skus.contains(mSKU)) {//如果已经付款额并且购买的sku是当前的sku
                                                logPurchase("current order status is PURCHASED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + orderId + "}, start consuming");
                                                mGoogleOrder.setOrderStatus(1);
                                                mGoogleOrder.setTradeseq(orderId);
                                                mGoogleOrder.setPurchaseData(originalJson);
                                                try {
                                                    String extra = mGoogleOrder.getExtra();
                                                    if (!TextUtils.isEmpty(extra)) {
                                                        JSONObject jsonObject = new JSONObject(extra);
                                                        jsonObject.put("signature", signature);
                                                        mGoogleOrder.setExtra(jsonObject.toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                                doConsumePurchaseAsync(purchase, 0);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onQueryGoogleSKUFailed() {
                                    BigDataTrack.logOrderTracking("QUERY_SKU_FAIL", isSubs, mOrderSn);
                                    // A failed SKU query moves an order still at 0 to status 6 in
                                    // memory only, since no database update follows. The caller
                                    // then gets payFailed with this stage's id.
                                    if (mGoogleOrder. getOrderStatus() == 0) {
                                        mGoogleOrder.setOrderStatus(6);
                                    }
                                    UnityCallBack.payFailed(isBuying, "QUERY_SKU_FAIL", OrderTrackingStage.getStageId("QUERY_SKU_FAIL", isSubs));
                                }
                            });
                        }

                        @Override
                        public void onStartConnectionFailed() {
                            // Same handling as a failed SKU query: status 6 in memory for an order
                            // at 0, then CONNECT_GOOGLE_FAIL to the caller.
                            if (mGoogleOrder. getOrderStatus() == 0) {
                                mGoogleOrder.setOrderStatus(6);
                            }
                            BigDataTrack.logOrderTracking("CONNECT_GOOGLE_FAIL", isSubs, mOrderSn);
                            UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL", OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubs));
                        }
                    });
                }
            }
        }
        // Returned at once; results arrive later through the listeners above.
        return null;
    }

    /**
     * Opens the store purchase sheet for the queried SkuDetails with mOrderSn passed along, then
     * handles each returned purchase. A purchase for mSKU drives this order, while a purchased
     * item for another SKU is consumed with isContinue 1 and leaves mGoogleOrder untouched.
     */
    private void doLaunchPurchaseFlow(SkuDetails skuDetails) {
        BigDataTrack.logOrderTracking("LAUNCH_PURCHASE", isSubs, mOrderSn);
        mHelper.launchPurchaseFlow(skuDetails, mOrderSn, new BillingHelperOld.onPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(List<Purchase> purchases) {
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_SUCCESS", isSubs, mOrderSn);
                XinydUtils.logD("onPurchaseFinished purchases size: " + purchases.size() + "GoogleBillingPayHelper.this:" + GoogleBillingPayHelperOld.this);
                // One result can lead to several consumes. payFailed fires only for an entry
                // matching mSKU that is not in the purchased state.
                for (Purchase purchase : purchases) {
                    ArrayList<String> skus = purchase.getSkus();
                    String orderId = purchase.getOrderId();
                    String originalJson = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    for (String sku: skus) {
                        XinydUtils.logD("sku --> " + sku);
                    }
                    XinydUtils.logD("tradeSeq --> " + orderId);
                    XinydUtils.logD("purchaseData --> " + originalJson);
                    XinydUtils.logD("purchaseSignature --> "  + signature);

                    if (skus.contains(mSKU)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // As in the resume path, the order reaches status 1 with its trade
                            // data stored before consumption starts.
                            mGoogleOrder.setOrderStatus(1);
                            mGoogleOrder.setTradeseq(orderId);
                            mGoogleOrder.setPurchaseData(originalJson);
                            try {
                                String extra = mGoogleOrder.getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    JSONObject jsonObject = new JSONObject(extra);
                                    jsonObject.put("signature", signature);
                                    mGoogleOrder.setExtra(jsonObject.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                            logPurchase("launch purchase flow success, trade seq: {" + orderId + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 0);
                        } else {
                            logPurchase("launch purchase flow failed, trade seq: {" + orderId + "}, purchase status is " + purchase.getPurchaseState());
                            UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
                        }
                    } else {
                        // Purchases for other SKUs are consumed with isContinue 1. That flag stops
                        // onConsumeFinished from setting this order's status and is sent to the
                        // server as is_continue.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            logPurchase("launch continuity purchase flow success, trade seq: {" + orderId + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 1);
                        } else {
                            logPurchase("launch continuity purchase flow failed, trade seq: {" + orderId + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
                // Cancellation saves status 5 and reports payCancel rather than payFailed.
                logPurchase("launch purchase flow failed, user cancel purchase");
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_CANCEL", isSubs, mOrderSn);
                mGoogleOrder.setOrderStatus(5);
                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                UnityCallBack.payCancel(isBuying);
            }
        });
    }

    /**
     * Consumes the purchase through the helper and, on success, completes an order on the server.
     * The payload is the first non-empty value among the purchase's own payload, the stored order
     * serial and mOrderSn, and stays an empty string when all three are empty.
     */
    private void doConsumePurchaseAsync(Purchase purchase, final int isContinue) {
        String developerPayload = "";

        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            developerPayload = purchase.getDeveloperPayload();
        } else if (!TextUtils.isEmpty(mGoogleOrder.getOrderSn())) {
            developerPayload = mGoogleOrder.getOrderSn();
        } else if (!TextUtils.isEmpty(mOrderSn)) {
            developerPayload = mOrderSn;
        }

        BigDataTrack.logOrderTracking("CONSUME_PURCHASE", isSubs, mOrderSn);
        mHelper.consumePurchaseAsync(isSubs, purchase, developerPayload, new BillingHelperOld.onConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase) {
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_SUCCESS", isSubs, mOrderSn);
                logPurchase("consume purchase success, start completing order");
                // Only the main order (isContinue 0) moves to status 2, so a later run for it
                // skips the store and goes straight to completion.
                if (isContinue == 0) {
                    mGoogleOrder.setOrderStatus(2);
                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                }
                // Completion defaults to this task's order serial, SKU and price, but can be
                // switched below to the order named by the purchase.
                String orderSn = mOrderSn;
                String priceAmountMicros = mPriceAmountMicros;
                String priceCurrencyCode = mPriceCurrencyCode;
                String SKU = mSKU;
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                    // When the profile id from AccountIdentifiers names a different order serial,
                    // completion is sent for that order with its stored SKU and price. For
                    // example, a purchase tagged with order B but consumed while handling order A
                    // completes B at B's price. The player id still comes from mGoogleOrder.
                    if (obfuscatedProfileId != null && !obfuscatedProfileId.equals(mOrderSn)) {
                        SDKLog.writeTOFileLog("obfuscatedProfileId :" + obfuscatedProfileId + "don't equals" + " current orderSn", "SDK_PURCHASE_LOG");
                        orderSn = obfuscatedProfileId;
                        GoogleOrder googleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, obfuscatedProfileId);
                        priceAmountMicros = googleOrder.getPriceAmountMicros();
                        priceCurrencyCode = googleOrder.getPriceCurrencyCode();
                        XinydUtils.logE("priceAmountMicros: " + priceAmountMicros + ", mPriceAmountMicros: " + mPriceAmountMicros);
                        SKU = googleOrder.getSku();
                    }
                }
                // Trade sequence, JSON and signature come from the consumed purchase itself, not
                // from the stored record.
                String tradeseq = purchase.getOrderId();
                String purchaseData = purchase.getOriginalJson();
                String purchaseSignature = purchase.getSignature();
                completeGoogleOrder(SKU, orderSn, mGoogleOrder.getPlayerID(), purchaseData, tradeseq, purchaseSignature, isContinue, priceAmountMicros, priceCurrencyCode);
            }

            @Override
            public void onConsumeFailed() {
                // For the main order the stored status stays 1, so a later run in purchase mode
                // re-enters the status-1 branch.
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_FAIL", isSubs, mOrderSn);
                UnityCallBack.payFailed(isBuying, "CONSUME_PURCHASE_FAIL", OrderTrackingStage.getStageId("CONSUME_PURCHASE_FAIL", isSubs));
            }
        });
    }

    /**
     * Tags each message with mOrderSn and writes it both to logcat at error level and to the SDK
     * purchase log file.
     */
    private void logPurchase(String message) {
        XinydUtils.logE(message + ", {orderSn : " + mOrderSn + "}");
        SDKLog.writeTOFile(message + ", {orderSn : " + mOrderSn + "}", "SDK_PURCHASE_LOG");
    }

    /**
     * Sends the purchase to the platform server on a new thread. If the order serial, purchase
     * data or trade sequence is empty, it fails at once with COMPLETE_ORDER_FAIL and sends no
     * request.
     */
    private void completeGoogleOrder(final String sku,
                                     final String orderSn,
                                     final String playerId,
                                     final String purchaseData,
                                     final String tradeseq, final String purchaseSignature,
                                     final int isContinue, final String priceAmountMicros,
                                     final String priceCurrencyCode) {
        logPurchase("google billing consume purchase success, complete order start");

        XinydUtils.logE( "orderSn: " + orderSn);
        XinydUtils.logE( "purchaseData: " + purchaseData);
        XinydUtils.logE( "tradeseq: " + tradeseq);

        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(tradeseq)) {
            UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                BigDataTrack.logOrderTracking("COMPLETE_ORDER", isSubs, mOrderSn);
                try {
                    // Subscriptions and one-time items go to different platform APIs, with the
                    // same parameter set for both.
                    String api = "complete_google_order_new";
                    if (isSubs) {
                        api = "complete_google_subscription";
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("os_type", "android");
                    params.put("purchase", purchaseData);
                    params.put("order_sn", orderSn);
                    params.put("tradeseq", tradeseq);
                    params.put("signature", purchaseSignature);
                    params.put("is_continue", String.valueOf(isContinue));
                    params.put("price_amount_micros", priceAmountMicros);
                    params.put("price_currency_code", priceCurrencyCode);
                    params.put("player_id", playerId);

                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, api);
                    XinydUtils.logE(api + ": " + result);

                    // A response without error_code reads as -1 and counts as a failure. A body
                    // that is not JSON throws and lands in the catch block, which reports the same
                    // failure.
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String errorMsg = jsonObject.optString("error_msg", "");

                    // On success this method makes no UnityCallBack call; it updates the stored
                    // order, logs the platform event and possibly runs the refill query.
                    if (errorCode == 0) {
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", isSubs, mOrderSn);
                        logPurchase("complete order success, and change order status");
                        // The record is re-read by the serial actually completed, which can differ
                        // from mOrderSn, and it replaces mGoogleOrder. When no record exists, a
                        // status-3 record is built from the request values.
                        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                        if (mGoogleOrder == null) {
                            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, priceAmountMicros, priceCurrencyCode,3, purchaseData, tradeseq, isSubs ? "subs" : "inapp");
                        } else {
                            mGoogleOrder.setOrderStatus(3);
                            mGoogleOrder.setPurchaseData(purchaseData);
                            mGoogleOrder.setTradeseq(tradeseq);
                        }
                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                        Analytic.logPlatformEvent();
                        // The gift bag query needs a refill order, a known refill player id and a
                        // registered monitor. Its result goes to that monitor, not to
                        // UnityCallBack.
                        if (isRefillOrder && !TextUtils.isEmpty(Constant.refillOrderPlayerId) && Constant.mOnMonitorRefillOrderListener != null) {
                            XinydUtils.queryRefillGiftbags(Constant.refillOrderPlayerId, new XinydInterface.onQueryRefillGiftbagsListener() {
                                @Override
                                public void onSuccess(String data) {
                                    Constant.mOnMonitorRefillOrderListener.onSuccess(data);
                                }

                                @Override
                                public void onFailed(String errorMessage) {
                                    Constant.mOnMonitorRefillOrderListener.onFailed(errorMessage);
                                }
                            });
                        }
                    } else {
                        // Server errors and exceptions both report the message through SdkReport,
                        // with a toast only when isShowTips, and then send COMPLETE_ORDER_FAIL to
                        // the caller.
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, errorMsg);
                        SdkReport.reportSdkError(
                                new ReportConfig.Builder(errorMsg, XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                        .showToast(isShowTips)
                                        .showErrorInfo(true)
                                        .build());
                        UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                    }

                } catch (Exception e) {
                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, e.getLocalizedMessage());
                    SdkReport.reportSdkError(
                            new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                    .showToast(isShowTips)
                                    .showErrorInfo(true)
                                    .build());
                    e.printStackTrace();
                    UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                }
            }
        }).start();
    }

    /**
     * Reports a purchase to AppsFlyer, Firebase and Facebook when each SDK's class is present,
     * then deletes the order from both local order stores. The amount string is parsed as a
     * decimal value, and an empty one returns before anything is sent or deleted.
     */
    private void sendPurchaseEvent(String orderSn, String priceAmountMicros) {
        if (TextUtils.isEmpty(priceAmountMicros)) {
            return;
        }

        try {
            // Class.forName throws when the SDK is absent, which skips only that block, because
            // each SDK has its own try.
            Class.forName("com.appsflyer.AppsFlyerLib");
            XinydAFTracking.purchaseTracking(priceAmountMicros, orderSn);
            HashMap<String, Object> afParams = new HashMap<>();
            // The thresholds add up: 12.50 logs both events, 5.00 only the small one and 3.00
            // neither. The same map is reused, so the second event carries af_param_2 set to plus.
            if (Double.parseDouble(priceAmountMicros) >= 4.99) {
                afParams.put("af_param_2", "small");
                XinydAFTracking.tracking("af_purchase_small", afParams);
            }
            if (Double.parseDouble(priceAmountMicros) >= 9.99) {
                afParams.put("af_param_2", "plus");
                XinydAFTracking.tracking("af_purchase_plus", afParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Bundle params = new Bundle();
            // The currency is the literal USD and the value is the parsed amount. The size events
            // use the same thresholds as the AppsFlyer block.
            params.putString("currency", "USD");
            params.putDouble("value", Double.valueOf(priceAmountMicros));
            params.putString("order_sn", orderSn);
            Analytic.logEvent("purchase", params);
            Analytic.logEvent("purchase_90days", params);
            if (Double.parseDouble(priceAmountMicros) >= 4.99) {
                Analytic.logEvent("purchase_small", new Bundle());
            }
            if (Double.parseDouble(priceAmountMicros) >= 9.99) {
                Analytic.logEvent("purchase_plus", new Bundle());
            }
        } catch (Exception e) {
        }

        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
            // Opting out of fb_purchase returns from the whole method, so the two deletes at the
            // end are skipped as well.
            if (Constant.fbEventsNoTrackList.contains("fb_purchase")) {
                return;
            }

            // The amount is zero unless Constant.isNeedFbPurchaseAmountTracking is set. The logger
            // is created on the UI thread, and the event is sent from a separate thread.
            final BigDecimal purchaseAmount = BigDecimal.valueOf(Constant.isNeedFbPurchaseAmountTracking ? Double.valueOf(priceAmountMicros) : 0);
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppEventsLogger logger = AppEventsLogger.newLogger(Constant.activity);
                    Thread t = new Thread() {
                        public void run() {
                            logger.logPurchase(purchaseAmount, Currency.getInstance(Locale.US));
                        }
                    };
                    t.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both local records for the serial are removed once reporting is done.
        ThirdPartyOrderDBManager.deleteOrder(orderSn);
        GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, orderSn);
    }

    /**
     * Connects to the store, queries details for every SKU in mSkuMap, and builds a
     * SkuPriceDetails list with a numeric display price and one shared currency symbol for
     * onQueryGooglePriceListener. Connection and query failures call onFailed.
     */
    private void queryGooglePrice() {
        XinydUtils.logD("start queryGooglePrice");
        mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);
        mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                if (mHelper == null) {
                    if (onQueryGooglePriceListener != null) {
                        onQueryGooglePriceListener.onFailed();
                    }
                    XinydUtils.logD("queryGooglePrice: startServiceConnection onStartConnectionFinished");
                    return;
                }
                mHelper.queryGoogleSKU(isSubs, mSkuMap, new BillingHelperOld.onQueryGoogleSKUListListener() {
                    @Override
                    public void onQueryGoogleSKUListFinished(ArrayList<SkuDetails> googleSKUList) {
                        XinydUtils.logD("googleSKUList: " + googleSKUList);
                        ArrayList<SkuPriceDetails> skuPriceList = new ArrayList<>();
                        StringBuilder googlePriceLog = new StringBuilder();
                        String currencySymbol = null;
                        try {
                            // Matches a run of digits that may contain commas, dots and
                            // whitespace, starting and ending on a digit, so in "$1,234.56" it
                            // finds "1,234.56".
                            String patternString = "[0-9][0-9,.\\s]*[0-9]";
                            XinydUtils.logD("patternString: " + patternString);
                            Pattern pattern = Pattern.compile(patternString);

                            for (int i = 0; i < googleSKUList.size(); i++) {
                                SkuDetails sd = googleSKUList.get(i);
                                // Overwritten for each returned SKU, so the global currency code
                                // ends up as the last SKU's.
                                Constant.priceCurrencyCode = sd.getPriceCurrencyCode();
                                String SKU = sd.getSku();
                                String salePrice = mSkuMap.get(sd.getSku());
                                if (salePrice != null) {
                                    String priceCurrencyCode = sd.getPriceCurrencyCode();
                                    long priceAmountMicros = sd.getPriceAmountMicros();
                                    String originalPrice = sd.getPrice();
                                    Matcher priceMatcher = pattern.matcher(originalPrice);
                                    BigDecimal originalPriceValue = null;
                                    if (priceMatcher.find()) {
                                        String priceString = priceMatcher.group();
                                        int originalPriceIntValue = 0;
                                        try {
                                            // All separators are removed first and the scale is
                                            // decided afterwards. "1,234.56" becomes 123456, and
                                            // because the third character from the end is '.', it
                                            // is divided by 100 to give 1234.56. "1,200" has '2'
                                            // in that spot and stays 1200.
                                            originalPriceIntValue = Integer.parseInt(priceString.replaceAll("[,.\\s]", ""));
                                            // Strings of three characters or fewer are taken as
                                            // whole numbers.
                                            if (priceString.length() > 3) {
                                                // 倒数第三位是分隔符时，按两位小数处理
                                                char separateChar = priceString.charAt(priceString.length() - 3);
                                                if (separateChar == ',' || separateChar == '.') {
                                                    originalPriceValue = BigDecimal.valueOf(originalPriceIntValue)
                                                            .divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
                                                }
                                            }
                                            if (originalPriceValue == null) {
                                                originalPriceValue = BigDecimal.valueOf(originalPriceIntValue);
                                            }
                                        } catch (Exception e) {
                                            // A digit run above 2147483647 once separators are
                                            // removed fails parseInt here and later falls back to
                                            // the micros value.
                                            e.printStackTrace();
                                            originalPriceValue = null;
                                        }
                                        // A second numeric run in the same display price sets the
                                        // value to priceAmountMicros divided by 100 and the symbol
                                        // to the ISO code. The comparison below then checks that
                                        // value against the micros value.
                                        if (priceMatcher.find()) {
                                            originalPriceValue = BigDecimal.valueOf(priceAmountMicros)
                                                    .divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
                                            currencySymbol = priceCurrencyCode;
                                        }
                                        // Otherwise the symbol is whatever remains of the display
                                        // price once the number is cut out, trimmed, for example
                                        // "$" from "$1,234.56". It is taken only while no earlier
                                        // step has set it.
                                        if (TextUtils.isEmpty(currencySymbol)) {
                                            currencySymbol = priceMatcher.replaceAll("").trim();
                                        }
                                    } else {
                                        // With no digits in the display price, the ISO code serves
                                        // as the symbol.
                                        currencySymbol = priceCurrencyCode;
                                    }

                                    // The micros value scaled to units, for example 1234560000
                                    // micros gives 1234.56. It replaces the parsed value when
                                    // parsing failed or when the two differ by more than 1 unit.
                                    BigDecimal priceVaule2 = BigDecimal.valueOf(priceAmountMicros).divide(BigDecimal.valueOf(1000000), 2, BigDecimal.ROUND_HALF_UP);
                                    if (originalPriceValue == null) {
                                        originalPriceValue = priceVaule2;
                                        currencySymbol = priceCurrencyCode;
                                    } else if (originalPriceValue.subtract(priceVaule2).abs().doubleValue() > 1) {
                                        // 原始价格和 priceAmountMicros 单位转换出来的价格相差很大，以 priceAmountMicros 单位转换出来的价格为准
                                        originalPriceValue = priceVaule2;
                                    }

                                    // Keeps the store's display string and the normalised value
                                    // together with the caller's sale price and the raw micros.
                                    SkuPriceDetails s = new SkuPriceDetails(originalPrice, salePrice, SKU, priceCurrencyCode, String.valueOf(originalPriceValue), priceAmountMicros);
                                    skuPriceList.add(s);

                                    googlePriceLog.append(s.toJsonObject().toString()).append("\n");
                                }
                            }
                            // currencySymbol is whatever value the loop left. It is null when no
                            // returned SKU had an entry in mSkuMap.
                            googlePriceLog.append("currencySymbol: ").append(currencySymbol);

                            // Any exception while building the list, including one thrown by the
                            // listener here, ends in onFailed with the message written to the
                            // purchase log.
                            onQueryGooglePriceListener.onSuccessed(skuPriceList, currencySymbol);
                            SDKLog.writeTOFile(googlePriceLog.toString(), "SDK_PURCHASE_LOG");
                        } catch (Exception e) {
                            SDKLog.writeTOFile("Query Google SKU Failed " + e.getMessage(), "SDK_PURCHASE_LOG");
                            onQueryGooglePriceListener.onFailed();
                        }
                    }

                    @Override
                    public void onQueryGoogleSKUFailed() {
                        SDKLog.writeTOFile("Query Google SKU Failed: queryGoogleSKU failed", "SDK_PURCHASE_LOG");
                        if (onQueryGooglePriceListener != null) {
                            onQueryGooglePriceListener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                SDKLog.writeTOFile("Query Google SKU Failed: onStartConnectionFailed", "SDK_PURCHASE_LOG");
                if (onQueryGooglePriceListener != null) {
                    onQueryGooglePriceListener.onFailed();
                }
            }
        });
    }

    /**
     * Toasts through Constant.activity rather than mActivity, and only when isShowTips is set.
     */
    private void showMessageTip(String message) {
        if (!isShowTips) {
            return;
        }
        XinydToastUtil.showMessage(Constant.activity, message);
    }
}
