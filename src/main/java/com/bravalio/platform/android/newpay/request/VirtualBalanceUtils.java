/*
 * Fetches the user's virtual-currency balances on a background thread and stores them in
 * PurchaseConstant.allVirBalance, keyed by payment_unique_id. The two private helpers turn each
 * pay-method JSON object and its currency_list into VirtualBalance and Currency objects.
 * PurchaseConstant.isGetVirBalanceFinished is set true only after a response with error_code 0 has
 * been fully processed, and nothing here sets it back to false.
 */
package com.bravalio.platform.android.newpay.request;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseMid;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 虚拟货币余额查询类
 */
public class VirtualBalanceUtils {

	/**
	 * 获取虚拟币余额
	 */
	public void queryPayVirtualAmount() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put("os_type", "android");
					map.put("uid", Constant.CURRENT_USER.getUserId());
					// platform_type and platform_unique are fixed values here, independent of
					// PurchaseConstant.platformType.
					map.put("platform_type", "google");
					map.put("platform_unique", "0");

					String str = XinydUtils.makeRequest(Constant.platformURL, map, PurchaseMid.QUERY_PAY_VIRTUAL_AMOUNT);
					XinydUtils.logE("query_pay_virtual_amount: " + str);
					
					JSONObject result = new JSONObject(str);
					int errorCode = result.optInt("error_code", -1);
					
					if (errorCode == 0) {
						// If data or pay_method_list is absent this throws; the catch below
						// swallows it, and the finished flag is left unchanged.
						JSONArray payMethodList = result.optJSONObject("data").optJSONArray("pay_method_list");
						
						for (int i = 0; i < payMethodList.length(); i++) {
							JSONObject payMethod = payMethodList.getJSONObject(i);
							String paymentUniqueId = payMethod.optString("payment_unique_id");
							VirtualBalance vb = getVirBalanceFromJSONObject(payMethod);
							if (vb != null) {
								// An entry with the same payment_unique_id replaces the earlier
								// one; the map is never cleared, so ids missing from this response
								// keep their old values.
								PurchaseConstant.allVirBalance.put(paymentUniqueId, vb);
							}
						}
						PurchaseConstant.isGetVirBalanceFinished = true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}  
			}
		}).start();
	}
	
	
	/**
	 * 根据数据表生成虚拟币余额类
	 */
	private VirtualBalance getVirBalanceFromJSONObject(JSONObject payMethod) {
		// Returns null only if constructing VirtualBalance throws; an exception in a later step
		// returns a partly filled object.
		VirtualBalance vb = null;
		try {
			vb = new VirtualBalance();
			String paymentUniqueId = payMethod.optString("payment_unique_id", "");
			vb.setPaymentUniqueId(paymentUniqueId);
			
			String payTypeId = payMethod.optString("pay_type_id", "");
			vb.setPayTypeId(payTypeId);
			
			String methodId = payMethod.optString("method_id", ""); 
			vb.setMethodId(methodId);
			
			JSONArray currencyListJSONArray = payMethod.optJSONArray("currency_list");
			if (currencyListJSONArray != null) {
				ArrayList<Currency> currencyList = getCurrencyListFromJSONArray(currencyListJSONArray);
				vb.setCurrencyList(currencyList);
			} else {
				// A missing currency_list gives an empty list, so objects built here never hold a
				// null currency list.
				vb.setCurrencyList(new ArrayList<Currency>());
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vb;
	}
	
	
	/**
	 * 根据数据表生成虚拟货币列表
	 */
	private ArrayList<Currency> getCurrencyListFromJSONArray(JSONArray currencyListJSONArray) {
		ArrayList<Currency> currencyList = new ArrayList<Currency>();
		try {
			// An element that is not a JSON object throws and ends the loop, but the currencies
			// already parsed are kept and returned; virtual_amount stays a string.
			for (int i = 0; i < currencyListJSONArray.length(); i++) {
				JSONObject currencyJSON = currencyListJSONArray.getJSONObject(i);
				String currencyId = currencyJSON.optString("currency_id", "");
				String currencyName = currencyJSON.optString("currency_name", "");
				String virtualAmount = currencyJSON.optString("virtual_amount", "");
				Currency currency = new Currency(currencyId, currencyName, virtualAmount);
				currencyList.add(currency);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencyList;
	}
	

}
