/*
 * Starts an in-app purchase through one of several channels: Google, a web payment page, bank,
 * Alipay or WeChat. Each flow shows the shared loading dialog on the UI thread, asks the platform
 * server to create an order (directly through XinydUtils.makeRequest or through
 * PurchaseRequest.initialPayOrder), dismisses the dialog, and then either launches the payment or
 * toasts the server's error. The Alipay flow, and checkWXOrder for WeChat, then poll the order
 * status up to three times. The static fields api and req, and Constant.WxOrderId, pass state
 * between calls, so initWXPay must run before doWXPay, and doWXPay before checkWXOrder.
 */
package com.bravalio.platform.android.newpay.request;

import android.app.Dialog;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.horizontal.WebWindow;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PayResult;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.WebPayWindow;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and state, so every purchase flow in the app shares the one dialog
 * reference and the one WeChat request object.
 */
public class DoPurchase {

    /**
     * Each flow that builds a dialog reassigns this field, so a later call replaces the reference
     * held by an earlier one. doBankPurchase builds none and shows whichever dialog was last
     * assigned, if any.
     */
    static Dialog loadingDialog;
	/**
	 * Null until initWXPay succeeds; doWXPay sends its payment request through it.
	 */
	private static IWXAPI api;
	/**
	 * Created once in initWXPay and reused: doWXPay overwrites all of its payment fields on every
	 * call.
	 */
	private static PayReq req;

