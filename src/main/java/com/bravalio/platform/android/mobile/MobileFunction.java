/*
 * Runs mobile-number login and mobile-number binding against the platform endpoint, each on a new
 * background thread so the caller returns at once. Both methods post a parameter map to
 * Constant.platformURL with an action name, parse the JSON reply and branch on error_code. A
 * nonzero code goes straight to the listener. Zero builds a XinydUser of type 10, makes it the
 * shared current user in Constant, stores it through UserDBManager, reports tracking and then
 * calls the listener. Listener callbacks run on that worker thread, not on the caller's thread.
 */
package com.bravalio.platform.android.mobile;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileFunction {

	public static String TAG = "MobileFunction";

	/**
	 * Login sends the phone number under the login_email key together with the verification code;
	 * the uid comes from the server reply rather than from the caller.
	 */
	public static void mobileLogin(final String mobileNumber, final String verificationCode, final Xinyd.XydLoginListener listener){
		Thread loginRequestThread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("login_email", mobileNumber);
				params.put("verification_code", verificationCode);
				try {
					String res = XinydUtils.makeRequest(Constant.platformURL, params, "mobile_login");
					XinydDebug.log(TAG, "mobile login return:"+res, 5);
					JSONObject rJsonObject = new JSONObject(res);
					// getInt throws JSONException when error_code is absent or not a number, so
					// such a reply ends in onException rather than onComplete.
					int retcode = rJsonObject.getInt("error_code");
					if(retcode != 0){
						XinydDebug.log(TAG, "手机号登录失败:error_code"+retcode, 5);
						XinydResponse xinydResponse = new XinydResponse(retcode,rJsonObject.optString("error_msg"), null);
						listener.onComplete(xinydResponse,null);
					}else {
						XinydDebug.log(TAG, "手机号登录成功", 5);

						String uid = rJsonObject.getString("uid");
						XinydUser newUser = new XinydUser();
						newUser.setUserId(uid);
						newUser.setUserType(10);
						newUser.addTpUser(10, mobileNumber,rJsonObject.optString("nickname"));
						newUser.setLastLoginTime(System.currentTimeMillis() / 1000l);

						// Both static fields are pointed at the same object, so code that reads
						// either name sees this login.
						Constant.currentUser = Constant.CURRENT_USER = newUser;

						UserDBManager.insertUser(Constant.activity, newUser);
						try {
							// Tracking runs only when the AppsFlyer class is on the classpath. An
							// is_reg of 1 counts as a registration; any other value, or a missing
							// key (default -1), counts as a login.
							Class.forName("com.appsflyer.AppsFlyerLib");
							int is_reg = rJsonObject.optInt("is_reg", -1);
							if(is_reg == 1)
								XinydTracking.registerTracking(newUser);
							else XinydTracking.loginTracking(newUser);
						} catch (ClassNotFoundException e) {
							XinydDebug.log(TAG, "no com.appsflyer.AppsFlyerLib", 8);
						}
						XinydResponse xinydResponse = new XinydResponse(retcode, null, null);
						listener.onComplete(xinydResponse,newUser);
					}
				}catch(IOException e){
					listener.onException(new XinydLoginException(e.getMessage()));
				} catch (JSONException e) {
					listener.onException(new XinydLoginException(e.getMessage()));
				}
			}
		});
		loginRequestThread.start();
	}

	/**
	 * Callbacks for mobileBind. onComplete carries the server error code and message, with a null
	 * user when the code is nonzero.
	 */
	public interface MobileBindListener {
		public void onComplete(int retCode, String retMsg, XinydUser user);
		public void onException(int abortCode, Exception e);
		public void onFailed(int failureCode, String exceptionMsg, String exception);
	}

	/**
	 * Unlike mobileLogin, the uid is supplied by the caller and sent with the request, and the
	 * phone number itself is stored as the nickname.
	 */
	public static void mobileBind(final String uid, final String mobileNumber, final String verificationCode, final MobileBindListener listener){
		Thread loginRequestThread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("login_email", mobileNumber);
				params.put("verification_code", verificationCode);
				try {
					String res = XinydUtils.makeRequest(Constant.platformURL, params, "mobile_bind");
					XinydDebug.log(TAG, "mobile bind return:"+res, 5);
					JSONObject rJsonObject = new JSONObject(res);
					int retcode = rJsonObject.getInt("error_code");
					if(retcode != 0){
						XinydDebug.log(TAG, "手机号绑定失败:error_code"+retcode, 5);
						listener.onComplete(retcode,rJsonObject.optString("error_msg"), null);
					}else {
						XinydDebug.log(TAG, "手机号绑定成功", 5);

						XinydUser newUser = new XinydUser();
						newUser.setUserId(uid);
						newUser.setUserType(10);
						newUser.addTpUser(10, mobileNumber,mobileNumber);
						newUser.setLastLoginTime(System.currentTimeMillis() / 1000l);

						Constant.currentUser = Constant.CURRENT_USER = newUser;

						UserDBManager.insertUser(Constant.activity, newUser);
						try {
							Class.forName("com.appsflyer.AppsFlyerLib");
							int is_reg = rJsonObject.optInt("is_reg", -1);
							if(is_reg == 1)
								XinydTracking.registerTracking(newUser);
							else XinydTracking.loginTracking(newUser);
						} catch (ClassNotFoundException e) {
							XinydDebug.log(TAG, "no com.appsflyer.AppsFlyerLib", 8);
						}
						listener.onComplete(0,null,newUser);
					}
				}catch(IOException e){
					// abortCode tells the two failure kinds apart: 0 for a network I/O error and 1
					// for a reply that is not valid JSON. onFailed is never called from this
					// method.
					listener.onException(0,e);
				} catch (JSONException e) {
					listener.onException(1, e);
				}
			}
		});
		loginRequestThread.start();
	}
}
