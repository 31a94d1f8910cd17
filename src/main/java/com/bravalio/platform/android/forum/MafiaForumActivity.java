/*
 * Shows a web page named by the launching Intent in a full-screen browser screen built entirely in
 * code: a title bar with a close button, a WebView body, a thin load-progress strip and a bottom
 * bar with back, refresh and forward controls. onCreate builds every view, wires the WebView
 * clients and click listeners, then loads the URL; sizes and backgrounds switch on Constant.gameID
 * being 107 and on XinydUtils.isTablet. Page scripts reach the activity through the object
 * registered as "android", which can close the screen with a result or open an image picker. File
 * picks requested by the WebView are held in static callbacks and answered in onActivityResult,
 * matched by FILE_CHOOSER_RESULT_CODE.
 */
package com.bravalio.platform.android.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

@SuppressLint("NewApi")
public class MafiaForumActivity extends Activity{
	/**
	 * Both are read from the launching Intent's extras "title" and "url"; mUrl is checked to be
	 * non-empty before any view is built.
	 */
	private String mTitle = "";
	private String mUrl = "";
	
	/**
	 * View IDs for the three main blocks; RelativeLayout rules use them to put the body below the
	 * title (1) and above the bottom bar (2), and the progress strip above the bottom bar, so each
	 * must be unique among the root's children.
	 */
	private static final int FORUM_TITLE_LAYOUT = 1;
    private static final int FORUM_BOTTOM_LAYOUT = 2;
    private static final int FORUM_BODY_LAYOUT = 3;
	
    private TextView mTitleText = null;
    private ImageButton mBackButton = null;
    /**
     * Boxes around the bottom controls; their backgrounds are swapped to show enabled or disabled
     * state, and they take taps as well as the icons inside them.
     */
    private LinearLayout previousButtonBackgroundLayout = null;
    private LinearLayout nextButtonBackgroundLayout = null;
    private LinearLayout refreshButtonBackgroundLayout = null;
    
    private ProgressBar mProgressBar = null;
    
	private WebView mWebView = null;
	
	/**
	 * Created and added only when Constant.gameID is 107; it stays null for every other game.
	 */
	private ImageView titleRight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// An absent or empty url ends the activity with result code 0 before any layout is built,
		// so mWebView stays null and onDestroy skips its cleanup.
		mUrl = intent.getStringExtra("url");
		if(TextUtils.isEmpty(mUrl)) {
			XinydToastUtil.showMessage(this, "Invalid Url");
			this.setResult(0);
			finish();
			return;
		}
		mTitle = intent.getStringExtra("title");
		
		RelativeLayout rlLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams rlParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlLayout.setLayoutParams(rlParam);
		// The root fills the window; on API 14 and above it fits system windows, so its content is
		// padded clear of the system bars.
		rlLayout.setClipToPadding(true);
        if(Build.VERSION.SDK_INT >= 14) {
        	rlLayout.setFitsSystemWindows(true);
        }
		
