/*
 * Starts XinydTracking with the application context when the process starts, before any activity
 * is created.
 */
package org.egret.launcher.RTXMAndroid;

import android.app.Application;

import com.bravalio.platform.android.XinydTracking;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		// initialize tracking
		XinydTracking.initTracking(getApplicationContext());
	}
}
