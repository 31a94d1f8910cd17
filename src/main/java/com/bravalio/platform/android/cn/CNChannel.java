/*
 * Base class for a China channel SDK. It holds the parsed channel parameters and an init-finished
 * flag, and it runs the shared login and payment flow while subclasses supply the SDK-specific
 * steps. The constructor parses the parameters and calls the subclass init, which is expected to
 * set isInitFinished. login waits on a background thread until that flag is set, then runs
 * channelLogin on the UI thread. pay asks the platform server for an order off the UI thread and
 * hands the raw reply to channelPay on the UI thread. makeLoginRequest lets subclasses trade SDK
 * credentials for a platform user stored in Constant.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.CNChannelParams;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CNChannel {

	/**
	 * Set by the subclass once its SDK init succeeds. login polls it, and the waiting thread keeps
	 * looping for as long as it stays false.
	 */
	protected boolean isInitFinished = false;
	protected CNChannelParams params = null;

	protected CNChannel(Activity activity, JSONObject paramsJSON) {
		// In debug mode a failed library check returns before params is built, which leaves params
		// null and init never called.
		if (Constant.isDebugMode) {
			if (!checklibs()) {
				XinydUtils.logE("checklibs failed.");
				return;
			}
		}
		this.params = new CNChannelParams();
		params.initParams(paramsJSON, Constant.cnChannel_sdkType);
		// init is called from this constructor, so it runs before any subclass field initializers
		// or constructor body; subclasses can rely only on params there.
		Log.d("CNChannel", "初始化开始");
		// Init the CNChannel
		init(activity);
	}

	public CNChannelParams getParams() {
		return params;
	}

	// Login
	public void login(final Activity activity) {
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(activity,
				XinydUtils.getWords("loading"));
		// While init is still running, a loading dialog is shown and a worker thread checks the
		// flag every 500 ms. Once the flag is set, the dialog is closed and channelLogin is posted
		// to the UI thread. Otherwise channelLogin runs at once on the caller's thread.
		if (!isInitFinished) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (waitingDialog != null && !waitingDialog.isShowing()) {
						waitingDialog.show();
					}
				}
			});
			new Thread() {
				public void run() {
					do {
						Log.d("CNChannel", "初始化未完成");
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (!isInitFinished);
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}

					activity.runOnUiThread(new Runnable() {
						public void run() {
							channelLogin(activity);
						}
					});
				}
			}.start();
		} else {
			channelLogin(activity);
		}
	}

	// Logout
	protected void logout(final Activity activity, LogoutListener logoutListener) {
		channelLogout(activity, logoutListener);
	}

	public interface LogoutListener {
		public void onSuccess();

		public void onFailed();

		public void onException(Exception e);
	}

	/**
	 * serverID, payAmount and the params values sdk_type and currencyName must all be non-empty,
	 * or makePayRequest returns an empty string without contacting the server. channelPay still
	 * runs with that string, so subclasses must expect it.
	 */
	public void pay(final Activity activity, final String serverID, final String payAmount, final String giftbagID,
			final String payMethodData) {
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(activity,
				XinydUtils.getWords("loading"));
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (waitingDialog != null && !waitingDialog.isShowing()) {
					waitingDialog.show();
				}
			}
		});
		// The network request runs off the UI thread; only channelPay is posted back to it.
		new Thread() {
			public void run() {
				CNChannelParams payParams = CNChannel.this.getParams();
				final String res = makePayRequest(serverID, payParams.getString("sdk_type"),
						payParams.getString("currencyName"), payAmount, giftbagID, payMethodData);
				Log.d("CNChannel", "makePayRequest res:" + res);
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						XinydUtils.logE("start channelPay");
						channelPay(activity, res);
					}
				});

			}
		}.start();
	}

	abstract protected void channelLogin(Activity activity);

	abstract protected void channelLogout(Activity activity, LogoutListener logoutListener);

	abstract protected void channelPay(Activity activity, String goodsInfo);

	abstract protected void init(Activity activity);

	abstract protected boolean checklibs();

	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

	abstract public void onDestroy();

	abstract public void onBackPressed();

	abstract public void onResume();

	abstract public void onPause();

	abstract public void onStop();

	abstract public void onCreate(Bundle savedInstanceState);

	abstract public void onNewIntent(Intent intent);

	abstract public void onRestart();

	abstract public void onStart();

	protected XinydUser makeLoginRequest(String loginParamsJSON) {
		XinydUser user = new XinydUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("login_info", loginParamsJSON);
		params.put("platform_type", getParams().getString("sdk_type"));
		// The new user is published to both Constant fields before the request. On any failure
		// they keep a user with no id, and callers check for that empty id to detect failure.
		Constant.currentUser = Constant.CURRENT_USER = user;
		try {
			String result = XinydUtils.makeRequest(Constant.platformURL, params, "cn_channel_login");
			XinydUtils.logE("cn login result:" + result);
			JSONObject returnJSON = new JSONObject(result);
			user.setUserId(returnJSON.optString("uid"));
			// The session is derived from the same request params together with the id that
			// XinydMid gives for cnchannel_login.
			if (Constant.CURRENT_USER != null)
				user.setSession(
						XinydUtils.getLoginSession(params, XinydMid.mid("cnchannel_login"), 0));
		} catch (Exception e) {
			// Network errors and non-JSON replies are only printed, so the returned user has no
			// id.
			e.printStackTrace();
		}
		return user;
	}

	protected String makePayRequest(String serverID, String platformType, String currencyName, String payAmount,
			String giftbagID, String payMethodData) {
		// The result stays empty when a required value is empty or the request throws IOException.
		String result = "";
		if (!checkPayParams(serverID, platformType, currencyName, payAmount))
			return result;
		HashMap<String, String> params = new HashMap<String, String>();
		// Expects Constant.CURRENT_USER to have been set by an earlier login.
		params.put("uid", Constant.CURRENT_USER.getUserId());
		params.put("server_id", serverID);
		params.put("platform_type", platformType);
		params.put("currency_name", currencyName);
		params.put("pay_amount", payAmount);
		params.put("package_name", Constant.packageName);
		// Optional values are sent only when non-empty, so the server sees the key missing rather
		// than blank.
		if (!TextUtils.isEmpty(giftbagID)) {
			params.put("giftbag_id", giftbagID);
		}
		if (!TextUtils.isEmpty(payMethodData)) {
			params.put("pay_method_data", payMethodData);
		}

		// game_data and extra_data travel as JSON text. For example, with channelID 7 and no
		// purchase extra, game_data is {"sdk_id":"7"}.
		JSONObject game_data = new JSONObject();
		try {
			game_data.put("sdk_id", String.valueOf(Constant.channelID));
			if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
				game_data.put("extra", Constant.purchaseExtra);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("game_data", game_data.toString());
		JSONObject extra_data = new JSONObject();
		try {
			extra_data.put("channel", Constant.channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("extra_data", extra_data.toString());
		try {
			result = XinydUtils.makeRequest(Constant.platformURL, params, "cn_channel_pay");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private boolean checkPayParams(String serverID, String platformType, String currencyName, String payAmount) {
		// True only when all four values are non-null and non-empty.
		if (TextUtils.isEmpty(serverID) || TextUtils.isEmpty(platformType) || TextUtils.isEmpty(currencyName)
				|| TextUtils.isEmpty(payAmount)) {
			return false;
		} else {
			return true;
		}
	}
}