		LinearLayout titleLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams titleParams = null;
        // The 107 branch uses fixed pixel sizes, 100 px tall here, while other games scale by
        // density: 60 dp on a tablet, 45 dp on a phone.
        if(Constant.gameID == 107) {
        	titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
        }else {
        	titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 60.f):XinydUtils.dip2px(this, 45.f));
        }
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayout.setId(FORUM_TITLE_LAYOUT);
        titleLayout.setLayoutParams(titleParams);
        // getDrawableResId returns 0 when the name is not found, which leaves the view with no
        // background instead of failing.
        titleLayout.setBackgroundResource(getDrawableResId("document_title_background"));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        if(Constant.gameID == 107) {
        	// StrokeTextView is given black and yellow for the 107 title; other games get plain
        	// white text.
        	mTitleText = new StrokeTextView(this, Color.BLACK, Color.YELLOW);
        }else {
        	mTitleText = new TextView(this);
        	mTitleText.setTextColor(Color.WHITE);
        }
        mTitleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // sp2px already yields pixels, so the COMPLEX_UNIT_PX unit stops the size from being
        // scaled a second time: 22 sp on tablets, 16 sp on phones.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this)?XinydUtils.sp2px(this, 22):XinydUtils.sp2px(this, 16));
        mTitleText.setBackgroundResource(getDrawableResId("document_title_text_background"));
        mTitleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
		mBackButton = new ImageButton(this);
		RelativeLayout.LayoutParams backParams = null;
		if(Constant.gameID == 107) {
			// Fixed 168 by 98 px with no margin for 107; otherwise a square of 45 dp (tablet) or
			// 35 dp (phone) inset 5 dp from the top-left corner.
			backParams = new RelativeLayout.LayoutParams(168, 98);
			backParams.setMargins(0, 0, 0, 0);
		}else {
			backParams = new RelativeLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 45.f):XinydUtils.dip2px(this, 35.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 45.f):XinydUtils.dip2px(this, 35.f));
			backParams.setMargins(XinydUtils.dip2px(this, 5), XinydUtils.dip2px(this, 5), 0, 0);
		}
		// The close button is a sibling of titleLayout in the root, pinned top-left, and is added
		// after it so it draws over the title bar.
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBackButton.setLayoutParams(backParams);
		mBackButton.setBackgroundResource(getDrawableResId("browser_close"));
		
		if(Constant.gameID == 107) {
			titleRight = new ImageView(this);
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(168, 98);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightParams.setMargins(0, 0, 0, 0);
			titleRight.setLayoutParams(rightParams);
			titleRight.setBackgroundResource(getDrawableResId("browser_title_right"));
		}
		
		//------------底部按钮-----------------------
		LinearLayout bottomLayout = new LinearLayout(this);
		// Bottom bar is 65 dp on tablets and 50 dp on phones, pinned to the root's bottom edge;
		// its centred children are added in the order previous, refresh, next.
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 65.f):XinydUtils.dip2px(this, 50.f));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setId(FORUM_BOTTOM_LAYOUT);
		bottomLayout.setLayoutParams(bottomParams);
		if(Constant.gameID == 107) {
			bottomLayout.setBackgroundResource(getDrawableResId("document_bottom_background"));
		}else {
			bottomLayout.setBackgroundResource(getDrawableResId("document_title_background"));
		}
		bottomLayout.setGravity(Gravity.CENTER);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		previousButtonBackgroundLayout = new LinearLayout(this);
        // Each control box is 110 x 40 dp on phones and 143 x 48 dp on tablets, whatever the game.
        LinearLayout.LayoutParams previousButtomLayoutParams = Constant.gameID == 107? new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f)):
        		new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f));
        previousButtonBackgroundLayout.setLayoutParams(previousButtomLayoutParams);
        // Padding and state backgrounds are skipped for 107, so for that game the boxes show only
        // their icons and onPageFinished never changes them.
        if(Constant.gameID !=107) {
        	previousButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        }
        previousButtonBackgroundLayout.setGravity(Gravity.CENTER);
        if(Constant.gameID !=107) {
        	// Starts disabled because a freshly opened page has no history; onPageFinished
        	// switches it once canGoBack is true.
        	previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_disable"));
        }
        ImageView previousIcon = new ImageView(this);
        // Icons are 38 dp (46 on tablets) for 107 and 15 dp (22 on tablets) otherwise.
        previousIcon.setLayoutParams(Constant.gameID == 107 ? new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46):XinydUtils.dip2px(this, 38), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46):XinydUtils.dip2px(this, 38)) : new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22.f):XinydUtils.dip2px(this, 15), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22):XinydUtils.dip2px(this, 15)));
        previousIcon.setBackgroundResource(getDrawableResId("forum_previous"));
        
        nextButtonBackgroundLayout = new LinearLayout(this);
        LinearLayout.LayoutParams nextButtonLayoutParams=null;
        if(Constant.gameID == 107) {
        	nextButtonLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f));
        }else {
        	nextButtonLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f));
        }
        // One pixel on each side separates the next box from the refresh box to its left.
        nextButtonLayoutParams.setMargins(1, 0, 1, 0);
        nextButtonBackgroundLayout.setLayoutParams(nextButtonLayoutParams);
        if(Constant.gameID !=107) {
        	nextButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        }
        nextButtonBackgroundLayout.setGravity(Gravity.CENTER);
        if(Constant.gameID !=107) {
        	nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_disable"));
        }
        ImageView nextIcon = new ImageView(this);
        LinearLayout.LayoutParams nextLayoutParams = null;
        if(Constant.gameID == 107) {
        	nextLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46.f):XinydUtils.dip2px(this, 38), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46):XinydUtils.dip2px(this, 38));
        }else {
        	nextLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22.f):XinydUtils.dip2px(this, 15), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22):XinydUtils.dip2px(this, 15));
        }
        // A 2 dp left margin shifts the icon slightly inside its box.
        nextLayoutParams.setMargins(XinydUtils.dip2px(this, 2), 0, 0, 0);
        nextIcon.setLayoutParams(nextLayoutParams);
        nextIcon.setBackgroundResource(getDrawableResId("forum_next"));
        
        refreshButtonBackgroundLayout = new LinearLayout(this);
        LinearLayout.LayoutParams refreshButtonBackgroundParams = Constant.gameID == 107? new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f)):
        		new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 143.f):XinydUtils.dip2px(this, 110.f), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 48.f):XinydUtils.dip2px(this, 40.f));
        refreshButtonBackgroundLayout.setLayoutParams(refreshButtonBackgroundParams);
        if(Constant.gameID !=107) {
        	refreshButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        }
        refreshButtonBackgroundLayout.setGravity(Gravity.CENTER);
        if(Constant.gameID !=107) {
        	// Refresh is always usable, so it starts with its enabled background and is never
        	// switched.
        	refreshButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_refresh_background_enable"));
        }
        ImageView refreshIcon = new ImageView(this);
        LinearLayout.LayoutParams refreshLayoutParams=null;
        if(Constant.gameID == 107) {
        	refreshLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46.f):XinydUtils.dip2px(this, 38), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 46):XinydUtils.dip2px(this, 38));
        }else {
        	refreshLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22.f):XinydUtils.dip2px(this, 15), XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 22):XinydUtils.dip2px(this, 15));
        }
        refreshLayoutParams.setMargins(XinydUtils.dip2px(this, 2), 0, 0, 0);
        refreshIcon.setLayoutParams(refreshLayoutParams);
        refreshIcon.setBackgroundResource(getDrawableResId("forum_refresh"));
        //------------底部按钮-----------------------
        
        //----------------------------------
        LinearLayout progressBarLayout = new LinearLayout(this);
        // A 4 dp strip placed directly above the bottom bar; it is added after webLayout, so it
        // draws over the bottom edge of the page instead of pushing the page up.
        RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(this, 4));
        pbLayoutParams.addRule(RelativeLayout.ABOVE, FORUM_BOTTOM_LAYOUT);
        progressBarLayout.setLayoutParams(pbLayoutParams);
        progressBarLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The horizontal style gives a determinate bar whose level onProgressChanged sets from the
        // WebView's 0 to 100 progress.
        mProgressBar = new ProgressBar(MafiaForumActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mProgressBar.setBackgroundColor(Color.GRAY);
        //----------------------------------
        
        //webview
        LinearLayout webLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams wvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW and ABOVE together give the body exactly the height between the title bar and the
        // bottom bar.
        wvParam.addRule(RelativeLayout.BELOW, FORUM_TITLE_LAYOUT);
        wvParam.addRule(RelativeLayout.ABOVE, FORUM_BOTTOM_LAYOUT);
        webLayout.setId(FORUM_BODY_LAYOUT);
        webLayout.setLayoutParams(wvParam);
        webLayout.setBackgroundColor(Color.BLACK);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        webLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport with overview mode scales the page to the screen width, and zoom controls
		// are turned off.
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);
		// JavaScript must stay enabled for the "android" bridge registered at the end of onCreate
		// to be callable.
		webSettings.setJavaScriptEnabled(true);
		// 是否允许在Webview中打开窗口，主要应用在window.open事件，但是网页中可以加入属性target="_BLANK",允许网页中打开新窗口
        webSettings.setSupportMultipleWindows(false);
        // 通过js打开窗口，webview就支持这种方式的打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        	// Mixed-content compatibility mode, set only on LOLLIPOP_MR1 and later, lets an HTTPS
        	// page load some HTTP resources.
        	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Used on every SDK except 18: it tracks load progress, routes new windows into this view
        // and answers file-input requests.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // 如果一个网页包含多个window.open的链接，则触发多次
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                // The existing view is handed back as the new window, so a window.open target
                // loads into this same WebView and replaces the current page; sendToTarget
                // delivers the transport and returning true reports the window as created.
                webViewTransport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
            @Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the strip is hidden; any lower value shows it again if hidden and sets
				// its level, so a new navigation after a finished load makes it reappear. For
				// example 35 shows the bar filled to 35 of the default maximum of 100.
				if (mProgressBar != null) {
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						if (mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			// For Android < 3.0
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				XinydUtils.logE("这里是android 3.0以下要调用的");
				// These overloads carry no @Override, so the compiler ties none of them to a
				// WebChromeClient signature; each stores its single-Uri callback in the static
				// uploadMessage for onActivityResult to answer.
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			// For Android 3.0+
			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				XinydUtils.logE("这里是android 3.0 以上要调用的");
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			// For Android 4.1
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				XinydUtils.logE("这里是android 4.1 以上要调用的");
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			// For Android 5.0+
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				XinydUtils.logE("这里是android 5.0以上要调用的");
				// The multi-Uri callback goes to uploadMessageAboveL; returning true tells the
				// WebView the request is handled and the callback will be answered later.
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}
		};
		// Used only on SDK 18: same window and progress handling, but with no file-chooser
		// methods, so file inputs get the default WebChromeClient behaviour there.
		WebChromeClient sdk18webChromeClient = new WebChromeClient() {
			@Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mProgressBar != null) {
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						if (mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		};
        mWebView.setWebChromeClient(Build.VERSION.SDK_INT == 18?sdk18webChromeClient : webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
        	@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each finished load, so the back and forward backgrounds show the
				// history as it stands then; for 107 the checks run but change nothing.
				if(mWebView!=null) {
					if(mWebView.canGoBack()) {
						if(Constant.gameID !=107) {
							previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_enable"));
						}
					}else {
						if(Constant.gameID !=107) {
							previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_disable"));
						}
					}
					if(mWebView.canGoForward()) {
						if(Constant.gameID !=107) {
							nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_enable"));
						}
					}else {
						if(Constant.gameID !=107) {
							nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_disable"));
						}
					}
				}
				
			}
		});
		
        mTitleText.setText(mTitle);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing always returns result code 0, the same as the hardware back key.
				MafiaForumActivity.this.setResult(0);
				finish();
			}
		});
		
		OnClickListener previousBtnListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each listener is shared by a box and its icon, so a tap on either navigates; the
				// canGoBack check makes taps with no history do nothing.
				if(mWebView!=null && mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
			
		};
		previousButtonBackgroundLayout.setOnClickListener(previousBtnListener);
		previousIcon.setOnClickListener(previousBtnListener); 
		OnClickListener nextBtnListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWebView!=null && mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
			
		};
		nextButtonBackgroundLayout.setOnClickListener(nextBtnListener);
		nextIcon.setOnClickListener(nextBtnListener);
		OnClickListener refreshListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWebView!=null) {
					// clearCache(true) also drops disk-cached files, so the reload fetches the
					// page again instead of reusing cached copies.
					mWebView.clearCache(true);
					mWebView.reload();
				}
			}
			
		};
		refreshButtonBackgroundLayout.setOnClickListener(refreshListener);
		refreshIcon.setOnClickListener(refreshListener);

		// Child order sets drawing order in the root: title bar, close button, optional right
		// image, body, progress strip, bottom bar.
		titleLayout.addView(mTitleText);
		rlLayout.addView(titleLayout);
		rlLayout.addView(mBackButton);
		if(Constant.gameID == 107) {
			rlLayout.addView(titleRight);
		}
		webLayout.addView(mWebView);
		rlLayout.addView(webLayout);
		progressBarLayout.addView(mProgressBar);
		rlLayout.addView(progressBarLayout);
		previousButtonBackgroundLayout.addView(previousIcon);
		bottomLayout.addView(previousButtonBackgroundLayout);
		refreshButtonBackgroundLayout.addView(refreshIcon);
		bottomLayout.addView(refreshButtonBackgroundLayout);
		nextButtonBackgroundLayout.addView(nextIcon);
		bottomLayout.addView(nextButtonBackgroundLayout);
		rlLayout.addView(bottomLayout);
		this.setContentView(rlLayout);
		
		// Runs after setContentView, once the content view is in place.
		AndroidBug5497Workaround.assistActivity(this);
		// The bridge is registered before loadUrl so scripts of the first page can already call
		// window.android; its methods are invoked on a WebView background thread, not the UI
		// thread.
		mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		mWebView.loadUrl(mUrl);
	}

	@Override
	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen with result 0 instead of walking the WebView history;
		// history is reached only through the bottom buttons.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.setResult(0);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override 
	protected void onDestroy(){ 
		if(mWebView !=null){ 
			// Teardown order: blank the page and history, detach from webLayout, then destroy,
			// since destroy expects a view already removed from the hierarchy; nulling the field
			// makes the null checks in the clients and listeners skip any late call.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null); 
			mWebView.clearHistory(); 
			((ViewGroup) mWebView.getParent()).removeView(mWebView); 
			mWebView.destroy();
			mWebView = null; 
		} 
		super.onDestroy(); 
	}
	
	/**
	 * Resolves an image resource by name at runtime, trying Constant.resPackageName, then
	 * Constant.packageName, then this app's package. A mipmap entry wins over a drawable of the
	 * same name; getIdentifier gives 0 when neither exists, and 0 is also returned when no package
	 * name is known.
	 */
	private int getDrawableResId(String resName) {
		String resPackageName = Constant.resPackageName;
		if (TextUtils.isEmpty(resPackageName)) {
			resPackageName = Constant.packageName;
		}
		if (TextUtils.isEmpty(resPackageName)) {
			resPackageName = getPackageName();
		}
		if (TextUtils.isEmpty(resPackageName)) {
			return 0;
		}
		int mipmapResId = getResources().getIdentifier(resName, "mipmap", resPackageName);
		if(mipmapResId > 0) {
			return mipmapResId;
		}else {
			return getResources().getIdentifier(resName, "drawable", resPackageName);
		}
	}
	public class JavaScriptinterface{
		Context context;
		public JavaScriptinterface(Context c) {
			context = c;
		}
		
		@JavascriptInterface
		public void  openFileChooser(){
			// Opens the same image chooser as openImageChooserActivity but stores no callback, so
			// onActivityResult returns early unless a WebView request is still pending.
			Intent i = new Intent(
					Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(
					Intent.createChooser(i,
							"Image Chooser"),
					FILE_CHOOSER_RESULT_CODE);
			
		}
		
		@JavascriptInterface
		public void closeAndJumpTo(String str) {
			// Ends the screen with result code 1007 and the script's string under the "params"
			// extra, for the launching activity to read.
			Intent mIntent = new Intent();
			mIntent.putExtra("params", str);
			MafiaForumActivity.this.setResult(1007, mIntent);
			finish();
		}
	}
	
	/**
	 * Request code shared by both chooser launches; onActivityResult ignores results carrying any
	 * other code.
	 */
	public final static int FILE_CHOOSER_RESULT_CODE = 144257;
	/**
	 * Static, so a pending callback is shared by all instances and outlives the activity;
	 * onActivityResult delivers to and clears at most one of them per result.
	 */
	public static ValueCallback<Uri> uploadMessage;
	public static ValueCallback<Uri[]> uploadMessageAboveL;
	public static ValueCallback<String[]> uploadMessageK;
	
	private void openImageChooserActivity() {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to openable image content,
		// shown in a system chooser titled "Image Chooser".
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			try {
				// Nothing is delivered when no callback is pending, which also covers picks
				// started from the script bridge.
				if (null == uploadMessage && null == uploadMessageAboveL && null == uploadMessageK) return;
				// A cancel or a missing Intent gives null, which the single-Uri callback receives
				// as is.
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				
				// The multi-Uri callback takes priority. Clip data fills the array with one entry
				// per picked item, then a non-null data string replaces it with one parsed Uri;
				// three clip items and no data string give a three-entry array, while a single
				// pick with data gives one entry. A cancel leaves results null.
				if (uploadMessageAboveL != null) {
					Uri[] results = null;
					if (resultCode == RESULT_OK && intent != null && Build.VERSION.SDK_INT > 18) {
						String dataString = intent.getDataString();
						ClipData clipData = intent.getClipData();
						if (clipData != null) {
							results = new Uri[clipData.getItemCount()];
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								results[i] = item.getUri();
							}
						}
						if (dataString != null)
							results = new Uri[]{Uri.parse(dataString)};
					}
					// Answering, even with null, and then clearing the field ends this request, so
					// the next file input can start a new one and a later result is not delivered
					// twice.
					uploadMessageAboveL.onReceiveValue(results);
					uploadMessageAboveL = null;
				}else if (null != uploadMessage) {
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
					
				} else {
					String path = intent.getData().getPath();
					ValueCallback<Uri> uploadMessage = new ValueCallback<Uri>() {
						
						@Override
						public void onReceiveValue(Uri value) {
							
						}
					};
				}
				
				
		        } catch (Exception e){
					// Errors during delivery are printed and swallowed, so the activity keeps
					// running.
					e.printStackTrace();
				}
		}
	}
}
