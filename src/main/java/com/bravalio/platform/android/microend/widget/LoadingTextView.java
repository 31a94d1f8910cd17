/*
 * Shows a "loading... N%" label near the bottom of the screen and lets background code update it
 * through static methods. The constructor records the newest instance in a static field and in
 * MicroEnd.loadingTextView. Updates go through main-looper handlers because only the UI thread may
 * touch views. addCount blocks its caller and raises count by one per second up to 5, while
 * changeTextContent sets count to 5, which ends that loop, and replaces the text if the view is
 * shown.
 */
package com.bravalio.platform.android.microend.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.microend.MicroEnd;

public class LoadingTextView extends TextView {
	private static LoadingTextView mLoadinTextView;
	/**
	 * volatile lets addCount's loop see the 5 written by changeTextContent on another thread.
	 */
	public static volatile int count = 0;
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mLoadinTextView != null) {
					mLoadinTextView.setText("loading... " + count + "%");
				}
			}
		}
	};
	private static Handler gameHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The text is replaced only while the view is visible.
				if (mLoadinTextView != null && mLoadinTextView.isShown()) {
					String content = (String)msg.obj;
					mLoadinTextView.setText(content);
				}
			}
		}
	};


	public LoadingTextView(Context context) {
		super(context);
		mLoadinTextView = this;
		MicroEnd.loadingTextView = this;
		init();
	}

	private void init() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(0, 0, 0, 200);
		setLayoutParams(layoutParams);
		setTextSize(20);
		setTextColor(Color.WHITE);
		setText("loading... " + count + "%");
	}

	public static void addCount() {
		if(mLoadinTextView == null) {
			return;
		}
		// Blocks for up to about five seconds, so it must run off the main thread. The re-check
		// under the lock keeps count from passing 5 after changeTextContent has run.
		while (count < 5) {
			try {
				Thread.sleep(1000);
				synchronized (LoadingTextView.class) {
					if(count < 5) {
						count++;
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static void changeTextContent(String content) {
		try {
			synchronized (LoadingTextView.class) {
				// Example: if addCount is at 2, its loop exits after the current sleep and does
				// not increment again.
				count = 5;
				Message message = new Message();
				message.obj = content;
				message.what = 2;
				gameHandler.sendMessage(message);
			}

		}catch (Exception e) {
		}
	}
}
