/*
 * Shows a full-screen WebView overlay that loads a payment page, and checks the order's status
 * when the user leaves it. One constructor takes a return window and another takes a POST body;
 * the POST body makes createWindow post to the URL instead of loading it. createWindow builds and
 * caches the view tree and showWindow attaches it to the activity's window manager. The back link
 * removes the overlay, shows a loading dialog and starts a worker thread that polls
 * PurchaseRequest.queryOrderStatus up to three times. A paid order leads to PayCompleteWindow or
 * back to the return window; every view change from that thread is posted through runOnUiThread.
 */
package com.bravalio.platform.android.newpay.vertical;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class WebPayWindow {

    private Activity mActivity;
    private View mWindow;
    private PayOrder mPayOrder;
    /**
     * Set only by the second constructor; when it is null, a paid order always leads to
     * PayCompleteWindow.
     */
    private UniPinWindow mUpw;
    private String mPayName;
    private String url;
    /**
     * Set only by the third constructor; a non-null body makes the page load as a POST.
     */
    private byte[] mPostData;
    /**
     * Created in createWindow and shown while the order status is being polled after the back link
     * is tapped.
     */
    private Dialog loadingDialog;

    /**
     * 构造函数
     */
    public WebPayWindow(Activity act, PayOrder po, String pn, String url) {
        mActivity = act;
        mPayOrder = po;
        mPayName = pn;
        this.url = url;
    }

    /**
     * 构造函数
     */
    public WebPayWindow(Activity act, UniPinWindow upw, PayOrder po, String pn, String url) {
        // Same as the first constructor but keeps a window to return to when polling finds the
        // order paid.
        mActivity = act;
        mUpw = upw;
        mPayOrder = po;
        mPayName = pn;
        this.url = url;
    }
    
    /**
     * 构造函数
     */
    public WebPayWindow(Activity act, PayOrder po, String pn, String url, byte[] postData) {
        mActivity = act;
        mPayOrder = po;
        mPayName = pn;
        this.url = url;
        mPostData = postData;
    }

    /**
     * 显示窗口
     *
     * @param isLandscape 横竖屏
     */
    public void showWindow(boolean isLandscape) {
        // Locks the orientation only when the activity has none set, which the platform reports as
        // a negative value.
        if (mActivity.getRequestedOrientation() < 0) {
            int ori = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(ori);
        }
        // Exceptions from building or attaching the view are caught and dropped, so nothing tells
        // the caller the window failed to appear.
        try {
            View view = createWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // createWindow returns the cached view, so removeWindow must run before showing the
            // same instance again.
            mActivity.getWindowManager().addView(view, params);
        } catch (Exception e) {
        }
    }

    /**
     * 创建视图
     */
    public View createWindow() {
        // The page loads only when the view is first built; later calls reuse the same WebView
        // without reloading.
        if (mWindow != null)
            return mWindow;

        loadingDialog = XinydUtils.createLoadingDialog(mActivity,
                PurchaseUtils.getWords("recharge_search"), "pay_loading");

        // Unlike the virtual-balance card, this layout fills the whole screen and has no dimming
        // mask around it.
        LinearLayout mainlayout = new LinearLayout(mActivity);
        mainlayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mainlayout.setBackground(XinydPictureUtils.getDrawableFromResource(
                mActivity, "new_purchase_background"));
        mainlayout.setOrientation(LinearLayout.VERTICAL);
        mainlayout.setPadding(XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 15));
        mainlayout.setGravity(Gravity.CENTER);
        
        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, XinydUtils.dip2px(mActivity, 40)));
        navigationBar.setBackgroundColor(Color.TRANSPARENT);
        navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5),
                XinydUtils.dip2px(mActivity, 10),
                XinydUtils.dip2px(mActivity, 5));
        
        TextView back = new TextView(mActivity);
        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backlp.addRule(RelativeLayout.CENTER_VERTICAL);
        backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backlp);
        Drawable backIcon = XinydPictureUtils.getDrawableFromResource(mActivity,
                "new_purchase_back");
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(),
                backIcon.getIntrinsicHeight());
        back.setCompoundDrawables(backIcon, null, null, null);
        back.setText(PurchaseUtils.getWords("back_to_upper"));
        back.setTextColor(Color.GRAY);
        back.setTextSize(13);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is removed as soon as back is tapped, and the dialog is the only
                // feedback while polling runs.
                removeWindow();
                
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
                
                // 查询订单状态，最多3次，每次间隔5秒
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Up to three attempts on the worker thread: a failed attempt 0 or 1
                        // sleeps 5 seconds before the next, and a failed attempt 2 dismisses the
                        // dialog and shows the error, so a fully failing poll takes about ten
                        // seconds plus request time.
                        for (int i = 0; i < 3; i++) {
                            try {
                                // The call returns its response directly, which is why it runs on
                                // this worker thread; the order number must already be set on the
                                // order.
                                String res = PurchaseRequest.queryOrderStatus(mPayOrder.getOrderSn());
                                JSONObject jsobj = new JSONObject(res);
                                // A missing error_code reads as -1 and counts as a failed query.
                                int errorCode = jsobj.optInt("error_code", -1);
                                // The localized "search_recharge_failed" text is used when
                                // error_msg is missing or empty; the same message is shown when
                                // the order is still unpaid after the last attempt.
                                final String errorMessage = TextUtils.isEmpty(jsobj.optString("error_msg", "")) ?
                                        PurchaseUtils.getWords("search_recharge_failed") : 
                                            jsobj.optString("error_msg", "");
                                
                                if (errorCode != 0) {
                                    if (i == 2) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null && loadingDialog.isShowing())
                                                    loadingDialog.dismiss();
                                                XinydToastUtil.showMessage(mActivity, errorMessage);
                                            }
                                        });
                                    } else {
                                        Thread.sleep(5000);;
                                    }
                                } else {
                                    // optJSONObject returns null when "data" is absent; the
                                    // resulting exception is caught below.
                                    JSONObject dataArr = jsobj.optJSONObject("data");
                                    final String virtual_amount = dataArr.optString("virtual_amount", "");
                                    // A missing or false order_status means the payment is not
                                    // finished yet, and it is handled like a failed query.
                                    boolean isSucc = dataArr.optBoolean("order_status", false);
                                    if (!isSucc) {
                                        if (i == 2) {
                                            mActivity.runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null && loadingDialog.isShowing())
                                                        loadingDialog.dismiss();
                                                    XinydToastUtil.showMessage(mActivity, errorMessage);
                                                }
                                            });
                                        } else {
                                            Thread.sleep(5000);;
                                        }
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null && loadingDialog.isShowing())
                                                    loadingDialog.dismiss();
                                                if (mUpw != null) {
                                                    // Both values must parse as numbers. When extra data
                                                    // is at most the pay amount (e.g. 50 against 60),
                                                    // the completion window opens; when it is larger
                                                    // (e.g. 100 against 60), the return window is
                                                    // refreshed and shown again instead.
                                                    if (Double.parseDouble(mPayOrder.getExtraData()) <= 
                                                            Double.parseDouble(mPayOrder.getPayAmount())) {
                                                        mUpw.updateUIAndVirAmount(mPayOrder, virtual_amount);
                                                        PayCompleteWindow pcw = new PayCompleteWindow(mActivity, mPayOrder, virtual_amount);
                                                        pcw.showWindow(false);
                                                    } else {
                                                        mUpw.updateUIAndVirAmount(mPayOrder, virtual_amount);
                                                        mUpw.showWindow(false);
                                                    }
                                                } else {
                                                    PayCompleteWindow pcw = new PayCompleteWindow(mActivity, mPayOrder, virtual_amount);
                                                    pcw.showWindow(false);
                                                }
                                            }
                                        });
                                        // Stops polling once the order is confirmed, so no further
                                        // queries or sleeps follow.
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // An exception ends that attempt without the 5-second wait, and
                                // the loop moves straight on to the next attempt.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });

        TextView nTitle = new TextView(mActivity);
        RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titlelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        nTitle.setLayoutParams(titlelp);
        nTitle.setText(mPayName);
        nTitle.setTextColor(Color.BLACK);
        nTitle.setTextSize(13);

        navigationBar.addView(back);
        navigationBar.addView(nTitle);
        
        WebView webView = new WebView(mActivity);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
                LayoutParams.FILL_PARENT));
        WebSettings webSettings = webView.getSettings();
        // The payment page needs scripts to run.
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Setting a client keeps navigation from the page inside this WebView rather than handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient() {
        });
        
        webView.setHorizontalScrollBarEnabled(true);
        // Focus is requested on touch down and up so the WebView can take keyboard input inside
        // the overlay; returning false leaves the event to the WebView's own handling.
        webView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) 
                        v.requestFocus();
                    break;
                }
                return false;
            }
        });
        // A GET is used without a body and a POST with the constructor's body; both go to the same
        // url.
        if (mPostData == null)
            webView.loadUrl(url);
        else
            webView.postUrl(url, mPostData);

        mainlayout.addView(navigationBar);
        mainlayout.addView(webView);

        mWindow = mainlayout;
        return mWindow;
    }

    /**
     * 移除视图
     */
    public void removeWindow() {
        // Does nothing before the view is built; the removal is posted to the UI thread and the
        // cached view is kept.
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });

        }
    }
}
