/*
 * Starts Google Play billing work: either a purchase or a price and currency-code query for one
 * product. Both methods first check Play services availability and, if it is unusable, show a
 * "google_play_connect_failed" toast and start nothing. Otherwise they build a
 * GoogleBillingPayHelper and start it with execute or executeOnExecutor, choosing by platform
 * level.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.concurrent.Executors;

public class XinydGooglePay {

	/**
	 * Accepts SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED, as GoogleLoginHelper.checkGoogleService
	 * does; the check uses mActivity, but the toast is shown on Constant.activity.
	 */
	public static void pay(Activity mActivity, final String productID, String orderID, boolean isConsumption, boolean needShowLoading){
		int isGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if(isGooglePlayServices != ConnectionResult.SUCCESS && isGooglePlayServices != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("google_play_connect_failed"));
			return;
		}
		final GoogleBillingPayHelper googleIABHelper = new GoogleBillingPayHelper(mActivity, productID, orderID, isConsumption, needShowLoading);
		// Below API 11 the helper is started with execute() from the UI thread; from API 11 it
		// runs on an executor.
		if (Build.VERSION.SDK_INT < 11) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					googleIABHelper.execute();
				}
			});
		} else {
			// Each call creates its own cached thread pool, so one purchase never waits for
			// another to finish.
			googleIABHelper.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	public static void queryGooglePriceCurrencyCode(String productID){
		// A null or empty productID returns silently, without the toast.
		if(TextUtils.isEmpty(productID)){
			return;
		}
		int isGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
		if(isGooglePlayServices != ConnectionResult.SUCCESS && isGooglePlayServices != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("google_play_connect_failed"));
			return;
		}
		// The two-argument constructor takes no order id, consumption flag or loading flag, since
		// this is only a query.
		final GoogleBillingPayHelper googleIABHelper = new GoogleBillingPayHelper(Constant.activity, productID);
		if (Build.VERSION.SDK_INT < 11) {
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					googleIABHelper.execute();
				}
			});
		} else {
			googleIABHelper.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

}
