/*
 * Bridge whose @JavascriptInterface methods the game page's JavaScript can call once the object is
 * added to a WebView. Each method takes one string, logs it with XinydUtils.logE and forwards to a
 * static MicroEndUtils method, passing the string on only where that method takes an argument.
 * WebView runs these calls on its own background thread, not the UI thread, and none of the
 * methods here switch threads. Two methods do their own work: uploadConsoleLog chains a ping
 * report into a log-file upload, and setNewNote parses JSON into HtmlGameVersionManager.
 */
package com.bravalio.platform.android.microend;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.HtmlGameVersionManager;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptCallNavite {

    /**
     * params is logged but not used; the same holds for every forward below that calls
     * MicroEndUtils with no argument, such as autoLogin, the social logins, getBindInfo and
     * exitGame.
     */
    @JavascriptInterface
    public void hideLoading(final String params) {
        XinydUtils.logE("hideLoading start,params:" + params);
        MicroEndUtils.hideLoading();
    }

    @JavascriptInterface
    public void autoLogin(final String params) {
        XinydUtils.logE("autoLogin start,params:" + params);
        MicroEndUtils.autoLogin();
    }

    @JavascriptInterface
    public void lastUserLogin(final String params) {
        XinydUtils.logE("autoLogin start,params:" + params);
        MicroEndUtils.lastUserLogin();
    }

    @JavascriptInterface
    public void facebookLogin(final String params) {
        XinydUtils.logE("facebookLogin start,params:" + params);
        MicroEndUtils.facebookLogin();
    }

    @JavascriptInterface
    public void googleLogin(final String params) {
        XinydUtils.logE("googleLogin start,params:" + params);
        MicroEndUtils.googleLogin();
    }

    @JavascriptInterface
    public void lineLogin(final String params) {
        XinydUtils.logE("lineLogin start,params:" + params);
        MicroEndUtils.lineLogin();
    }

    /**
     * The exposed name appPurchase maps to doPurchase; the raw string goes through unparsed, so
     * any JSON checking happens in the callee.
     */
    @JavascriptInterface
    public void appPurchase(final String params) {
        XinydUtils.logE("appPurchase start,params:" + params);
        MicroEndUtils.doPurchase(params);
    }

    /**
     * Bind and unbind pass the page's string through unchanged; getBindInfo below ignores its
     * string.
     */
    @JavascriptInterface
    public void tpBind(final String params) {
        XinydUtils.logE("tpBind start,params:" + params);
        MicroEndUtils.tpBind(params);
    }

    @JavascriptInterface
    public void tpUnBind(final String params) {
        XinydUtils.logE("tpUnBind start,params:" + params);
        MicroEndUtils.tpUnBind(params);
    }

    @JavascriptInterface
    public void getBindInfo(final String params) {
        XinydUtils.logE("getBindInfo start,params:" + params);
        MicroEndUtils.getBindInfo();
    }

    @JavascriptInterface
    public void getTpUserGameInfo(final String params) {
        XinydUtils.logE("getTpUserGameInfo start,params:" + params);
        MicroEndUtils.getTpUserGameInfo(params);
    }

    /**
     * Scheduling data travels as the raw string; clearing takes no argument, so it cannot target a
     * single notification from here.
     */
    @JavascriptInterface
    public void pushLocalNotification(final String params) {
        XinydUtils.logE("pushLocalNotification start,params:" + params);
        MicroEndUtils.pushLocalNotification(params);
    }

    @JavascriptInterface
    public void clearLocalNotification(final String params) {
        XinydUtils.logE("clearLocalNotification start,params:" + params);
        MicroEndUtils.clearLocalNotification();
    }

    @JavascriptInterface
    public void getFacebookFanCount(final String params) {
        XinydUtils.logE("getFacebookFanCount start,params:" + params);
        MicroEndUtils.getFacebookFanCount();
    }

    /**
     * The JS name translateFrontend maps to getTranslateFrontend, so a search by one name will not
     * find the other.
     */
    @JavascriptInterface
    public void translateFrontend(final String params) {
        XinydUtils.logE("translateFrontend start,params:" + params);
        MicroEndUtils.getTranslateFrontend(params);
    }

    @JavascriptInterface
    public void setLanguage(final String params) {
        XinydUtils.logE("setLanguage start,params:" + params);
        MicroEndUtils.setLanguage(params);
    }

    @JavascriptInterface
    public void fbShare(final String params) {
        XinydUtils.logE("fbShare start,params:" + params);
        MicroEndUtils.fbShare(params);
    }

    @JavascriptInterface
    public void accountLogin(final String params) {
        XinydUtils.logE("accountLogin start,params:" + params);
        MicroEndUtils.accountLogin(params);
    }

    @JavascriptInterface
    public void anonyUpgrade(final String params) {
        XinydUtils.logE("anonyUpgrade start,params:" + params);
        MicroEndUtils.anonyUpgrade(params);
    }

    /**
     * Page console output is written twice: once to logcat by logE here and again by the
     * MicroEndUtils console method.
     */
    @JavascriptInterface
    public void consoleLog(final String params) {
        XinydUtils.logE("consoleLog start,params:" + params);
        MicroEndUtils.consoleLog(params);
    }

    @JavascriptInterface
    public void consoleError(final String params) {
        XinydUtils.logE("consoleError start,params:" + params);
        MicroEndUtils.consoleError(params);
    }

    @JavascriptInterface
    public void consoleWarn(final String params) {
        XinydUtils.logE("consoleWarn start,params:" + params);
        MicroEndUtils.consoleWarn(params);
    }

    @JavascriptInterface
    public void openBrowser(final String params) {
        XinydUtils.logE("openBrowser start,params:" + params);
        MicroEndUtils.openBrowser(params);
    }

    @JavascriptInterface
    public void getAppBasicInfo(final String params) {
        XinydUtils.logE("getAppBasicInfo start,params:" + params);
        MicroEndUtils.getAppBasicInfo();
    }

    @JavascriptInterface
    public void showPayView(final String params) {
        XinydUtils.logE("showPayView start,params:" + params);
        MicroEndUtils.showPayView(params);
    }

    @JavascriptInterface
    public void exitGame(final String params) {
        XinydUtils.logE("exitGame start,params:" + params);
        MicroEndUtils.exitGame();
    }

    @JavascriptInterface
    public void afTracking(final String params) {
        XinydUtils.logE("afTracking start,params:" + params);
        MicroEndUtils.afTracking(params);
    }

    @JavascriptInterface
    public void copyToClipboard(final String params) {
        XinydUtils.logE("copyToClipboard start,params:" + params);
        MicroEndUtils.copyToClipboard(params);
    }

    @JavascriptInterface
    public void getCurrentVolume(final String params) {
        XinydUtils.logE("getCurrentVolume start,params:" + params);
        MicroEndUtils.getCurrentVolume();
    }

    /**
     * Takes no arguments, so the page cannot choose which cache files are cleared.
     */
    @JavascriptInterface
    public void clearCacheFile(final String params) {
        XinydUtils.logE("clearCacheFile start,params:" + params);
        MicroEndUtils.clearCacheFile();
    }
    
    @JavascriptInterface
    public void buySubscription(final String params) {
        XinydUtils.logE("buySubscription start,params:" + params);
        MicroEndUtils.buySubscription(params);
    }
    
    @JavascriptInterface
    public void pingURLs(final String params) {
        XinydUtils.logE("pingURLs start,params:" + params);
        MicroEndUtils.pingURLs(params);
    }

    /**
     * Unlike the other methods, params is neither logged nor used.
     */
    @JavascriptInterface
    public void uploadConsoleLog(final String params) {
        XinydUtils.logE("uploadConsoleLog start");
        // Sends a report with an empty ping address and an empty host list first, and starts the
        // upload only inside its completion callback, so the upload always waits for the report to
        // finish.
        PingUtils.reportMessageToBackupPlatformWithPingAddress("", new String[0], true, new XinydInterface.onReportPingResultListener() {
            @Override
            public void onComplete(JSONArray data) {
                // MicroEnd.initInActivity sets this path only when an external Downloads directory
                // exists; without one, or before that call, the name is null and nothing is
                // uploaded.
                if (TextUtils.isEmpty(MicroEnd.uploadConsoleFileName)) {
                    return;
                }
                PingUtils.uploadConsoleLog(MicroEnd.uploadConsoleFileName, new XinydInterface.onUploadGameLogFileListener() {
                    // Both outcomes are ignored, so the page is never told whether the upload
                    // worked.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(String message) {

                    }
                });
            }
        });
    }

    /**
     * These three log with a short prefix instead of the "start,params:" form used above.
     */
    @JavascriptInterface
    public void updateLoadingText(final String params) {
        XinydUtils.logE("updateLoadingText: " + params);
        MicroEndUtils.updateLoadingText(params);
    }

    @JavascriptInterface
    public void trackStart(final String params) {
        XinydUtils.logE("trackStart: " + params);
        MicroEndUtils.trackStart(params);
    }

    @JavascriptInterface
    public void logEvents(final String params) {
        XinydUtils.logE("log events: " + params);
        MicroEndUtils.logEvents(params);
    }

    /**
     * Expects JSON such as {"note":"1"}; a missing note key stores an empty string, and malformed
     * JSON is caught and printed so nothing is written.
     */
    @JavascriptInterface
    public void setNewNote(final String params) {
        XinydUtils.logE("setNewNote: " + params);
        try {
            JSONObject obj = new JSONObject(params);
            String note = obj.optString("note", "");
            // MicroEnd.initInActivity later reads a version from this same manager with
            // getVersionByGameId and skips firstURL when that value is "1".
            HtmlGameVersionManager.insertOrUpdateVersion(Constant.activity, note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration and real-name binding pass their string through unchanged, like the other
     * argument-taking forwards.
     */
    @JavascriptInterface
    public void registerAccount(final String params) {
        XinydUtils.logE("registerAccount: " + params);
        MicroEndUtils.registerAccount(params);
    }

    @JavascriptInterface
    public void bindRealName(final String params) {
        XinydUtils.logE("bindRealName: " + params);
        MicroEndUtils.bindRealName(params);
    }

}
