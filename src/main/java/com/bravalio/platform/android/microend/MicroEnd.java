/*
 * Static glue that hosts a game page in a WebView: an activity forwards its lifecycle and result
 * callbacks here, and they go on to the Xinyd SDK and MicroEndUtils. initInActivity sets up the
 * SDK, the console log file, cache pruning and a keyboard watcher. It then requests game package
 * info and, once that finishes, picks the game URL on the UI thread, stores it in
 * Constant.miroendURL and rootPath, and loads it. File-chooser results come back through
 * onActivityResult to the pending uploadMessageAboveL callback. Every field is static and shared
 * across the process.
 */
package com.bravalio.platform.android.microend;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.HtmlGameVersionManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.microend.widget.GameWebView;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.microend.widget.WelcomeImageView;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MicroEnd {
    /**
     * Last reported keyboard height in pixels; 0 means hidden, which is what lets the layout
     * listener report only show and hide transitions.
     */
    private static int keyboardHeight = 0;
    public static WelcomeImageView welcomeImageView;
    public static LoadingTextView loadingTextView;
    public static GameWebView gameWebView;
    /**
     * Pending file-chooser callback; onActivityResult delivers to it once and then clears it, so
     * it must be set again before each chooser is opened.
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request code that onActivityResult matches; the chooser must be started with this same value
     * or its result is never delivered.
     */
    public static final int RESULT_CODE_FILE_CHOOSER = 144257;

    /**
     * Loaded URL with its last path segment removed, e.g. a/b/index.html gives a/b/.
     */
    public static String rootPath;
    /**
     * Set in initInActivity only when the external Downloads directory exists; otherwise it stays
     * null.
     */
    public static String uploadConsoleFileName;

    public static void onStart() {
        Xinyd.xinydOnStart(Constant.activity);
    }

    /**
     * onResume calls MicroEndOnRestart, which pairs with MicroEndOnPause in onPause.
     */
    public static void onResume() {
        Xinyd.xinydOnResume();
        MicroEndUtils.MicroEndOnRestart();
    }

    public static void onPause() {
        Xinyd.xinydOnPause();
        MicroEndUtils.MicroEndOnPause();
    }

    /**
     * Spelled onstop in lowercase, so callers must use exactly that name.
     */
    public static void onstop() {
        Xinyd.xinydOnStop();
    }


    public static void onDestroy() {
        Xinyd.xinydOnDestroy();
    }


    public static void onRestart() {
        Xinyd.xinydOnRestart();
    }

    /**
     * The intent must be non-null, since getStringExtra is called on it right after the SDK call.
     */
    public static void onNewIntent(Intent data) {
        Xinyd.xinydOnNewIntent(data);
        // Only a non-empty frontend_params extra reaches the page, wrapped as errorCode 0, empty
        // errorMsg and data holding the extra, under the JS callback name sdkNotifactionReceived.
        String frontend_params = data.getStringExtra("frontend_params");
        if (!TextUtils.isEmpty(frontend_params)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("errorCode", 0);
                obj.put("errorMsg", "");
                obj.put("data", frontend_params);
                MicroEndUtils.nativeCallJS("sdkNotifactionReceived", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onActivityResult(int requestCode,int resultCode,Intent intent){
        Xinyd.xinydOnActivityResult(requestCode, resultCode, intent);
        // Other request codes are handled only by the SDK call above.
        if (requestCode == RESULT_CODE_FILE_CHOOSER) {
            if (null == uploadMessageAboveL) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (null != intent) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    // With multi-select, every clip item's URI is collected in order.
                    if(clipData != null){
                        results = new Uri[clipData.getItemCount()];

                        for(int i = 0; i < clipData.getItemCount(); ++i){
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // When a data string is also present it replaces the clip list, because it is
                    // assigned last; only one URI is then returned.
                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // A cancelled or empty result sends null, which tells the page the chooser closed; the
            // callback is then dropped so it is never called twice.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    public static void initInApplication(Application application) {
        XinydAFTracking.initTracking(application);
    }

    /**
     * A null webView returns before any setup, so neither the SDK nor Facebook is initialised in
     * that case.
     */
    public static void initInActivity(FrameLayout parent, GameWebView webView, Activity activity, final String testURL, final String firstURL, int appid, String appkey, int gameid, String channel, String bundleId, boolean debug, String clientID, String secretID, String privateParams) {
        if (webView == null) {
            return;
        }
        gameWebView = webView;
        Xinyd.init(activity, gameid, appkey, appid, clientID, secretID, debug, channel, bundleId, privateParams);
        FacebookHelper.initFacebookSDK();


        File fileDirs = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (fileDirs != null) {
            // File name is log_<gameID>_<deviceID>.log; the start marker is written only when the
            // file is newly created.
            uploadConsoleFileName = fileDirs.getAbsolutePath() + "/log_" + Constant.gameID + "_" + Constant.deviceID + ".log";
            File file = new File(uploadConsoleFileName);
            if (!file.exists()) {
                try {
                    if (file.createNewFile()) {
                        MicroEndUtils.writeLogToFile("----initInActivity start------");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // addCount runs off the UI thread, in parallel with the rest of setup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoadingTextView.addCount();
            }
        }).start();

        //初始化缓存清除
        MicroEndUtils.writeLogToFile("----app cache manager start------");
        // Cache pruning runs synchronously here, before the package request is made.
        AppCacheManager.start(activity);
        MicroEndUtils.writeLogToFile("----get game package infomation start------");
        //从后台获取游戏包信息
        Xinyd.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                MicroEndUtils.writeLogToFile("----get game package infomation success------");
                if (Constant.isFirstInstall) {
                    XinydAFTracking.tracking("af_get_game_package_info_success", new HashMap());
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String originURL = Constant.miroendURL;
                        // Inserts _md5 right after the first _wei, where index + 4 is the end of
                        // that four-character marker; e.g. x_wei/y becomes x_wei_md5/y.
                        int index = originURL == null ? -1 : originURL.indexOf("_wei");
                        if (index >= 0) {
                            StringBuilder sb = new StringBuilder(originURL);
                            sb.insert(index + 4, "_md5");
                            Constant.miroendURL = sb.toString();
                        }

                        // Order of precedence: a non-empty testURL wins. Next comes firstURL,
                        // unless the stored version is "1" or firstURL is empty. Otherwise the
                        // package-info URL, after the _md5 rewrite, stays in place.
                        if (!TextUtils.isEmpty(testURL)) {
                            //优先使用testURL
                            XinydUtils.logE("使用的是test URL： " + testURL);
                            Constant.miroendURL = testURL;
                        } else {
                            // equals is called on this value, so the manager must return a
                            // non-null string.
                            String versionInDB = HtmlGameVersionManager.getVersionByGameId(Constant.activity);
                            if (versionInDB.equals("1") || TextUtils.isEmpty(firstURL)) {
                                XinydUtils.logE("html version manager: " + versionInDB);
                                XinydUtils.logE("由于version问题，所以不使用firstURL， 而是使用官网最新链接");
                            } else {
                                XinydUtils.logE("is first install, URL: " + firstURL);
                                //如果firstURL的版本小于microendSubVersion，则使用microendSubVersion的版本
                                if (!TextUtils.isEmpty(Constant.microendSubVersion)) {
                                    XinydUtils.logE("sub version : " + Constant.microendSubVersion);
                                    String[] strArr = firstURL.split("/");
                                    String htmlName = strArr[strArr.length - 1];
                                    XinydUtils.logE("html name: " + htmlName);
                                    //子版本号为10位，截取
                                    String versionStr = htmlName.substring(0, 10);
                                    XinydUtils.logE("html version: " + versionStr);
                                    //剩余后缀字符串
                                    String htmlNameSuffix = htmlName.substring(10);
                                    XinydUtils.logE("html name suffix: " + htmlNameSuffix);

                                    // Compares numerically. For a segment 0000000100_a.html and
                                    // sub version 0000000200, 100 < 200, so the name becomes
                                    // 0000000200_a.html; with sub version 0000000050, firstURL is
                                    // used as is.
                                    if (Long.valueOf(versionStr) >= Long.valueOf(Constant.microendSubVersion)) {
                                        //如果版本号大于等于子版本号，直接使用firstURL
                                        Constant.miroendURL = firstURL;
                                    } else {
                                        //如果版本号小于子版本号，替换为子版本号
                                        String replaceName = Constant.microendSubVersion + htmlNameSuffix;
                                        // replace removes every occurrence of htmlName in the URL,
                                        // not just the trailing one, before the new name is
                                        // appended.
                                        Constant.miroendURL = firstURL.replace(htmlName, "") + replaceName;
                                        XinydUtils.logE("sub version url: " + Constant.miroendURL);
                                    }
                                } else {
                                    Constant.miroendURL = firstURL;
                                }
                            }
                        }

                        XinydUtils.logE("miroend url: " + Constant.miroendURL);
                        if (TextUtils.isEmpty(Constant.miroendURL) || webView == null) {
                            //微端链接获取失败
                            MicroEndUtils.writeLogToFile("----Error: {microend url get failed}------");
                            XinydToastUtil.showMessage(activity, MicroEndUtils.getMessage("get_game_url_failed"));
                        } else {
                            MicroEndUtils.writeLogToFile("----get microend url success------");
                            // Decoding happens only on this success path and uses the one-argument
                            // URLDecoder.decode with the platform default charset; the failure
                            // path loads the URL as stored.
                            Constant.miroendURL = URLDecoder.decode(Constant.miroendURL);
                            XinydUtils.logE("Constant.miroendURL: " + Constant.miroendURL);
                            MicroEndUtils.writeLogToFile("----webview load url start:" + Constant.miroendURL + "------");

                            // For a URL ending in "/", split drops the trailing empty piece, so
                            // the segment before it is the one stripped.
                            String[] strArr = Constant.miroendURL.split("/");
                            String htmlName = strArr[strArr.length - 1];
                            rootPath = Constant.miroendURL.replace(htmlName, "");
                            XinydUtils.logE("rootPath: " + rootPath);
                            webView.loadUrl(Constant.miroendURL);
                        }
                    }
                });

            }

            @Override
            public void onFailed() {
                if (Constant.isFirstInstall) {
                    XinydAFTracking.tracking("af_get_game_package_info_failed", new HashMap());
                }
                MicroEndUtils.writeLogToFile("----Error: {get game package info failed}------");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a testURL this falls back to whatever Constant.miroendURL
                        // already holds, with no _md5 rewrite and no decoding.
                        if (!TextUtils.isEmpty(testURL)) {
                            Constant.miroendURL = testURL;
                        }
                        if (TextUtils.isEmpty(Constant.miroendURL) || webView == null) {
                            //微端链接获取失败
                            XinydToastUtil.showMessage(activity, MicroEndUtils.getMessage("get_game_url_failed"));
                        } else {
                            //设置WebView
                            String[] strArr = Constant.miroendURL.split("/");
                            String htmlName = strArr[strArr.length - 1];
                            rootPath = Constant.miroendURL.replace(htmlName, "");
                            XinydUtils.logE("rootPath: " + rootPath);
                            webView.loadUrl(Constant.miroendURL);
                        }

                    }
                });
            }
        });
        /**
         * 软键盘监听
         */
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootviewHeight = activity.getWindow().getDecorView().getHeight();
                Rect r = new Rect();
                View decorView = activity.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(r);

                // Decor height minus visible height; e.g. a decor height of 2000 with a visible
                // frame from 0 to 1200 gives 800, above the 500 threshold, so the keyboard is
                // reported shown with height 800.
                int offset = rootviewHeight - r.bottom + r.top;
                // Because of the keyboardHeight checks, only show and hide transitions are
                // reported; a height change while the keyboard stays open is not sent again.
                if (offset > rootviewHeight / 4 && keyboardHeight == 0) {
                    keyboardHeight = offset;
                    XinydUtils.logE("软键盘弹出");
                    MicroEndUtils.onKeyboardHeightChanged(keyboardHeight, rootviewHeight);
                } else if (offset <= rootviewHeight / 4 && keyboardHeight > 0) {
                    keyboardHeight = 0;
                    XinydUtils.logE("软键盘隐藏");
                    MicroEndUtils.onKeyboardHeightChanged(keyboardHeight, rootviewHeight);
                }
            }
        });

    }

    /**
     * Logs under the fixed tag CacheWebView at error level.
     */
    public static void logE(String message) {
        Log.e("CacheWebView", message);
    }
}
