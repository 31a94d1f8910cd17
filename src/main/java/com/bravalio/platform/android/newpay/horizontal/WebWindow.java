/*
 * Shows a payment page in a full-screen WebView panel with a back bar, and checks the order's
 * status when the user leaves. showWindow may lock the screen orientation, builds the view through
 * createWindow and adds it to the activity's WindowManager. createWindow caches the view and
 * starts loading the URL, by GET or by POST when post data was given. Pressing back removes the
 * panel, shows a loading dialog and polls PurchaseRequest.queryOrderStatus on a background thread,
 * up to three times, five seconds apart. A paid order refreshes the purchase windows held in
 * PurchaseConstant and shows a PayResultWindow; a final unpaid or failed query shows a toast.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class WebWindow {
	
	private Activity mActivity;
	private View mWindow;
	private String url;
	/**
	 * When non-null, the page is POSTed with these bytes as the body. The four-argument
	 * constructor leaves it null, so that page is loaded with GET.
	 */
	private byte[] mPostData;
	/**
	 * Created in createWindow, shown after back is pressed, and dismissed by the status poll.
	 */
	private Dialog loadingDialog;
	private String mPayName;
    
    /**
     * Supplies the order number for status queries and is passed to the update callbacks on
     * success.
     */
    private PayOrder mPayOrder;

	public WebWindow(Activity activity, PayOrder payOrder, String payName, String url, byte[] postData){
		this.mActivity=activity;
        this.mPayOrder = payOrder;
		this.mPayName = payName;
		this.url=url;
		this.mPostData = postData;
	}
	
	public WebWindow(Activity activity, PayOrder payOrder, String payName, String url){
		this.mActivity=activity;
        this.mPayOrder = payOrder;
		this.mPayName = payName;
		this.url=url;
	}
	
	public void showWindow(boolean horizontalScreen){
        // 仅在未指定屏幕方向时设置方向
        if (mActivity.getRequestedOrientation() < 0) {
            int ori;
            if (horizontalScreen) {
                ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            mActivity.setRequestedOrientation(ori);
        }
		// Any failure while building or adding the view is caught and dropped, so the panel just
		// doesn't appear.
		try{
			this.mWindow=createWindow();
			WindowManager.LayoutParams windowParam =new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
			windowParam.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(mWindow, windowParam);
		}catch(Exception e){
			
		}
	}
	
	public View createWindow(){
		// Later calls return the cached view, so the URL is loaded only on the first build.
		if(mWindow!=null){
			return mWindow;
		}else{
			
			// The dialog is created up front but shown only after back is pressed.
			loadingDialog = XinydUtils.createLoadingDialog(mActivity, PurchaseUtils.getWords("recharge_search"),"pay_loading");
			
			LinearLayout mainLayout=new LinearLayout(mActivity);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));
			mainLayout.setGravity(Gravity.CENTER);
			
			RelativeLayout navigationBar=new RelativeLayout(mActivity);
			navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
			navigationBar.setBackgroundColor(Color.TRANSPARENT);
			navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
			
			TextView back =new TextView(mActivity);
			RelativeLayout.LayoutParams backLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			backLp.addRule(RelativeLayout.CENTER_VERTICAL);
			backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			back.setLayoutParams(backLp);
			Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
			// setCompoundDrawables needs bounds, so the arrow is sized to its intrinsic
			// dimensions.
			backPic.setBounds(0, 0, backPic.getIntrinsicWidth(), backPic.getIntrinsicHeight());
			back.setCompoundDrawables(backPic, null, null, null);
			back.setText(PurchaseUtils.getWords("back_to_upper"));
			back.setTextColor(Color.GRAY);
			back.setTextSize(13);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel's removal is posted first, then the loading dialog covers the
					// status check.
					removeWindow();
					
				    if(loadingDialog!=null && !loadingDialog.isShowing()){
				    	loadingDialog.show();
				    }
					
					new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Attempts run 0 to 2, with a 5-second sleep after each unpaid or
                            // failed attempt that isn't the last. For example: attempt 0 unpaid,
                            // sleep; attempt 1 unpaid, sleep; attempt 2 unpaid, toast, and the
                            // loop ends. An exception skips the sleep and goes to the next
                            // attempt. If the last attempt throws, the loop ends with the dialog
                            // still shown and no toast.
                            int i = 0;
                            while (i < 3) {
                                try {
                                    String res = PurchaseRequest.queryOrderStatus(mPayOrder.getOrderSn());
                                    
                                    JSONObject json = new JSONObject(res);
                                    // A missing error_code counts as -1, which is treated as a
                                    // failed query. An empty or missing error_msg falls back to
                                    // the localized search_recharge_failed words.
                                    int errorCode = json.optInt("error_code", -1);
                                    String errorMsg = TextUtils.isEmpty(json.optString("error_msg", "")) ? PurchaseUtils.getWords("search_recharge_failed") : json.optString("error_msg", "");
                                    if (errorCode == 0) {
                                        // If data is absent, the optString calls throw. The catch
                                        // below then counts this as a spent attempt.
                                        JSONObject data = json.optJSONObject("data");
                                        final String virtualAmount = data.optString("virtual_amount", "");
                                        boolean orderStatus = data.optBoolean("order_status", false);
                                        final String giftbagName = data.optString("giftbag_name", "");
                                        // A true order_status means the order is paid, and the
                                        // break after posting the UI update stops polling.
                                        if (orderStatus) {
                                            // 充值成功
                                            mActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
						    	                    if(loadingDialog!=null && loadingDialog.isShowing()){
						    	                    	loadingDialog.dismiss();
						    	                    }
						    	                    // When cpm is set, only that window is closed and no
						    	                    // result window appears. Otherwise mpm and fam are
						    	                    // each refreshed if present, and then a result
						    	                    // window is shown.
						    	                    if(PurchaseConstant.cpm != null){
						    	                    	PurchaseConstant.cpm.removeWindow();
						    	                    }else{
						    	                    	if(PurchaseConstant.mpm!=null){
							        	                	PurchaseConstant.mpm.updateUIAndVirAmount(mPayOrder, virtualAmount);
							        	                }
						    	                    	if(PurchaseConstant.fam != null){
						    	                    		PurchaseConstant.fam.updateUIAndVirAmount(mPayOrder, virtualAmount);
						    	                    	}
						    	                    	// A paid order with an empty giftbag_name shows the
						    	                    	// failure window with errorMsg. With a name, the
						    	                    	// success window reads
						    	                    	// PurchaseConstant.currentGiftbag rather than
						    	                    	// giftbagName.
						    	                    	if(TextUtils.isEmpty(giftbagName)){
                                                            PayResultWindow prw = new PayResultWindow(mActivity, errorMsg, false);
                                                            prw.showWindow();
                                                        }else{
                                                            PayResultWindow prw = new PayResultWindow(mActivity, "", true);
                                                            prw.showWindow();
						    	                    	}
						    	                    }

												}
											});
                                            break;

                                        } else {
                                            // 最后一次搜索仍然没有到账
                                            if (i == 2) {
                                                mActivity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                                            loadingDialog.dismiss();
                                                        }
                                                        XinydToastUtil.showMessage(mActivity, errorMsg);
                                                    }
                                                });

                                            } else {
                                                Thread.sleep(5000);
                                            }

                                        }

                                    } else {
                                        // 最后一次查询失败
                                        if (i == 2) {
                                            mActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                    XinydToastUtil.showMessage(mActivity, errorMsg);
                                                }
                                            });

                                        } else {
                                            Thread.sleep(5000);
                                        }

                                    }

                                } catch (Exception e) {
                                    // The exception is only logged, and the loop still advances to
                                    // the next attempt.
                                    e.printStackTrace();
                                }
                                i++;
                            }

                        }
                    }).start();
				}
			});
			
			TextView title =new TextView(mActivity);
			RelativeLayout.LayoutParams titleLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(titleLp);
			title.setText(mPayName);
			title.setTextColor(Color.BLACK);
			title.setTextSize(13);
			
			navigationBar.addView(back);
			navigationBar.addView(title);
			
			WebView webView=new WebView(mActivity);
			webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			WebSettings wSet = webView.getSettings();
			// JavaScript must be on for the payment page's scripts to run.
			wSet.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient(){
	            @Override
	            public void onProgressChanged(WebView view, int progress) {
	                super.onProgressChanged(view, progress);
	            }
			});
			// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webView.setWebViewClient(new WebViewClient(){});
			webView.setHorizontalScrollBarEnabled(true);
		    // Requesting focus on touch lets page inputs receive keyboard focus. Returning false
		    // leaves the event for the WebView's normal handling.
		    webView.setOnTouchListener(new View.OnTouchListener() {    
		        @SuppressLint("ClickableViewAccessibility")
		        @Override    
		        public boolean onTouch(View v, MotionEvent event) {    
		            switch (event.getAction()) {    
		            case MotionEvent.ACTION_DOWN:    
		            case MotionEvent.ACTION_UP:    
		                if (!v.hasFocus()) {    
		                    v.requestFocus();    
		                }    
		                break;    
		            }    
		            return false;    
		        }    
		    });
			// With no post data the page is fetched with GET; otherwise it is POSTed with
			// mPostData as the body.
			if(mPostData==null){
				webView.loadUrl(url);
			}else{
				webView.postUrl(url, mPostData);
			}
			
			mainLayout.addView(navigationBar);
			mainLayout.addView(webView);
			this.mWindow = mainLayout;
			
			return mWindow;
		}
	}
	
	public void removeWindow(){
        // Does nothing before createWindow has run. The removal is posted to the UI thread, so it
        // works from the back button or any other thread.
        if(mWindow!=null&&mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
	                WindowManager w=mActivity.getWindowManager();
	        		w.removeView(mWindow);
				}
			});
        	
        }
	}
}
