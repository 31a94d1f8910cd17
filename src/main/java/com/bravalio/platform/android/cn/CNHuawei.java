/*
 * Huawei channel implementation. init shows the app info through the Huawei OpenSDK and marks the
 * channel ready. channelLogin signs the user in and trades the access token for a platform user
 * through makeLoginRequest. channelPay turns the platform order reply into an RSA-signed request
 * for the Huawei pay plugin. Login results go to the login listener held in the channel params,
 * while payment results are only shown as toasts. The floating buoy window is shown after a
 * successful login and on resume while a user is logged in, and it is hidden on pause.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.huawei.pay.plugin.IHuaweiPay;
import com.android.huawei.pay.plugin.IPayHandler;
import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.android.huawei.pay.util.HuaweiPayUtil;
import com.android.huawei.pay.util.Rsa;
import com.huawei.gamebox.buoy.sdk.impl.BuoyOpenSDK;
import com.huawei.gamebox.buoy.sdk.inter.UserInfo;
import com.huawei.opensdk.OpenSDK;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.CNChannelParams;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CNHuawei extends CNChannel {

	public CNHuawei(Activity activity, JSONObject paramsJSON) {
		super(activity, paramsJSON);
	}

	@Override
	public void init(Activity activity) {
		CNChannelParams initParams = getParams();
		// Returning here leaves isInitFinished false, so a pending login keeps waiting.
		if (activity == null || initParams == null) {
			XinydUtils.logE("huawei init failed");
			return;
		}
		// The flag is set only when showAppinfo succeeds; any exception it throws is logged and
		// swallowed.
		try {
			OpenSDK.showAppinfo(activity, initParams.getString("hwappid"), initParams.getString("hwcpid"),
					initParams.getString("hwbuoyprivatekey"));
		} catch (Exception e) {
			XinydUtils.logE("huawei init failed:" + e.getMessage());
			return;
		}
		this.isInitFinished = true;
	}

	@Override
	public void channelLogin(Activity activity) {
		final CNChannelParams initParams = getParams();
		// A call before init has finished is only logged; the login listener is not notified.
		if (activity == null || initParams == null || !isInitFinished) {
			XinydUtils.logE("huawei login failed");
			return;
		}
		OpenSDK.login(activity, initParams.getString("hwappid"), initParams.getString("hwcpid"),
				initParams.getString("hwbuoyprivatekey"), new UserInfo() {
					@Override
					public void dealUserInfo(HashMap<String, String> userInfo) {
						Xinyd.XydLoginListener listener = initParams.getLoginListener();
						if (userInfo == null) {
							if (listener != null)
								listener.onFail(-1, "huawei user info null");
						} else {
							String loginStatus = userInfo.get("loginStatus");
							if (TextUtils.isEmpty(loginStatus) && listener != null)
								listener.onFail(-1, "huawei no login status");
							if ("1".equals(loginStatus)) {
								// 成功登录
								String accessToken = userInfo.get("accesstoken");
								JSONObject json = new JSONObject();
								try {
									json.put("access_token", accessToken);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// makeLoginRequest does network I/O, so it runs on a new thread.
								// The listener's onComplete or onFail is therefore called from
								// that worker thread, while the buoy window is shown on the UI
								// thread.
								new Thread() {
									public void run() {
										final XinydUser user = makeLoginRequest(json.toString());
										if (activity != null) {
											activity.runOnUiThread(new Runnable() {
												public void run() {
													// An empty user id is how makeLoginRequest signals
													// failure.
													if (!TextUtils.isEmpty(user.getUserId())) {
														BuoyOpenSDK.getIntance().showSmallWindow(activity);
													}
												}
											});
										}
										if (!TextUtils.isEmpty(user.getUserId())
												&& initParams.getLoginListener() != null)
											initParams.getLoginListener().onComplete(new XinydResponse(0, "", ""),
													user);
										if (TextUtils.isEmpty(user.getUserId())
												&& initParams.getLoginListener() != null) {
											initParams.getLoginListener().onFail(-1, "login failed");
										}
									}
								}.start();
							} else if (!TextUtils.isEmpty(loginStatus) && listener != null) {
								listener.onFail(-1, "huawei login failed");
							}
						}
					}
				}, false);

	}

	@Override
	public void channelPay(final Activity activity, final String goodsInfo) {
		// goodsInfo is the raw server reply from makePayRequest and must parse as JSON with
		// error_code 0 and an initial_res object. An empty reply fails to parse and leaves json
		// null, so the generic failure toast is shown.
		final CNChannelParams payParams = getParams();
		JSONObject json = null;
		JSONObject channelSDK = null;
		try {
			XinydUtils.logE("cn goods info:" + goodsInfo);
			json = new JSONObject(goodsInfo);
			channelSDK = json.optJSONObject("initial_res");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (payParams == null || json == null || json.optInt("error_code", -1) != 0 || channelSDK == null) {
			// The server's error_msg is shown when present, otherwise the localized failure text.
			String msg = "";
			if (json != null)
				msg = json.optString("error_msg");
			final String msg1 = msg;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					XinydToastUtil.showMessage(activity,
							TextUtils.isEmpty(msg1) ? XinydUtils.getWords("Stored value failure") : msg1);
				}
			});
			return;
		}
		XinydUtils.logE("start huawei pay");

		IHuaweiPay payHelper = new MobileSecurePayHelper();
		/**
		 * params中设置支付相关信息
		 */
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> signParams = new HashMap<String, String>();

		// These six fields make up the data signed with the merchant pay private key, and the same
		// values go into params below along with the resulting sign.
		signParams.put("userID", payParams.getString("hwcpid")); // 商户ID
		signParams.put("applicationID", payParams.getString("hwappid")); // 应用ID
		signParams.put("amount", channelSDK.optString("pay_amount")); // 金额
		signParams.put("productName", channelSDK.optString("product_name")); // 商品名称
		signParams.put("productDesc", channelSDK.optString("product_des")); // 商品描述
		signParams.put("requestId", json.optString("order_sn")); // 订单ID
		String noSign = HuaweiPayUtil.getSignData(signParams);
		String sign = Rsa.sign(noSign, payParams.getString("hwpayprivatekey"));

		params.put("screentOrient", payParams.getBoolean("isLandscape") ? 2 : 1);// 屏幕方向 1：竖屏 2：横屏
		params.put("amount", channelSDK.optString("pay_amount"));
		params.put("productName", channelSDK.optString("product_name"));
		params.put("requestId", json.optString("order_sn"));
		params.put("productDesc", channelSDK.optString("product_des"));
		params.put("userName", payParams.getString("cpName"));
		params.put("applicationID", payParams.getString("hwappid"));
		params.put("userID", payParams.getString("hwcpid"));
		params.put("sign", sign);
		params.put("serviceCatalog", "X6");
		params.put("showLog", true);

		/**
		 * IPayHandler接口中需要实现onFinish回调函数
		 */
		IPayHandler ph = new IPayHandler() {
			@Override
			public void onFinish(Map<String, String> payResp) {

				// A null response counts as failure.
				if (payResp == null) {
					XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
					return;
				}

				// Success needs returnCode "0", errMsg "success" and a valid signature. A "0" code
				// with any other errMsg shows no toast at all.
				if ("0".equals(payResp.get("returnCode"))) {
					if ("success".equals(payResp.get("errMsg"))) {
						// Before verification, returnCode is dropped only when isCheckReturnCode
						// is "yes", isCheckReturnCode is always dropped and sign is taken out.
						// What remains of the map is the data the signature is checked against.
						if ("yes".equals(payResp.get("isCheckReturnCode"))) {
							payResp.remove("returnCode");
						}
						payResp.remove("isCheckReturnCode");

						String sign = payResp.remove("sign");
						String noSigna = HuaweiPayUtil.getSignData(payResp);

						// The check uses the Huawei pay public key from params, and a mismatch is
						// shown as failure even though returnCode was "0".
						boolean s = Rsa.doCheck(noSigna, sign, payParams.getString("hwpaypublickey"));
						if (s) {
							XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value success"));
						} else {
							XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
						}
					}

				} else if ("30002".equals(payResp.get("returnCode"))) {
					// 30002 and every other non-zero code lead to the same failure toast.
					XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
				} else {
					XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
				}

			}
		};
		// The plugin reports the end of payment through ph.onFinish.
		payHelper.startPay(activity, params, ph);

	}

	@Override
	protected boolean checklibs() {
		// Returns false at the first class that cannot be loaded and logs the missing name. The
		// CNChannel constructor consults it only in debug mode.
		boolean result = false;
		try {
			Class.forName("com.huawei.opensdk.OpenSDK");
			Class.forName("com.huawei.hwid.openapi.OpenHwID");
			Class.forName("com.huawei.android.selfupdate.main.HwSelfUpdate");
			Class.forName("com.hianalytics.android.v1.HiAnalytics");
			Class.forName("com.huawei.android.hwpay.service.IHuaweiPayService");
			Class.forName("com.huawei.cloudplus.pay.HuaweiPayActivity");

			result = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			XinydUtils.logE("missing class:" + e.getMessage());
		}
		return result;
	}

	@Override
	protected void channelLogout(Activity activity, LogoutListener logoutListener) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
		// The buoy window is shown only when a logged-in user with an id exists, the same
		// condition under which the login path shows it.
		if (Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
			if (Constant.activity != null) {
				BuoyOpenSDK.getIntance().showSmallWindow(Constant.activity);
			}
		}
	}

	@Override
	public void onPause() {
		// Both the small and big buoy windows are hidden each time the activity pauses.
		if (Constant.activity != null) {
			BuoyOpenSDK.getIntance().hideSmallWindow(Constant.activity);
			BuoyOpenSDK.getIntance().hideBigWindow(Constant.activity);
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

}
