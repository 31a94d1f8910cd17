/*
 * A WebView that hosts the game page and serves its files from bundled assets, from a download
 * cache on external storage, or from the network. Each request goes through
 * shouldInterceptRequest, which strips MicroEnd.rootPath from the URL and first tries the asset
 * under "static/". For suffixes in SUFFIX it then checks the cache, and a miss starts a background
 * download into the cache unless one for that path is already running, while the current request
 * goes to the network. Cached .js files whose name carries an MD5 are checked against their
 * content and deleted on mismatch. Cache paths come from Constant.activity, and the constructor's
 * Activity is used for assets, the file chooser and the debuggable flag.
 */
package com.bravalio.platform.android.microend.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.microend.JavaScriptCallNavite;
import com.bravalio.platform.android.microend.MicroEnd;
import com.bravalio.platform.android.microend.MicroEndUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class GameWebView extends WebView {

    private Activity mActivity;
    /**
     * The suffix is the text after the last dot of the URL's final segment, compared exactly:
     * "bg.png" matches, while "bg.PNG" and "main.js?v=2" (suffix "js?v=2") do not.
     */
    private static ArrayList<String> SUFFIX = new ArrayList<>();
    /**
     * Holds the absolute cache paths that have a download thread running. It is shared by all
     * instances and guarded by synchronizing on the set itself.
     */
    private static final Set<String> DOWNLOADING = new HashSet<>();

    static {
        SUFFIX.add("png");
        SUFFIX.add("mp3");
        SUFFIX.add("otf");
        SUFFIX.add("pvr");
        SUFFIX.add("dbbin");
        SUFFIX.add("json");
        SUFFIX.add("js");
    }

    public GameWebView(Context context) {
        super(context);
        // A non-Activity Context makes this cast throw ClassCastException.
        this.mActivity = (Activity) context;
        init();
    }

    private void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.BLACK);
        setGameWebSettings();
        setGameWebViewClient();
        setGameWebChromeClient();
    }

    private void setGameWebSettings() {
        WebSettings gameWebSettings = this.getSettings();
        gameWebSettings.setSupportZoom(false);
        gameWebSettings.setLoadWithOverviewMode(true);
        gameWebSettings.setUseWideViewPort(true);
        gameWebSettings.setDefaultTextEncodingName("utf-8");
        gameWebSettings.setLoadsImagesAutomatically(true);
        gameWebSettings.setJavaScriptEnabled(true);
        gameWebSettings.setSupportMultipleWindows(false);
        gameWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        gameWebSettings.setDomStorageEnabled(true);
        gameWebSettings.setAllowFileAccess(true);
        gameWebSettings.setMediaPlaybackRequiresUserGesture(false);
        gameWebSettings.setTextZoom(100);
        // Script gets no access through file: URLs; the game's files come through
        // shouldInterceptRequest.
        gameWebSettings.setAllowFileAccessFromFileURLs(false);
        // If the reflective call fails, the exception is swallowed and that setting keeps its
        // default.
        try {
            Method m = gameWebSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
            if (m != null) {
                m.invoke(gameWebSettings, new Object[]{false});
            }
        } catch (Exception e) {
        }
        // setWebContentsDebuggingEnabled is static, so in debuggable builds it opens every WebView
        // in the process to remote debugging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.setWebContentsDebuggingEnabled(true);
        }
        // Page scripts reach a JavaScriptCallNavite instance through the global name androidApp.
        this.addJavascriptInterface(new JavaScriptCallNavite(), "androidApp");
    }

    private void setGameWebViewClient() {
        this.setWebViewClient(new WebViewClient() {
            // -- 1 使用shouldInterceptRequest 方法拦截文件访问并进行处理
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String[] strings = url.split("/");
                String fileName = strings[strings.length - 1];
                String[] fileStrings = fileName.split("\\.");
                String suffix = fileStrings[fileStrings.length - 1];

                // A URL outside rootPath keeps its full text, so the asset lookup fails and the
                // cache path is built from the whole URL.
                String filePath = url.replace(MicroEnd.rootPath, "");

                // WebView before API 21 calls only this overload. Here only listed suffixes are
                // looked up in assets or the cache, and everything else goes straight to default
                // loading.
                if (SUFFIX.contains(suffix)) {
                    try {
                        MicroEnd.logE("from assets: " + url);
                        WebResourceResponse webResourceResponse = loadFromAssets(filePath);
                        return webResourceResponse;
                    } catch (Exception e) {
                        // A cache hit needs a non-empty file. On a miss, hasFileInCache may start
                        // a download and returns false at once, so this request never waits for
                        // it.
                        if (hasFileInCache(url, filePath, fileName)) {
                            // A .js file whose hash does not match is deleted, so the next request
                            // finds no cache entry and downloads it again.
                            boolean checkRes = checkJSFileMD5(filePath, fileName);
                            if (!checkRes) {
                                XinydUtils.logE("checkJSFileMD5 error: " + url);
                                return super.shouldInterceptRequest(view, url);
                            }
                            MicroEnd.logE("from cache: " + url);
                            try {
                                WebResourceResponse webResourceResponse1 = loadFromCache(filePath);
                                return webResourceResponse1;
                            } catch (Exception e0) {
                                XinydUtils.logE("cache error: " + url);
                                return super.shouldInterceptRequest(view, url);
                            }
                        } else {
                            MicroEnd.logE("from server: " + url);
                            return super.shouldInterceptRequest(view, url);
                        }
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String[] strings = url.split("/");
                String fileName = strings[strings.length - 1];
                String[] fileStrings = fileName.split("\\.");
                String suffix = fileStrings[fileStrings.length - 1];

                String filePath = url.replace(MicroEnd.rootPath, "");
                try {
                    WebResourceResponse webResourceResponse = loadFromAssets(filePath);
                    MicroEnd.logE("from assets: " + url);
                    return webResourceResponse;
                } catch (Exception e) {
                    // 对文件进行校验，如果符合后缀名SUFFIX，默认需要对文件进行完整性校验
                    if (SUFFIX.contains(suffix)) {
                        if (hasFileInCache(url, filePath, fileName)) {
                            boolean checkRes = checkJSFileMD5(filePath, fileName);
                            if (!checkRes) {
                                XinydUtils.logE("checkJSFileMD5 error: " + url);
                                return super.shouldInterceptRequest(view, request);
                            }
                            MicroEnd.logE("from cache: " + url);
                            try {
                                WebResourceResponse webResourceResponse1 = loadFromCache(filePath);
                                return webResourceResponse1;
                            } catch (Exception e0) {
                                XinydUtils.logE("cache error: " + url);
                                return super.shouldInterceptRequest(view, request);
                            }
                        } else {
                            // 缓存中没有，直接从服务器请求
                            try {
                                MicroEnd.logE("from server: " + url);
                                // This fetch runs beside the background download that
                                // hasFileInCache may have just started, so a first miss is fetched
                                // once for display and once into the cache. The WebView reads the
                                // returned stream.
                                URL getUrl = new URL(url);
                                HttpURLConnection conection = (HttpURLConnection) getUrl.openConnection();
                                InputStream stream = conection.getInputStream();
                                WebResourceResponse resourceResponse = new WebResourceResponse("*/*", "utf-8", stream);
                                return resourceResponse;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                MicroEnd.logE("from server Exception: " + url);
                            }
                            // On any network error, the WebView's own loading takes over.
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                    else {
                        return super.shouldInterceptRequest(view, request);
                    }
                }
            }

            // -- 2 在页面处理中添加log
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MicroEndUtils.writeLogToFile("----webview  onPageStarted------");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MicroEndUtils.writeLogToFile("----webview  onPageFinished------");
            }
        });
    }

    private void setGameWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            //Android>5.0才会调用此方法
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true means this stored callback must later receive the picked URIs, or
                // null if the user cancels. The activity gets the result under
                // MicroEnd.RESULT_CODE_FILE_CHOOSER.
                MicroEnd.uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                MicroEnd.RESULT_CODE_FILE_CHOOSER);
    }

    private WebResourceResponse loadFromAssets(String filePath) throws IOException {
        // A missing asset throws IOException, and the callers treat that as the signal to fall
        // back to the cache or the network.
        InputStream imageStream = mActivity.getBaseContext().getAssets().open("static/" + filePath);
        WebResourceResponse resourceResponse = new WebResourceResponse("*/*", "utf-8", imageStream);
        return resourceResponse;
    }

    /**
     * Returns true only when a non-empty file exists at <external
     * files>/Download/webview/cache/<filePath>. Otherwise it may start a download thread and
     * returns false without waiting.
     */
    private boolean hasFileInCache(String url, final String filePath, final String fileName) {
        File targetFile = null;
        File target = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable. Caching is then
        // skipped and every request goes to the network.
        if (null == target) {
            return false;
        }
        // A .nomedia file keeps the media scanner from indexing the cached png and mp3 files.
        File m_nomedia = new File(target.getAbsolutePath() + "/webview/cache/.nomedia");
        if (!m_nomedia.exists()) {
            try {
                m_nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String fileSDCardPath = target.getAbsolutePath() + "/webview/cache/" + filePath;
        targetFile = new File(fileSDCardPath);
        if (targetFile.exists()) {
            // A zero-length file counts as missing.
            if (targetFile.length() > 0) {
                return true;
            }
        }
        synchronized (DOWNLOADING) {
            // add returns false when the path is already being downloaded, which stops two threads
            // from writing the same .tmp file.
            if (!DOWNLOADING.add(fileSDCardPath)) {
                return false;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                try {
                    // 断点续传
                    URL httpUrl = new URL(url);
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    // Downloads go to "<path>.tmp" and are renamed only when complete, so a cache
                    // hit never sees a partial file. length() is 0 when the file does not exist.
                    final File file = new File(fileSDCardPath + ".tmp");
                    long fileSize = file.length();
                    if (file.exists()) {
                        RandomAccessFile raFile = new RandomAccessFile(file, "rw");
                        raFile.seek(fileSize);
                        //Range：断点续传（指定获取数据范围） http协议中的Header
                        conn.setRequestProperty("Range", "bytes=" + fileSize + "-");
                        // getInputStream opens the connection, and an error status throws here,
                        // ending in the catch below.
                        inputStream = conn.getInputStream();
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            raFile.setLength(0);
                        }
                        saveBreakFile(inputStream, raFile, file, fileName);
                    } else {
                        inputStream = conn.getInputStream();
                        saveFile(inputStream, filePath, fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The path is released whatever the outcome, so a failed download is retried
                    // on a later request.
                    synchronized (DOWNLOADING) {
                        DOWNLOADING.remove(fileSDCardPath);
                    }
                }
            }
        }).start();
        return false;
    }

    /**
     * 保存断点下载文件
     *
     * @param inputStream
     * @param raFile
     * @param file
     * @param fileName
     */

    private void saveBreakFile(InputStream inputStream, RandomAccessFile raFile, File file, String fileName) {
        try {
            int bufLen;
            byte[] buffer = new byte[1024 * 4];
            // If the stream breaks midway, the partial .tmp stays and the next attempt resumes it
            // through the Range path.
            while ((bufLen = inputStream.read(buffer)) != -1) {
                raFile.write(buffer, 0, bufLen);
            }
            final String filePath = file.getAbsolutePath().replace(".tmp", "");
            File newfile = new File(filePath);
            file.renameTo(newfile);
            // The hash check runs after the rename, and a .js file that fails it is deleted from
            // the cache.
            checkJSFileMD5(newfile, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                raFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存文件
     *
     * @param inputStream
     * @param filePath
     * @param fileName
     */

    private void saveFile(InputStream inputStream, String filePath, String fileName) {
        /** 监测SD卡是否是可用状态 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/webview/cache/" + filePath;
            // Example: ".../cache/res/bg.png" with fileName "bg.png" gives the directory
            // ".../cache/res/".
            File parentFile = new File(root.replace(fileName, ""));
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/webview/cache/" + filePath + ".tmp");
            // The caller only gets here when no .tmp existed at its check. If one has appeared
            // since, nothing is written.
            if (!file.exists()) {
                /*生成空文件*/
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    XinydUtils.logE("create image file failed:" + filePath);
                }
                FileOutputStream outputStream = null;
                try {
                    /**开始下载*/
                    outputStream = new FileOutputStream(file);
                    int bufLen;
                    byte[] buffer = new byte[1024 * 4];
                    while ((bufLen = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bufLen);
                    }
                    File newfile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/webview/cache/" + filePath);
                    // The rename happens only after the whole stream is copied. An interrupted
                    // copy leaves a .tmp file that a later attempt resumes.
                    file.renameTo(newfile);
                    checkJSFileMD5(newfile, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean checkJSFileMD5(String fileTarget, String fileName) {
        // The string form resolves the path under the same cache root that hasFileInCache and
        // loadFromCache use.
        String cacheFilePath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/webview/cache/" + fileTarget;
        File file = new File(cacheFilePath);
        return checkJSFileMD5(file, fileName);
    }

    private boolean checkJSFileMD5(File file, String fileName) {
        XinydUtils.logE("checkJSFileMD5 fileName: " + fileName);
        String[] strings = fileName.split("\\.");
        String suffix = strings[strings.length - 1];
        // Example: "main.min.js" gives md5Content "min" and is accepted without hashing.
        // "app.<hash>.js" is compared with the lowercase hex MD5 of the content. Other suffixes
        // always pass.
        String md5Content = strings[strings.length - 2];
        XinydUtils.logE("checkJSFileMD5 suffix: " + suffix);
        XinydUtils.logE("checkJSFileMD5 MD5Content: " + md5Content);
        if (suffix.equals("js")) {
            // 检查文件名中的md5是否与文件内容匹配
            if (md5Content.equals("min")) {
                return true;
            }
            // getFileMD5 returns null for a missing file, so the comparison fails and false is
            // returned.
            String fileMD5 = getFileMD5(file);
            XinydUtils.logE("checkJSFileMD5 fileMD5: " + fileMD5);
            if (!md5Content.equals(fileMD5)) {
                XinydUtils.logE("JS file: " + fileName + " is wrong");
                file.delete();
                return false;
            }
        }
        // 其他文件直接返回true
        return true;
    }

    /**
     * 获取文件md5值
     *
     * @param file
     * @return
     */
    private static String getFileMD5(File file) {
        // Returns null when the path is not a regular file or reading fails.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param src
     * @return
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask turns a signed byte such as -1 into 255, which becomes "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single digits are padded, so 0x0A becomes "0a" and a 16-byte MD5 always becomes 32
            // characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private WebResourceResponse loadFromCache(String filePath) throws IOException {
        String cacheFilePath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/webview/cache/" + filePath;
        // A missing file throws FileNotFoundException, which the callers turn into a network
        // fallback.
        InputStream imageStream = new FileInputStream(new File(cacheFilePath));
        WebResourceResponse resourceResponse = new WebResourceResponse("*/*", "utf-8", imageStream);
        return resourceResponse;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll request is pinned to (0, 0), so the game view never scrolls.
        super.scrollTo(0, 0);
    }
}
