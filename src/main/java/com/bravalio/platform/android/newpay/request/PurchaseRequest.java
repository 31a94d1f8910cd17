/*
 * Sends payment-related requests to the platform server through XinydUtils.makeRequest, each built
 * as a map of string parameters that includes the id from Constant.CURRENT_USER. initialPayOrder
 * and recordInvoiceInfo each start a new thread and report back through their listener interfaces.
 * queryOrderStatus instead blocks its caller and returns the raw response text. initPayParams logs
 * the pay version, starts the pay-method and virtual-balance queries, then calls
 * DoPurchase.initWXPay.
 */
package com.bravalio.platform.android.newpay.request;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseMid;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值请求处理类
 */
public class PurchaseRequest {

	/**
	 * 获取实例化支付订单接口返回结构
	 */
	public interface OnInitialPayOrderListener {
		/**
		 * Receives the raw server response, or an empty string when any exception is thrown while
		 * building or sending the request.
		 */
		void onComplete(String data); 
	}
	
	/**
	 * 获取实例化支付订单
	 */
	public static void initialPayOrder(final PayOrder payOrder, final OnInitialPayOrderListener callback) {
		
		// The callback runs on this worker thread, not the caller's, so a listener that touches
		// views has to switch to the UI thread itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {					
					final String serverId = payOrder.getServerId();
					// Both ids default to an empty string, so the request still carries
					// pay_type_id and method_id when the order has no pay method.
					String payTypeId = "";
					String methodId = "";
					if (payOrder.getPayMethod() != null) {
						payTypeId = payOrder.getPayMethod().getPayTypeId();
						methodId = payOrder.getPayMethod().getMethodId();
					}
					final String payMethodData = payOrder.getPayMethodData();
					final String useVirtual = payOrder.getUseVirtual();
					final String amount = payOrder.getPayAmount();
					final String currencyId = payOrder.getCurrencyId();
					final String giftbagId = payOrder.getGiftbagId();
				
					HashMap<String, String> map = new HashMap<>();
					map.put("os_type", "android");
					map.put("pay_user_id", Constant.CURRENT_USER.getUserId());
					map.put("server_id", serverId);
					map.put("pay_type_id", payTypeId);
					map.put("method_id", methodId);
					map.put("pay_method_data", payMethodData);
					map.put("use_virtual", useVirtual);
					map.put("platform_type", PurchaseConstant.platformType);
					map.put("pay_amount", amount);
					map.put("currency_id", currencyId);
					map.put("giftbag_id", giftbagId);
					
					// extra_data is sent as a JSON string, for example {"sdk_id":"12"} when
					// channelID is 12 and purchaseExtra is empty; extra is added only when
					// purchaseExtra is non-empty.
					JSONObject game_data = new JSONObject();
					try {
						game_data.put("sdk_id", String.valueOf(Constant.channelID));
						if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
							game_data.put("extra", Constant.purchaseExtra);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					map.put("extra_data", game_data.toString());
					
					String str = XinydUtils.makeRequest(Constant.platformURL, map, PurchaseMid.INITIAL_PAY_ORDER);
					
					XinydUtils.logE("initial_pay_order: " + str);
					
					// With a null callback the response is only logged.
					if (callback != null) {
						callback.onComplete(str);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onComplete("");
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * 记录发票信息事件返回结构
	 */
	public interface OnRecordInvoiceInfoListener {
		void onSuccess();
		void onFailed(int errorCode, String errorMsg);
	}
	
	/**
	 * 记录发票信息
	 */
	public static void recordInvoiceInfo(final Invoice invoice, final OnRecordInvoiceInfoListener callback) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {					
					Map<String, String> payload = new HashMap<>();
					payload.put("os_type", "android");
					payload.put("uid", Constant.CURRENT_USER.getUserId());
					payload.put("invoice_type", invoice.getInvoiceType());
					payload.put("invoice_bank_account", invoice.getBankAccount());
					payload.put("invoice_name", invoice.getRealName());
					payload.put("invoice_address", invoice.getAddress());
					payload.put("invoice_area_code", invoice.getAreaCode());
					
					String middle = PurchaseMid.RECORD_INVOICE_INFO;
					String res = XinydUtils.makeRequest(Constant.platformURL, payload, middle);
					XinydUtils.logE("record_invoice_info:  " + res);
					
					JSONObject payJson = new JSONObject(res);
					// A missing error_code reads as -1, so only an explicit 0 counts as success;
					// any other value goes to onFailed with the server's error_msg.
					int errorCode = payJson.optInt("error_code", -1);
					if (errorCode == 0) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						String errorMsg = payJson.optString("error_msg", "");
						if (callback != null) {
							callback.onFailed(errorCode, errorMsg);
						}
					}	
				} catch (Exception e) {
					// Network or parse errors are logged and reported through onFailed with -1.
					e.printStackTrace();
					if (callback != null) {
						callback.onFailed(-1, String.valueOf(e.getMessage()));
					}
				}
			}
		}).start();
	}
	
	
	
	/**
	 * 查询订单状态
	 */
	public static String queryOrderStatus(String orderSn) {
		
		// Runs on the calling thread and waits for the response, unlike the two thread-based
		// requests above.
		Map<String, String> map = new HashMap<>();
		map.put("uid", Constant.CURRENT_USER.getUserId());
		map.put("order_sn", orderSn);
		String res = "";
		// On IOException res stays empty, so the caller gets an empty string; other runtime
		// exceptions propagate to the caller.
		try {
			res = XinydUtils.makeRequest(Constant.platformURL, map, PurchaseMid.QUERY_ORDER_STATUS);
		} catch (IOException e) {
			e.printStackTrace();
		}
		XinydUtils.logE("query_order_status:  " + res);
		
		return res;
	}
	
	
	
	/**
	 * 获取所有支付方式及金额
	 */
	public static void queryPayMethodAmounts(final String platformType) {
		PayGroupUtils pgUtils = new PayGroupUtils();
		pgUtils.queryPayMethodAmounts(platformType);
	}
	
	
	/**
	 * 获取虚拟币余额
	 */
	public static void queryVirtualBalance() {
		VirtualBalanceUtils vbUtils = new VirtualBalanceUtils();
		vbUtils.queryPayVirtualAmount();
	}
	
	
	
	/**
	 * 初始化支付信息
	 */
	public static void initPayParams(String platformType) {
		// The virtual-balance query returns at once because its work runs on its own thread, so
		// its results may not be ready when initWXPay is called.
		XinydUtils.logE("new pay version: --------> " + PurchaseConstant.PAY_VERSION);
		queryPayMethodAmounts(platformType);
		queryVirtualBalance();
        DoPurchase.initWXPay();
	}
	
}
