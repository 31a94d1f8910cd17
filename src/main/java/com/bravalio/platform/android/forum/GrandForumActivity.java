/*
 * Shows the web page named by the "url" extra in a full-screen layout built in code: a title bar
 * with a back button, the WebView, a thin progress strip, and a bottom bar with previous, refresh
 * and next controls. onCreate builds and wires all views, registers a JavaScript bridge, then
 * loads the page. The chrome client drives the progress strip and, when the page asks for a file,
 * keeps the page's callback in a static field and opens an image picker. onActivityResult later
 * gives the picked Uri or Uris to whichever stored callback is set and clears it. The page can
 * also call the "android" object to open a picker, or to finish with result code 1007 and a
 * "params" extra; the back key and the title back button finish with RESULT_CANCELED.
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
import android.view.ViewGroup.LayoutParams;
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

/**
 * Lint's NewApi check is silenced for the whole class; several version-dependent calls below are
 * gated by SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class GrandForumActivity extends Activity
{
    /**
     * Request code shared by both picker launchers; onActivityResult handles a result only when it
     * carries this value.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 144257;
    /**
     * Single-Uri callback stored by the openFileChooser overloads; static so onActivityResult can
     * read it, and set back to null once delivered.
     */
    public static ValueCallback<Uri> uploadMessage;
    /**
     * String-array callback; onActivityResult counts it among the pending callbacks when deciding
     * whether to handle a picker result.
     */
    public static ValueCallback<String[]> uploadMessageK;
    /**
     * Uri-array callback stored by onShowFileChooser; onActivityResult serves it before
     * uploadMessage when both are set.
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * View ids used by the RelativeLayout rules: the body sits BELOW id 1 and ABOVE id 2, and the
     * progress strip sits ABOVE id 2, so these values must stay distinct and non-zero.
     */
    private static final int FORUM_TITLE_LAYOUT = 1;
    private static final int FORUM_BOTTOM_LAYOUT = 2;
    private static final int FORUM_BODY_LAYOUT = 3;
    private String mTitle = "";
    private String mUrl = "";
    // 主要控件
    private TextView mTitleText = null;
    private ImageButton mBackButton = null;
    /**
     * The wrapper layouts are fields so each can take the same click listener as the image inside
     * it.
     */
    private LinearLayout previousButtonBackgroundLayout = null;
    private LinearLayout nextButtonBackgroundLayout = null;
    private LinearLayout refreshButtonBackgroundLayout = null;
    /**
     * Hidden when progress reaches 100 and shown again by the next lower progress value.
     */
    private ProgressBar mProgressBar = null;
    private WebView mWebView = null;
    /**
     * Created only when Constant.gameID equals 107; stays null otherwise.
     */
    private ImageView titleRight =null;
    // 覆写oncreate函数
    protected void onCreate(Bundle savedInstanceState)
    {
        // 父类函数调用
        super.onCreate(savedInstanceState);
        // 获取启动该activity的Intent
        Intent it = getIntent();
        // An empty or missing url shows a toast and ends the activity with RESULT_CANCELED before
        // any view is built; the return stops the rest of onCreate from running on a finishing
        // activity.
        mUrl = it.getStringExtra("url");
        if(TextUtils.isEmpty(mUrl))
        {
            XinydToastUtil.showMessage(this, "Invalid Url");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mTitle = it.getStringExtra("title");
        // 外层包装布局
        RelativeLayout globalLayout = new RelativeLayout(this);
        globalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        globalLayout.setClipToPadding(true);
        //添加该行代码确保键盘弹出时页面布局被压缩
        if (Build.VERSION.SDK_INT >= 14) {
            globalLayout.setFitsSystemWindows(true);
        }
        // 标题布局
        LinearLayout titleLayout = new LinearLayout(this);
        // Title bar is 114 scaled units tall and pinned to the top; its id lets the web body
        // attach below it.
        RelativeLayout.LayoutParams titleLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(this,114));
        titleLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayout.setId(FORUM_TITLE_LAYOUT);
        titleLayout.setLayoutParams(titleLayoutLP);
        titleLayout.setBackgroundResource(getDrawableResId("document_title_background"));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 标题文字
        mTitleText = new TextView(this);
        mTitleText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams titleTextLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 128-unit left margin keeps the text clear of the back button, which is a sibling
        // drawn over the title bar, not a child of it.
        titleTextLP.setMargins(XinydUtils.getPXWidth(this,128), 0, 0, 0);
        mTitleText.setLayoutParams(titleTextLP);
        // sp2px already yields pixels, so the size is set in COMPLEX_UNIT_PX to keep it from being
        // scaled twice.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(this, 20));
        mTitleText.setText(mTitle);
        // Title back按钮
        mBackButton = new ImageButton(this);
        // Square 98-unit button added straight to the RelativeLayout after the title bar, so it
        // draws on top of the bar at the top-left corner.
        RelativeLayout.LayoutParams titleBackButtonLP = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(this,98), XinydUtils.getPXWidth(this,98));
        titleBackButtonLP.setMargins(XinydUtils.getPXHeight(this, 10), XinydUtils.getPXHeight(this, 8), 0, 0);
        titleBackButtonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBackButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBackButton.setLayoutParams(titleBackButtonLP);
        mBackButton.setBackgroundResource(getDrawableResId("document_back"));
        // 包装底层操作按钮
        LinearLayout bottomLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams bottomLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(this,118));
        bottomLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setId(FORUM_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(bottomLayoutLP);
        bottomLayout.setBackgroundColor(Color.rgb(28, 28, 28));
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 上一页按钮背景布局
        previousButtonBackgroundLayout = new LinearLayout(this);
        // Width is scaled with getPXHeight and height with getPXWidth, the same pair used for the
        // arrow image inside, so the image fills its wrapper.
        LinearLayout.LayoutParams previousButtonBackgroundLayoutLP = new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this,  171), XinydUtils.getPXWidth(this,98));
        previousButtonBackgroundLayout.setLayoutParams(previousButtonBackgroundLayoutLP);
        previousButtonBackgroundLayout.setGravity(Gravity.CENTER);
        // 上一页按钮
        ImageView previousButton = new ImageView(this);
        previousButton.setLayoutParams(new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this,  171), XinydUtils.getPXWidth(this,98)));
        previousButton.setBackgroundResource(getDrawableResId("grand_forum_previous_bg"));
        // 下一页按钮背景布局
        nextButtonBackgroundLayout = new LinearLayout(this);
        LinearLayout.LayoutParams nextButtonBackgroundLayoutLP = new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this,   171), XinydUtils.getPXWidth(this,98));
        // One-pixel side margins leave thin gaps between the next control and its neighbour, since
        // the bottom bar adds previous, refresh, next in that order.
        nextButtonBackgroundLayoutLP.setMargins(1, 0, 1, 0);
        nextButtonBackgroundLayout.setLayoutParams(nextButtonBackgroundLayoutLP);
        // 下一页按钮
        ImageView nextButton = new ImageView(this);
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this, 171), XinydUtils.getPXWidth(this,98)));
        nextButton.setBackgroundResource(getDrawableResId("grand_forum_next_bg"));
        // 刷新按钮背景布局
        refreshButtonBackgroundLayout = new LinearLayout(this);
        // Refresh area is 317 units wide against 171 for each arrow, and sits between them.
        LinearLayout.LayoutParams refreshButtonBackgroundLayoutLP = new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this, 317), XinydUtils.getPXWidth(this,98));
        refreshButtonBackgroundLayout.setLayoutParams(refreshButtonBackgroundLayoutLP);
        // 刷新按钮
        ImageView refreshButton = new ImageView(this);
        refreshButton.setLayoutParams(new LinearLayout.LayoutParams(
                XinydUtils.getPXHeight(this,   317), XinydUtils.getPXWidth(this,98)));
        refreshButton.setBackgroundResource(getDrawableResId("grand_forum_fresh_bg"));
        // ProgressBar
        LinearLayout progressBarLayout= new LinearLayout(this);
        // Strip 4dp tall placed just above the bottom bar; it is added after the web body, so it
        // draws over the body's lower edge.
        RelativeLayout.LayoutParams progressBarLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,XinydUtils.dip2px(this, 4));
        progressBarLayoutLP.addRule(RelativeLayout.ABOVE, FORUM_BOTTOM_LAYOUT);
        progressBarLayout.setLayoutParams(progressBarLayoutLP);
        progressBarLayout.setGravity(Gravity.CENTER);

        // Horizontal style draws setProgress values as a bar; its default maximum of 100 matches
        // the WebView progress range.
        mProgressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mProgressBar.setBackgroundColor(Color.GRAY);
        // 承载网页布局
        LinearLayout webLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams webLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The body fills the space between title and bottom bars; both rules depend on the setId
        // calls made earlier.
        webLayoutLP.addRule(RelativeLayout.BELOW, FORUM_TITLE_LAYOUT);
        webLayoutLP.addRule(RelativeLayout.ABOVE, FORUM_BOTTOM_LAYOUT);
        webLayout.setId(FORUM_BODY_LAYOUT);
        webLayout.setLayoutParams(webLayoutLP);
        webLayout.setBackgroundColor(Color.rgb(28, 28, 28));
        webLayout.setOrientation(LinearLayout.VERTICAL);
        webLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // WebView
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setSupportZoom(false);
        // Together with the wide viewport, pages are laid out at their own viewport width and
        // zoomed out to fit the screen.
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowFileAccess(true);//设置可以访问文件
        if (android.os.Build.VERSION.SDK_INT >= 22)
        {
            // On API 22 and up, compatibility mode lets an HTTPS page load some HTTP subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Chrome client used on every platform version except KitKat.
        WebChromeClient webchromeClient = new WebChromeClient()
        {
            // Hands the current WebView back as the transport target, so a request for a new
            // window is served by this same view; sendToTarget delivers the message.
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                    Message resultMsg) {
                WebView.WebViewTransport mWebViewTransport=(WebView.WebViewTransport) resultMsg.obj;
                mWebViewTransport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if(mProgressBar != null)
                {
                    // Example: a reload that reports 10 makes a hidden bar visible at 10%, later
                    // steps advance it, and 100 hides it again.
                    if(newProgress == 100)
                    {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(mProgressBar.getVisibility() == View.GONE)
                        {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                }
                // Passes the update on to the default WebChromeClient handling.
                super.onProgressChanged(view, newProgress);
            };

            // For Android 3.0-
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                XinydUtils.logE("这里是android 3.0以下要调用的");
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                XinydUtils.logE("这里是android 3.0 以上要调用的");
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                XinydUtils.logE("这里是android 4.1 以上要调用的");
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //For Android 5.X
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                XinydUtils.logE("这里是android 5.0以上要调用的");
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();

                return true;
            }

        };

        // KitKat client keeps only the window and progress handling and has no file chooser hooks;
        // it is chosen only when SDK_INT is exactly 19.
        WebChromeClient webchromeClientK = new WebChromeClient()
        {
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                    Message resultMsg) {
                WebView.WebViewTransport mWebViewTransport=(WebView.WebViewTransport) resultMsg.obj;
                mWebViewTransport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if(mProgressBar != null)
                {
                    if(newProgress == 100)
                    {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(mProgressBar.getVisibility() == View.GONE)
                        {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mWebView.setWebChromeClient(webchromeClientK);
        } else {
            mWebView.setWebChromeClient(webchromeClient);
        }

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });


        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title back button ends the activity without stepping back through web
                // history.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        OnClickListener previousButtonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // canGoBack guards against an empty history, so a tap on the first page does
                // nothing.
                if(mWebView != null && mWebView.canGoBack())
                {
                    mWebView.goBack();
                }
            }
        };
        previousButtonBackgroundLayout.setOnClickListener(previousButtonListener);
        // Both the wrapper and the image get the listener; the image fills the wrapper, so a tap
        // on either navigates.
        previousButton.setOnClickListener(previousButtonListener);

        OnClickListener nextButtonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mWebView != null && mWebView.canGoForward())
                {
                    mWebView.goForward();
                }
            }
        };
        nextButtonBackgroundLayout.setOnClickListener(nextButtonListener);
        nextButton.setOnClickListener(nextButtonListener);

        OnClickListener refreshButtonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mWebView != null)
                {
                    // Passing true clears disk cache files too, so the reload fetches the page
                    // again.
                    mWebView.clearCache(true);
                    mWebView.reload();
                }
            }
        };
        refreshButtonBackgroundLayout.setOnClickListener(refreshButtonListener);
        refreshButton.setOnClickListener(refreshButtonListener);

        titleLayout.addView(mTitleText);
        // RelativeLayout draws children in the order added, so the back button and the optional
        // right image go on after the title bar to stay visible over it.
        globalLayout.addView(titleLayout);
        globalLayout.addView(mBackButton);
        if(Constant.gameID == 107){
            titleRight = new ImageView(this);
            // Fixed 168 by 98 raw pixels, not scaled like the other views, pinned to the top-right
            // corner.
            RelativeLayout.LayoutParams titleRightLP = new RelativeLayout.LayoutParams(168, 98);
            titleRightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleRightLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleRight.setLayoutParams(titleRightLP);
            titleRight.setBackgroundResource(getDrawableResId("browser_title_right"));
            globalLayout.addView(titleRight);
        }
        webLayout.addView(mWebView);
        globalLayout.addView(webLayout);
        progressBarLayout.addView(mProgressBar);
        globalLayout.addView(progressBarLayout);
        previousButtonBackgroundLayout.addView(previousButton);
        bottomLayout.addView(previousButtonBackgroundLayout);
        refreshButtonBackgroundLayout.addView(refreshButton);
        bottomLayout.addView(refreshButtonBackgroundLayout);
        nextButtonBackgroundLayout.addView(nextButton);
        bottomLayout.addView(nextButtonBackgroundLayout);
        globalLayout.addView(bottomLayout);
        // 设置当前activity内容根布局
        setContentView(globalLayout);
        // Given the activity only after setContentView, once its content view exists.
        AndroidBug5497Workaround.assistActivity(this);
        // 加载Url
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes the activity outright; earlier pages are reached through the
        // previous control, not this key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        if(mWebView != null)
        {
            // Loads a blank page and clears history, then detaches the view from its parent before
            // destroy; setting the field to null makes the listeners' null checks skip any late
            // call.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Resolves a drawable by name at runtime. The package is Constant.resPackageName, else
     * Constant.packageName, else this app's own package; if all are empty it returns 0. The mipmap
     * type is searched first, then drawable, so "document_back" with no mipmap entry returns its
     * drawable id. A result of 0 makes setBackgroundResource clear the background.
     */
    private int getDrawableResId(String resName)
    {
        int identifier = 0;
        String resPackageName = Constant.resPackageName;
        if(TextUtils.isEmpty(resPackageName))
        {
            resPackageName = Constant.packageName;
        }
        if(TextUtils.isEmpty(resPackageName))
        {
            resPackageName = getPackageName();
        }
        if(TextUtils.isEmpty(resPackageName))
        {
            return 0;
        }
        identifier = getResources().getIdentifier(resName, "mipmap", resPackageName);
        if(identifier <= 0)
        {
            identifier = getResources().getIdentifier(resName, "drawable", resPackageName);
        }
        return identifier;
    }

    /**
     * Asks for any openable image through a system chooser; the pick returns to onActivityResult
     * under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,"Image Chooser"),FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE){
            try{
                // With no stored callback the result is dropped; the bridge's openFileChooser
                // stores none, so its pick ends here unless a chrome callback is also pending.
                if(null == uploadMessage && null == uploadMessageAboveL && null == uploadMessageK) return;
                // Null when the user cancels or the returned intent carries no data.
                Uri result = (null == intent || resultCode !=RESULT_OK) ? null : intent.getData();
                if(uploadMessageAboveL != null){
                    Uri [] results = null;
                    // ClipData is read only above API 18, one array slot per picked item. A
                    // non-null data string then replaces that array, so an intent carrying both a
                    // data Uri and three clip items yields a one-slot array. A cancelled pick
                    // leaves results null, which tells WebView that no file was chosen.
                    if(resultCode == Activity.RESULT_OK && intent!= null && Build.VERSION.SDK_INT > 18) {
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
                    uploadMessageAboveL.onReceiveValue(results);
                    // Cleared after delivery so the next file request from the page starts with a
                    // fresh callback and this one is not answered twice.
                    uploadMessageAboveL = null;
                } else if(uploadMessage != null){
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    String filePath = intent.getData().getPath();
                    ValueCallback<Uri> callback = new ValueCallback<Uri>() {
                        @Override
                        public void onReceiveValue(Uri value) {

                        }
                    };

                }
            } catch (Exception e){
                // Exceptions from any branch are printed and swallowed, so the activity stays
                // open.
                e.printStackTrace();
            }

        }
    }

    /**
     * Inner class so its methods can call the activity's startActivityForResult, setResult and
     * finish.
     */
    public class JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * Opens the same image picker as openImageChooserActivity but stores no callback for the
         * result.
         */
        @JavascriptInterface
        public void openFileChooser(){
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"Image Chooser"),FILE_CHOOSER_RESULT_CODE);
        }

        /**
         * Hands the page's string back to the caller under "params" with result code 1007, then
         * closes the activity.
         */
        @JavascriptInterface
        public void closeAndJumpTo(String params) {
            Intent intent = new Intent();
            intent.putExtra("params", params);
            setResult(1007, intent);
            finish();
        }
    }
}