    /**
     * Creates a platform order for a Google purchase on a worker thread, then passes the returned
     * product id and order serial to SetupGoogle.purchase.
     */
    public static void doGooglePurchase(final PayOrder payOrder) {
        // The dialog is built on the caller's thread but shown only inside runOnUiThread, because
        // showing a dialog has to happen on the UI thread.
        loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        });

        // makeRequest returns the response body, so it blocks; running it here keeps the network
        // wait off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // These are the order-creation fields. platform_type is fixed to "google", and
                    // the user id comes from the logged-in Constant.CURRENT_USER.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("os_type", "android");
                    params.put("pay_user_id", Constant.CURRENT_USER.getUserId());
                    params.put("server_id", payOrder.getServerId());
                    params.put("platform_type", "google");
                    params.put("giftbag_id", payOrder.getGiftbagId());
                    // sdk_id is always sent as a string. extra is added only when
                    // Constant.purchaseExtra is non-empty. A JSONException is caught here so that
                    // the order request still goes out with whatever fields were added.
                    JSONObject game_data = new JSONObject();
                    try {
                        game_data.put("sdk_id", String.valueOf(Constant.channelID));
                        if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                            game_data.put("extra", Constant.purchaseExtra);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.put("extra_data", game_data.toString());
                    // "initial_platform_unique_order" names the server action that creates the
                    // order.
                    String res = XinydUtils.makeRequest(Constant.platformURL, params,
                            "initial_platform_unique_order");
                    XinydUtils.logE("doNewGooglePurchase res: " + res);
                    // The dialog is dismissed before the response is parsed, so it closes on both
                    // the success branch and the error-code branch.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // A response that is not JSON throws here, and the outer catch shows the fixed
                    // failure toast.
                    JSONObject resJson = new JSONObject(res);
                    // A missing error_code defaults to -1 and takes the failure branch; only 0
                    // counts as success.
                    int errorCode = resJson.optInt("error_code", -1);
                    if (errorCode == 0) {
                        // getJSONObject throws if "data" is absent, which also lands in the outer
                        // catch.
                        JSONObject dataData = resJson.getJSONObject("data");
                        // An absent product id or serial becomes "" and is still passed on
                        // unchanged.
                        final String SKU = dataData.optString("third_product_id", "");
                        final String orderId = dataData.optString("order_sn", "");
                        // The purchase call gets its own new thread, separate from the request
                        // thread, which then ends.
                        new Thread() {
                            @Override
                            public void run() {
                                SetupGoogle.purchase(SKU, orderId);
                            }
                        }.start();
                    } else {
                        // Shows the server's error_msg, or the fixed fallback text when that field
                        // is absent.
                        XinydToastUtil.showMessage(
                                Constant.activity,
                                resJson.optString("error_msg", "\u5275\u5efa\u8a02\u55ae\u5931\u6557"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity, "\u5275\u5efa\u8a02\u55ae\u5931\u6557");
                }
            }
        }).start();
    }

	/**
	 * Creates an order through PurchaseRequest, records its serial, and opens a WebPayWindow,
	 * either loading a plain URL or posting form data built from pay_infos.
	 */
	public static void doWebPurchase(final String payName, final PayOrder payOrder) {
		loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		// The listener receives the raw response string. Parsing happens in onComplete, and window
		// creation is moved onto the UI thread.
		PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
			@Override
			public void onComplete(String res) {
				// Dismissed first so that no outcome below leaves the dialog on screen.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						// getJSONObject throws when "data" is missing, and the outer catch then
						// shows the storage-failure toast.
						final JSONObject data = json.getJSONObject("data");
						final String orderSn = data.optString("order_sn", "");
						// Building and showing the WebPayWindow is a view operation, so it runs on
						// the UI thread.
						Constant.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only a non-empty serial is stored on the order and inserted
								// through ExtraOrderDBManager; the window opens either way.
								if (!TextUtils.isEmpty(orderSn)) {
									payOrder.setOrderSn(orderSn);
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								try {
									String url = data.optString("url", "");
									JSONObject payInfos = data.optJSONObject("pay_infos");
									// Only a "url" with no "pay_infos" object loads that URL
									// directly. Every other case takes the post branch below.
									if (payInfos == null && !TextUtils.isEmpty(url)) {
										WebPayWindow wpw = new WebPayWindow(Constant.activity, payOrder,
												payName, url);
										wpw.showWindow(false);
									} else {
										// If pay_infos is null and url is empty, this call throws
										// a NullPointerException, which the catch below only
										// prints, so no window appears.
										String webUrl = payInfos.optString("post_url", "");
										String posData = "";
										// Builds an ampersand-joined body from the non-empty
										// fields in this fixed order. For example, merchant_id
										// "m1", an empty token and amount "10" give
										// "merchant_id=m1&amount=10".
										if (!TextUtils.isEmpty(payInfos.optString("merchant_id", ""))) {
											posData += "merchant_id=" + payInfos.optString("merchant_id", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("token", ""))) {
											posData += "&token=" + payInfos.optString("token", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("display_text", ""))) {
											posData += "&display_text=" + payInfos.optString("display_text", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("currency", ""))) {
											posData += "&currency=" + payInfos.optString("currency", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("amount", ""))) {
											posData += "&amount=" + payInfos.optString("amount", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("language", ""))) {
											posData += "&language=" + payInfos.optString("language", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("session_id", ""))) {
											posData += "&session_id=" + payInfos.optString("session_id", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt1", ""))) {
											posData += "&txt1=" + payInfos.optString("txt1", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt2", ""))) {
											posData += "&txt2=" + payInfos.optString("txt2", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt3", ""))) {
											posData += "&txt3=" + payInfos.optString("txt3", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt4", ""))) {
											posData += "&txt4=" + payInfos.optString("txt4", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt5", ""))) {
											posData += "&txt5=" + payInfos.optString("txt5", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("servicesName", ""))) {
											posData += "&servicesName=" + payInfos.optString("servicesName", "");
										}
										// The built string is turned into bytes and handed to the
										// window together with post_url as the target.
										WebPayWindow wpw = new WebPayWindow(Constant.activity, payOrder,
												payName, webUrl, EncodingUtils.getBytes(posData, "BASE64"));
										wpw.showWindow(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// A non-zero error code shows error_msg, with the same fixed fallback text
						// used by doGooglePurchase.
						XinydToastUtil.showMessage(Constant.activity, 
								json.optString("error_msg", "\u5275\u5efa\u8a02\u55ae\u5931\u6557"));
					}
				} catch (Exception e) {
                    // Parse failures in the outer block show a fixed text that differs from the
                    // order-creation fallback.
                    XinydToastUtil.showMessage(Constant.activity, "\u5132\u503c\u5931\u6557");
                    e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates an order and records its serial, but opens no payment window and gives no feedback
	 * on success.
	 */
	public static void doBankPurchase(final PayOrder payOrder) {
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only shows an existing dialog; if no flow has assigned loadingDialog yet,
				// nothing appears.
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});

		PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
			@Override
			public void onComplete(String res) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						// getJSONObject throws when "data" is missing; the catch below only prints
						// it.
						String orderSn = json.getJSONObject("data").optString("order_sn", "");
						if (!TextUtils.isEmpty(orderSn)) {
							payOrder.setOrderSn(orderSn);
							ExtraOrderDBManager.insertExtraOrder(orderSn);
						}
					} else {
						// optString with no default returns "" when error_msg is absent, so the
						// toast can be empty.
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
					}
				} catch (Exception e) {
					// Parse errors are only printed, with no toast, unlike the web flows.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Follows the same steps as doWebPurchase but opens a WebWindow instead of a WebPayWindow.
	 */
	public static void doWebPay(final String payName, final PayOrder payOrder) {
		loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
			@Override
			public void onComplete(String res) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						final JSONObject data = json.getJSONObject("data");
						final String orderSn = data.optString("order_sn", "");
						Constant.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A non-empty serial is stored on the order and recorded before
								// the window opens.
								if (!TextUtils.isEmpty(orderSn)) {
									payOrder.setOrderSn(orderSn);
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								try {
									String url = data.optString("url", "");
									JSONObject payInfos = data.optJSONObject("pay_infos");
									// Same rule as doWebPurchase: only a url with no pay_infos
									// loads directly. A null pay_infos with an empty url throws on
									// the next branch, and that is caught and printed.
									if (payInfos == null && !TextUtils.isEmpty(url)) {
										WebWindow ww = new WebWindow(Constant.activity, payOrder,
												payName, url);
										ww.showWindow(false);
									} else {
										String webUrl = payInfos.optString("post_url", "");
										String posData = "";
										// The field order and the skipping of empty values match
										// doWebPurchase exactly, so the two flows send identical
										// bodies for identical responses.
										if (!TextUtils.isEmpty(payInfos.optString("merchant_id", ""))) {
											posData += "merchant_id=" + payInfos.optString("merchant_id", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("token", ""))) {
											posData += "&token=" + payInfos.optString("token", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("display_text", ""))) {
											posData += "&display_text=" + payInfos.optString("display_text", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("currency", ""))) {
											posData += "&currency=" + payInfos.optString("currency", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("amount", ""))) {
											posData += "&amount=" + payInfos.optString("amount", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("language", ""))) {
											posData += "&language=" + payInfos.optString("language", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("session_id", ""))) {
											posData += "&session_id=" + payInfos.optString("session_id", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt1", ""))) {
											posData += "&txt1=" + payInfos.optString("txt1", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt2", ""))) {
											posData += "&txt2=" + payInfos.optString("txt2", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt3", ""))) {
											posData += "&txt3=" + payInfos.optString("txt3", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt4", ""))) {
											posData += "&txt4=" + payInfos.optString("txt4", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("txt5", ""))) {
											posData += "&txt5=" + payInfos.optString("txt5", "");
										}
										if (!TextUtils.isEmpty(payInfos.optString("servicesName", ""))) {
											posData += "&servicesName=" + payInfos.optString("servicesName", "");
										}
										// post_url becomes the target and the joined string is
										// sent as the body bytes.
										WebWindow ww = new WebWindow(Constant.activity, payOrder,
												payName, webUrl, EncodingUtils.getBytes(posData, "BASE64"));
										ww.showWindow(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						XinydToastUtil.showMessage(Constant.activity, 
								json.optString("error_msg", "\u5275\u5efa\u8a02\u55ae\u5931\u6557"));
					}
				} catch (Exception e) {
                    // Reached when the response or its "data" cannot be parsed.
                    XinydToastUtil.showMessage(Constant.activity, "\u5132\u503c\u5931\u6557");
                    e.printStackTrace();
				}
			}
		});
	}

    /**
     * Creates an order, runs the Alipay SDK on a worker thread, and on a success status polls the
     * platform server up to three times to confirm the order.
     */
    public static void doAliPay(final PayOrder payOrder) {
        loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        });

        PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {

            @Override
            public void onComplete(String res) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(res);
                    int errorCode = json.optInt("error_code", -1);
                    if (errorCode == 0) {
                        // optJSONObject returns null when "data" is missing. The next line then
                        // throws, and the empty catch at the end of onComplete drops it without
                        // any toast.
                        final JSONObject data = json.optJSONObject("data");
                        // initial_res holds the signed order string that is handed unchanged to
                        // payV2.
                        final String orderInfo = data.optString("initial_res");
                        final String orderSn = data.optString("order_sn", "");
                        // payV2 blocks until the user leaves the Alipay payment screen, so it runs
                        // on payThread rather than in this callback.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(Constant.activity);
                                // The second argument true lets the SDK show its own loading
                                // indicator while it starts.
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                // PayResult wraps the result map so that the status, result and
                                // memo can be read out.
                                PayResult payResult = new PayResult(result);
                                /**
                                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                 */
                                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                XinydUtils.logE("resultStatus: " + resultStatus + "," + "resultInfo: " + resultInfo);
                                XinydUtils.logE("memo ----> " + payResult.getMemo());
                                // Any other status ends the flow after logging, with no toast and
                                // no server query.
                                if (resultStatus.equals("9000")) {
                                    //支付成功检查服务器验证
                                    Constant.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A new dialog with the "recharge_search" text
                                            // replaces the shared reference while the server is
                                            // queried.
                                            loadingDialog = XinydUtils.createLoadingDialog(
                                                    Constant.activity, PurchaseUtils.getWords("recharge_search"), "pay_loading");
                                            if (loadingDialog != null && !loadingDialog.isShowing())
                                                loadingDialog.show();
                                        }
                                    });
                                    // Polling runs on its own thread because it sleeps between
                                    // queries.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // searchIndex counts attempts 0, 1 and 2. A failure at
                                            // index 0 or 1 sleeps 5000 ms before the next try, so
                                            // with no exceptions the last query comes at least ten
                                            // seconds after the first.
                                            int searchIndex = 0;
                                            while (searchIndex < 3) {
                                                try {
                                                    // queryOrderStatus returns the response body for
                                                    // this order serial; a non-JSON reply throws into
                                                    // the catch below.
                                                    String res = PurchaseRequest.queryOrderStatus(orderSn);
                                                    JSONObject resJson = new JSONObject(res);
                                                    final int errorCode = resJson.optInt("error_code", -1);
                                                            // Falls back to the localized
                                                            // "search_recharge_failed" text when the server
                                                            // sends no error_msg.
                                                            String errorMsg = TextUtils.isEmpty(resJson.optString("error_msg", "")) ?
                                                                    PurchaseUtils.getWords("search_recharge_failed")
                                                                    : resJson.optString("error_msg", "");
                                                    if (errorCode == 0) {
                                                        JSONObject data = resJson.optJSONObject("data");
                                                                data.optString("virtual_amount", "");
                                                        // An absent order_status counts as not paid yet.
                                                        final boolean order_status = data.optBoolean("order_status", false);
                                                        final String giftbagName = data.optString("giftbag_name", "");
                                                        // A paid order dismisses the dialog, shows the
                                                        // result window and stops polling through the break.
                                                        if (order_status) {
                                                                    Constant.activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (loadingDialog != null && loadingDialog.isShowing())
                                                                                loadingDialog.dismiss();
                                                                            // An empty giftbag_name opens the result window with
                                                                            // errorMsg and the false flag; otherwise it opens
                                                                            // with an empty message and the true flag.
                                                                            if (TextUtils.isEmpty(giftbagName)) {
                                                                                PayResultWindow prw = new PayResultWindow(Constant.activity, errorMsg, false);
                                                                                prw.showWindow();
                                                                            } else {
                                                                                PayResultWindow prw = new PayResultWindow(Constant.activity, "", true);
                                                                                prw.showWindow();
                                                                            }
                                                                        }
                                                                    });
                                                            break;
                                                        } else {
                                                                    // On the third unpaid answer the dialog closes and
                                                                    // errorMsg is toasted; earlier answers wait five
                                                                    // seconds and retry.
                                                                    if (searchIndex == 2) {
                                                                        Constant.activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (loadingDialog != null && loadingDialog.isShowing())
                                                                                    loadingDialog.dismiss();
                                                                                XinydToastUtil.showMessage(Constant.activity, errorMsg);
                                                                            }
                                                                        });
                                                                    } else {
                                                                        Thread.sleep(5000);
                                                                    }
                                                        }
                                                    } else {
                                                                // A non-zero error_code follows the same rule: toast
                                                                // on the third attempt, otherwise wait and retry.
                                                                if (searchIndex == 2) {
                                                                    Constant.activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (loadingDialog != null && loadingDialog.isShowing())
                                                                                loadingDialog.dismiss();
                                                                            XinydToastUtil.showMessage(Constant.activity, errorMsg);
                                                                        }
                                                                    });
                                                                } else {
                                                                    Thread.sleep(5000);
                                                                }
                                                    }
                                                } catch (Exception e) {
                                                    // An exception still uses up an attempt, but it
                                                    // skips the sleep, so the next query starts at once.
                                                    e.printStackTrace();
                                                }
                                                searchIndex++;
                                            }
                                        }
                                    }).start();
                                }
                            }
                        };
                        // The thread starts only after order creation succeeds, and the callback
                        // returns right away.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A non-zero order-creation code shows error_msg, which may be empty.
                        XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Must run before doWXPay, which uses api and req without checking them for null.
     */
    public static void initWXPay() {
        try {
            // Class.forName throws when the WeChat SDK class is absent. The catch leaves api and
            // req null, and WeChat payment setup is skipped.
            Class.forName("com.tencent.mm.opensdk.modelpay.PayReq");
            // The API is created with a null app id and then registered separately on the next
            // line.
            api = WXAPIFactory.createWXAPI(Constant.activity, null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            // A single PayReq is created here and refilled on each WeChat payment.
            req = new PayReq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an order, stores its serial for checkWXOrder, and sends a WeChat payment request
     * built from the fields in initial_res.
     */
    public static void doWXPay(final PayOrder payOrder) {
        loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        });
        PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
            @Override
            public void onComplete(String res) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(res);
                    int errorCode = json.optInt("error_code", -1);
                    if (errorCode == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // For WeChat, initial_res is itself a JSON string carrying the prepay
                        // fields parsed below.
                        final String initialRes = data.optString("initial_res");
                        final String orderSn = data.optString("order_sn", "");
                        // The serial is kept in Constant.WxOrderId because checkWXOrder reads it
                        // later without taking a parameter.
                        Constant.WxOrderId = orderSn;
                        ExtraOrderDBManager.insertExtraOrder(Constant.WxOrderId);
                        // A non-JSON initial_res throws here, and the empty catch drops it
                        // silently.
                        JSONObject extraJson = new JSONObject(initialRes);
                        String prepayId = extraJson.optString("prepayid");
                        XinydUtils.logE("prepayId: " + prepayId);
                        // Without a prepayid no request is sent, and a network-error text is shown
                        // on Constant.purchaseActivity.
                        if (TextUtils.isEmpty(prepayId)) {
                            XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
                        } else {
                            // appId comes from Constant.WxAppId, and the remaining fields are
                            // copied from the server's JSON. packageValue is the fixed
                            // "Sign=WXPay" literal.
                            req.appId = Constant.WxAppId;
                            req.partnerId = extraJson.optString("partnerid");
                            req.prepayId = prepayId;
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = extraJson.optString("noncestr");
                            req.timeStamp = extraJson.optString("timestamp");
                            req.sign = extraJson.optString("sign");
                            // sendReq hands the filled request to the WeChat app; the payment
                            // result does not come back through this method.
                            api.sendReq(req);
                        }
                    } else {
                        XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Polls the status of the last WeChat order using the same three-attempt, five-second rule as
     * the Alipay flow.
     */
    public static void checkWXOrder() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created and shown inside runOnUiThread, unlike the other flows,
                // which create it on the caller's thread.
                loadingDialog = XinydUtils.createLoadingDialog(
                        Constant.activity, PurchaseUtils.getWords("recharge_search"), "pay_loading");
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int searchIndex = 0;
                while (searchIndex < 3) {
                    try {
                        // Reads the serial saved by the most recent doWXPay; a later doWXPay call
                        // replaces it.
                        String res = PurchaseRequest.queryOrderStatus(Constant.WxOrderId);
                        JSONObject resJson = new JSONObject(res);
                        final int errorCode = resJson.optInt("error_code", -1);
                        // Uses the localized "search_recharge_failed" text when the server returns
                        // no error_msg.
                        String errorMsg = TextUtils.isEmpty(resJson.optString("error_msg", "")) ?
                                PurchaseUtils.getWords("search_recharge_failed")
                                : resJson.optString("error_msg", "");
                        if (errorCode == 0) {
                            JSONObject data = resJson.optJSONObject("data");
                            data.optString("virtual_amount", "");
                            // An absent order_status is treated as not yet paid.
                            final boolean order_status = data.optBoolean("order_status", false);
                            final String giftbagName = data.optString("giftbag_name", "");
                            if (order_status) {
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismiss();
                                        // The result window's message and flag depend only on
                                        // whether giftbag_name is empty, just as in doAliPay.
                                        if (TextUtils.isEmpty(giftbagName)) {
                                            PayResultWindow prw = new PayResultWindow(Constant.activity, errorMsg, false);
                                            prw.showWindow();
                                        } else {
                                            PayResultWindow prw = new PayResultWindow(Constant.activity, "", true);
                                            prw.showWindow();
                                        }
                                    }
                                });
                                // Stops polling once the order is confirmed paid.
                                break;
                            } else {
                                // On the third attempt (index 2) the dialog closes and a toast is
                                // shown; otherwise the loop sleeps five seconds.
                                if (searchIndex == 2) {
                                    Constant.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null && loadingDialog.isShowing())
                                                loadingDialog.dismiss();
                                            XinydToastUtil.showMessage(Constant.activity, errorMsg);
                                        }
                                    });
                                } else {
                                    Thread.sleep(5000);
                                }
                            }
                        } else {
                            // Error responses from the server are retried on the same schedule as
                            // unpaid answers.
                            if (searchIndex == 2) {
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismiss();
                                        XinydToastUtil.showMessage(Constant.activity, errorMsg);
                                    }
                                });
                            } else {
                                Thread.sleep(5000);
                            }
                        }
                    } catch (Exception e) {
                        // The exception is printed and the attempt still counts, with no delay
                        // before the next one.
                        e.printStackTrace();
                    }
                    // After index 2 the loop exits whatever the outcome.
                    searchIndex++;
                }
            }
        }).start();
    }

}
