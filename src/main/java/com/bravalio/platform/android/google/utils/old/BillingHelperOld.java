/*
 * Wraps the Google Play Billing Library client in a process-wide singleton that connects to the
 * billing service, looks up product details, starts purchases and then consumes or acknowledges
 * them. Callers are expected to run startServiceConnection first. Until its setup callback reports
 * OK, the shared isServiceConnected flag stays false, and each query, purchase or consume call
 * fails at once through its listener. Results come back only through the nested listener
 * interfaces, because every billing call here is asynchronous. Purchase outcomes reach the
 * listener stored by launchPurchaseFlow through the client's purchases-updated callback. Failures
 * are toasted when tips are enabled, and they are reported as pay-fail events once an order number
 * has been set.
 */
package com.bravalio.platform.android.google.utils.old;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingHelperOld {
    /**
     * Shared instance, created lazily by the first getInstance call and reused by every later
     * call.
     */
    private static BillingHelperOld billingHelper;
    /**
     * Activity from the first getInstance call, used as the host for the billing flow UI. Tips go
     * to Constant.activity instead.
     */
    private Activity mActivity;
    /**
     * Built once in the constructor with the purchases-updated listener and pending purchases
     * enabled. It must be connected through startServiceConnection before any query or purchase.
     */
    private BillingClient mBillingClient;
    /**
     * Set to true only by a setup result of OK and cleared on disconnect; checkServiceState reads
     * it before every billing call.
     */
    private boolean isServiceConnected = false;        //判断是否连接成功
    /**
     * Listener for the purchase in progress, replaced by each launchPurchaseFlow call that passes
     * its checks. Updates that arrive before any launch are not forwarded, because this is still
     * null.
     */
    private onPurchaseFinishedListener mOnPurchaseFinishedListener;
    /**
     * Order number used only for pay-fail logging. It stays null until setOrderSn is called, and
     * while it is null logSDKMessag reports nothing.
     */
    private String orderSn = null;

    /**
     * Controls showMessageTip and the showToast flag of reported errors; getInstance refreshes it
     * on every call.
     */
    private boolean isShowTips;

    //构造方法，设置购买监听
    private BillingHelperOld(Activity activity,boolean isShowTips) {
        this.isShowTips = isShowTips;
        mActivity = activity;
        // Maps each purchases-updated result to one listener call. OK with a non-null list gives
        // onPurchaseFinished. ITEM_ALREADY_OWNED or USER_CANCELED also give onPurchaseFinished
        // when the list has entries, and onCancelled when it is null or empty. Any other code,
        // including OK with a null list, logs, shows a tip and gives onCancelled.
        PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Example: a result of OK with two purchases forwards both of them in a single
                // onPurchaseFinished call.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The list is checked for null and for size separately, so an owned-item
                    // result with nothing attached ends as a cancel rather than an empty finish.
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, purchase list is not null", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list size is 0", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, purchase list is not null", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list size is 0", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else {
                    logSDKMessag("onPurchasesUpdated failed", billingResult);
                    showMessageTip(Constant.activity,"Google billing purchase updated failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onCancelled();
                    }
                }
            }
        };

        // Pending purchases are enabled, so purchases can arrive in a state other than PURCHASED;
        // consumePurchaseAsync acts only on the PURCHASED state.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
    }

    //单例模式
    public static BillingHelperOld getInstance(Activity activity,boolean isShowTips) {
        // The activity and client from the first call are kept. Later calls, even with a different
        // activity, only update isShowTips.
        if (billingHelper == null) {
            billingHelper = new BillingHelperOld(activity,isShowTips);
        }
        billingHelper.setShowTips(isShowTips);
        return billingHelper;
    }

    /**
     * getInstance also calls this each time, so the most recent caller's choice applies to all
     * later tips and error toasts.
     */
    public void setShowTips(boolean showTips) {
        this.isShowTips = showTips;
    }

    //连接google play服务
    public void startServiceConnection(final onStartServiceConnectionListener listener) {
        // startConnection returns at once and the outcome arrives in one of the callbacks below,
        // so callers must wait for onStartConnectionFinished before querying or buying.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup marks the helper usable. Any other code leaves
                // isServiceConnected as it was and reports failure to the listener.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (listener != null) {
                        listener.onStartConnectionFinished();
                    }
                } else {
                    logSDKMessag("startConnection failed", billingResult);
                    showMessageTip(Constant.activity,"Google billing start service connection failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onStartConnectionFailed();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //连接断开
                isServiceConnected = false;
                // The listener passed for setup also hears about a later disconnect, so
                // onStartConnectionFailed can follow an earlier onStartConnectionFinished. After
                // this, every gated call fails at once until a new connection succeeds.
                showMessageTip(Constant.activity,"Google billing start service connection failed");
                if (listener != null) {
                    listener.onStartConnectionFailed();
                }
            }
        });
    }

    //获取谷歌SKU列表
    public void queryGoogleSKU(boolean isSubs, HashMap<String, String> skuMap, final onQueryGoogleSKUListListener listener) {
        // The connection and input checks fail through the listener before any billing request is
        // made. Each path ends in a single callback.
        if (!checkServiceState()) {
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }

        if (skuMap == null || skuMap.isEmpty()) {
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }

        String type = BillingClient.SkuType.INAPP;
        if (isSubs) {
            type = BillingClient.SkuType.SUBS;
        }
        // Only the map's keys are used as product IDs, and its values are ignored here. Example: a
        // map with keys "a" and "b" asks for both IDs in one request of the type chosen above.
        List<String> SKU_LIST = new ArrayList<>(skuMap.keySet());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(SKU_LIST).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> SkuDetailsList) {
                        // A non-OK result and an OK result with no details both end in
                        // onQueryGoogleSKUFailed. The list can hold fewer entries than were asked
                        // for, and any non-empty list counts as success.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            logSDKMessag("querySkuDetailsAsync failed", billingResult);
                            showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onQueryGoogleSKUFailed();
                            }
                        } else {
                            if (SkuDetailsList != null && SkuDetailsList.size() > 0) {
                                // The response list is copied into a new ArrayList because the
                                // listener interface takes an ArrayList.
                                ArrayList<SkuDetails> SKUList = new ArrayList<>(SkuDetailsList);
                                if (listener != null) {
                                    listener.onQueryGoogleSKUListFinished(SKUList);
                                }
                            } else {
                                logSDKMessag("query SKU is null", billingResult);
                                showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                                if (listener != null) {
                                    listener.onQueryGoogleSKUFailed();
                                }
                            }
                        }
                    }
                });
    }

    //获取一个谷歌SKU
    public void queryGoogleSKU(boolean isSubs, final String SKU, final onQueryGoogleSKUListener listener) {
        if (!checkServiceState()) {
            // Unlike the list variant, a disconnected service is also reported here through
            // SdkReport, with a toast only when isShowTips is set.
            SdkReport.reportSdkError(new ReportConfig.Builder("queryGoogleSKU service connection disconnected.",XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }

        // A null or empty product ID fails through the listener without any request being made.
        if (TextUtils.isEmpty(SKU)) {
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }

        String type;
        if (isSubs) {
            type = BillingClient.SkuType.SUBS;
        } else {
            type = BillingClient.SkuType.INAPP;
        }

        // Filled in two asynchronous steps: first the owned purchase that matches SKU, then its
        // details. The result is handed to the listener at the end.
        final GoogleSKUOld googleSku = new GoogleSKUOld();
        final String skuType = type;

        // The two branches differ only in the product type given to queryPurchasesAsync; skuType
        // carries the same choice into the details request.
        if (isSubs) {
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    // Every owned purchase whose product list contains SKU is assigned in turn
                    // through setParchase, so if several match, the last one in the list is kept.
                    // With no match, the purchase stays unset.
                    if (purchasesList.size() > 0) {
                        for (Purchase purchase : purchasesList) {
                            if (purchase.getSkus().contains(SKU)) {
                                googleSku.setParchase(purchase);
                            }
                        }
                    }
                    // The details request starts only from inside the purchases callback, so the
                    // details lookup always runs after the owned purchases are known.
                    List<String> SKU_LIST = new ArrayList<>();
                    SKU_LIST.add(SKU);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(SKU_LIST).setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> SkuDetailsList) {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        logSDKMessag("querySkuDetailsAsync failed", billingResult);
                                        showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                                        if (listener != null) {
                                            listener.onQueryGoogleSKUFailed();
                                        }
                                    } else {
                                        if (SkuDetailsList != null && SkuDetailsList.size() > 0) {
                                            for (SkuDetails s : SkuDetailsList) {
                                                // Only the entry whose ID equals SKU is attached.
                                                // The listener is called whenever the list is
                                                // non-empty, even if no entry matched, so callers
                                                // can receive an object without details.
                                                if (s.getSku().equals(SKU)) {
                                                    googleSku.setSkuDetails(s);
                                                }
                                            }
                                            if (listener != null) {
                                                listener.onQueryGoogleSKUFinished(googleSku);
                                            }
                                        } else {
                                            logSDKMessag("query SKU is null", billingResult);
                                            showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                                            if (listener != null) {
                                                listener.onQueryGoogleSKUFailed();
                                            }
                                        }
                                    }
                                }
                            });
                }
            });
        } else {
            // Same sequence as the subscription branch, using the one-time product type for the
            // owned-purchase query.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    if (purchasesList.size() > 0) {
                        for (Purchase purchase : purchasesList) {
                            if (purchase.getSkus().contains(SKU)) {
                                googleSku.setParchase(purchase);
                            }
                        }
                    }
                    List<String> SKU_LIST = new ArrayList<>();
                    SKU_LIST.add(SKU);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(SKU_LIST).setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> SkuDetailsList) {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        logSDKMessag("querySkuDetailsAsync failed", billingResult);
                                        showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                                        if (listener != null) {
                                            listener.onQueryGoogleSKUFailed();
                                        }
                                    } else {
                                        if (SkuDetailsList != null && SkuDetailsList.size() > 0) {
                                            for (SkuDetails s : SkuDetailsList) {
                                                if (s.getSku().equals(SKU)) {
                                                    googleSku.setSkuDetails(s);
                                                }
                                            }
                                            if (listener != null) {
                                                listener.onQueryGoogleSKUFinished(googleSku);
                                            }
                                        } else {
                                            logSDKMessag("query SKU is null", billingResult);
                                            showMessageTip(Constant.activity,"Google billing query SKU details failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                                            if (listener != null) {
                                                listener.onQueryGoogleSKUFailed();
                                            }
                                        }
                                    }
                                }
                            });
                }
            });
        }

    }

    //支付流程
    public void launchPurchaseFlow(SkuDetails skuDetails, String orderSn, onPurchaseFinishedListener listener) {
        // A disconnected service and missing details both report onCancelled, the same signal used
        // for a user cancel, so callers cannot tell these cases apart from the callback alone.
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("service connection disconnected.",XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }

        if (skuDetails == null) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }

        // Stored before launching so that the purchases-updated callback, which fires later,
        // reaches this caller. It overwrites any listener left from an earlier launch.
        mOnPurchaseFinishedListener = listener;

        // The orderSn argument goes into the profile id of the flow, and the current user's ID
        // goes into the account id, so Constant.currentUser must be set before calling. The
        // argument is not stored in the orderSn field, so failure logging depends on setOrderSn.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedProfileId(orderSn)
                .setObfuscatedAccountId(Constant.currentUser.getUserID()).build();
        // The returned result only says whether the flow could start; the purchase outcome arrives
        // later through onPurchasesUpdated. With a non-OK code, onCancelled is called at once
        // below.
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        // logSDKMessag ignores OK results, so this records only a failed launch, and only when an
        // order number is set.
        logSDKMessag("The result is from launchBillingFlow", result);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            XinydUtils.logE("errorCode: " + result.getResponseCode() + ",and errorMsg: " + result.getDebugMessage());
            showMessageTip(Constant.activity,"Google billing launch billing flow failed, errorCode: " + result.getResponseCode() + " ,errorMsg: " + result.getDebugMessage());
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    //获取道具：订阅商品确认购买，一次性商品消耗
    public void consumePurchaseAsync(boolean isSubs, final Purchase purchase, String orderSn, final onConsumeFinishedListener listener) {
        if (!checkServiceState()) {
            // This report is built with showErrorInfo(false), unlike the other disconnection
            // reports in this class.
            SdkReport.reportSdkError(new ReportConfig.Builder("consumePurchaseAsync service connection disconnected.",XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(false).build());
            if (listener != null) {
                listener.onConsumeFailed();
            }
            return;
        }

        // orderSn is only checked for emptiness and written to the logs. It is not sent with the
        // acknowledge or consume request.
        if (purchase == null || TextUtils.isEmpty(orderSn)) {
            XinydUtils.logE("consume purchase async failed, purchase is null OR orderSn is empty, {orderSn: " + orderSn + "}");
            SDKLog.writeTOFile("consume purchase async failed, purchase is null OR orderSn is empty, {orderSn: " + orderSn + "}", "SDK_PURCHASE_LOG");
            if (listener != null) {
                listener.onConsumeFailed();
            }
            return;
        }

        // Only purchases in the PURCHASED state are processed. Subscriptions are acknowledged,
        // while one-time products are consumed, which also lets them be bought again.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (isSubs) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(params,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // On OK the listener gets the purchase object that was passed in.
                                // On failure, only the debug message is shown as a tip.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (listener != null) {
                                        listener.onConsumeFinished(purchase);
                                    }
                                } else {
                                    logSDKMessag("acknowledgePurchase failed", billingResult);
                                    showMessageTip(Constant.activity,billingResult.getDebugMessage());
                                    if (listener != null) {
                                        listener.onConsumeFailed();
                                    }
                                }
                            }
                        });
            } else {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The token handed to this callback is not used; success reports the same
                        // purchase that was passed in.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onConsumeFinished(purchase);
                            }
                        } else {
                            logSDKMessag("consumeAsync failed", billingResult);
                            showMessageTip(Constant.activity,"Google billing consume failed, errorCode: " + billingResult.getResponseCode() + " ,errorMsg: " + billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onConsumeFailed();
                            }
                        }
                    }
                });
            }
        }
    }

    //判断服务是否已经连接好了
    private boolean checkServiceState() {
        // Both conditions must hold. mBillingClient is set in the constructor, so in practice the
        // connection flag decides.
        return isServiceConnected && mBillingClient != null;
    }

    //记录google play返回信息
    private void logSDKMessag(String content, BillingResult billingResult) {
        // Nothing is logged until setOrderSn supplies an order number, and OK results are skipped
        // even then.
        if (orderSn != null) {
            int errorCode = billingResult.getResponseCode();
            if (errorCode == BillingClient.BillingResponseCode.OK) {
                return;
            } else if (errorCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // USER_CANCELED is reported under -9999 instead of its library code, and other
                // codes pass through unchanged. Example: a failed consume with orderSn "A1" logs
                // that code with the message "<debug message> || Content: consumeAsync failed".
                errorCode = -9999;
            }
            String errorMsg = billingResult.getDebugMessage();
            errorMsg += " || Content: " + content;
            XinydUtils.logPayFailEvent(orderSn, errorCode, errorMsg);
        }
    }

    /**
     * Must be called before the billing steps whose failures should be logged. The value stays
     * until it is replaced, so it is attached to every later failure.
     */
    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }
    //服务连接返回值
    public interface onStartServiceConnectionListener {
        /**
         * Given to startServiceConnection. onStartConnectionFailed is used both for a failed setup
         * and for a later disconnect.
         */
        void onStartConnectionFinished();

        void onStartConnectionFailed();
    }

    //获取SKU列表返回值
    public interface onQueryGoogleSKUListListener {
        /**
         * onQueryGoogleSKUListFinished only ever receives a non-empty list.
         */
        void onQueryGoogleSKUListFinished(ArrayList<SkuDetails> googleSKUList);

        void onQueryGoogleSKUFailed();
    }

    //获取单个SKU返回值
    public interface onQueryGoogleSKUListener {
        /**
         * The object passed can lack a purchase, details, or both, depending on what matched SKU.
         */
        void onQueryGoogleSKUFinished(GoogleSKUOld googleSKUOld);

        void onQueryGoogleSKUFailed();
    }

    //支付流程返回值
    public interface onPurchaseFinishedListener {
        /**
         * onPurchaseFinished can carry purchases for ITEM_ALREADY_OWNED and USER_CANCELED results
         * as well as OK. onCancelled covers every other outcome, including disconnection, missing
         * details and a failed launch.
         */
        void onPurchaseFinished(List<Purchase> purchases);

        void onCancelled();
    }

    //获取道具返回值
    public interface onConsumeFinishedListener {
        /**
         * onConsumeFinished gets the purchase that was passed to consumePurchaseAsync, both after
         * acknowledgement and after consumption.
         */
        void onConsumeFinished(Purchase purchase);

        void onConsumeFailed();
    }

    private void showMessageTip(Activity activity,String message) {
        // Every caller in this class passes Constant.activity. Nothing is shown while isShowTips
        // is false.
        if (!isShowTips) return;
        XinydToastUtil.showMessage(activity, message);
    }
}
