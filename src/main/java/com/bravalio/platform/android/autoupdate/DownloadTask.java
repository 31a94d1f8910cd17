/*
 * AsyncTask that downloads an update APK so that an interrupted download can resume. In the
 * background, getApkUrl asks the platform for the APK URL. getApkSize then follows up to 10
 * redirects to find the content length and the final URL (realUrl). If a complete file already
 * exists it is reused; otherwise old APKs are removed and a ranged GET appends to a ".tmp" file
 * through a RandomAccessFile. saveBreakFile then renames that file. Progress is published as a
 * percentage at most about every 500 ms. onPostExecute clears isLoading and reports the file name
 * or a failure to the listener.
 */
package com.bravalio.platform.android.autoupdate;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private final DownloadListener listener;
    private final String rootPath;
    /**
     * Size reported by the final URL; 0 marks a failed size lookup and ends the task.
     */
    private int contentLength;
    private String filename;
    /**
     * Counts hops inside getApkSize and is reset afterwards, so each lookup starts again from 0.
     */
    private int redirectCount=0;
    /**
     * Starts as the URL from the platform and is replaced in getApkSize by the URL that finally
     * answered 200 or 206, so the download does not repeat the redirects.
     */
    private String realUrl;
    /**
     * Bytes on disk including any earlier partial data, so the progress percentage continues from
     * where a resumed download left off.
     */
    private long mLoadedLen;
    /**
     * Set just before writing begins and cleared in onPostExecute; early returns before that point
     * leave it false.
     */
    public boolean isLoading;

    public DownloadTask(String rootPath, DownloadListener listener) {
        this.listener = listener;
        this.rootPath = rootPath;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        RandomAccessFile breakFile;
        HttpURLConnection con;
        XinydUtils.logE("DownloadTask doInBackground: ");
        try {
            String apkUrl = getApkUrl();
            realUrl = apkUrl;
            if (TextUtils.isEmpty(apkUrl)) {
                return false;
            }
            // The name comes from the platform URL, not the redirected one; for example,
            // ".../dl/game.apk" gives "game.apk".
            filename = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            XinydUtils.logE("filename: " + filename);
            contentLength = getApkSize(apkUrl);
            redirectCount = 0;
            if (contentLength == 0) {
                return false;
            }
            XinydUtils.logE("contentLength: " + contentLength);

            String savePath = rootPath + filename;
            File file = new File(savePath);
            if (file.exists()) {
                XinydUtils.logE("file.length: " + file.length());
                // A file at least as long as the server size counts as finished, and true is
                // returned without downloading, so the listener installs the existing file.
                if (file.length() >= contentLength) {
                    // has been downloaded successfully
                    XinydUtils.logE("The Apk file has been downloaded successfully");
                    return true;
                } else {
                    file.delete();
                }
            }
            // Removes every ".apk" in rootPath but leaves ".tmp" files, so the partial file below
            // can still be resumed.
            clearUpdate();
            URL url = new URL(realUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);

            File tmpFile = new File(savePath + ".tmp");
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
            isLoading = true;
            breakFile = new RandomAccessFile(tmpFile, "rw");
            InputStream in = null;
            try {
                mLoadedLen = tmpFile.length();
                XinydUtils.logE("tmpFile.length(): " + tmpFile.length());
                // Must be set before getInputStream, which sends the request; for example, a
                // 3,000,000-byte tmp file asks for "bytes=3000000-".
                con.setRequestProperty("Range", "bytes=" + mLoadedLen + "-");
                in = con.getInputStream();
                if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // full body returned, start the file over
                    mLoadedLen = 0;
                    breakFile.setLength(0);
                }
                // resume from the end of the partially downloaded file
                breakFile.seek(mLoadedLen);
                // The result of saveBreakFile becomes the task result passed to onPostExecute.
                return saveBreakFile(in, breakFile, tmpFile);
            } finally {
                try {
                    // saveBreakFile has already closed this file; closing a RandomAccessFile a
                    // second time has no effect.
                    breakFile.close();
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void clearUpdate() {
        File rootFile = new File(rootPath);
        File[] files = rootFile.listFiles();
        for (File file : files) {
            String filename = file.getName();
            if (filename.endsWith(".apk")) {
                file.delete();
            }
        }
    }

    private String getApkUrl() {
        HashMap<String, String> params = new HashMap<>();
        String result =
                XinydNetwork.makeRequest(
                        Constant.platformURL, params, "get_apk_url");
        XinydUtils.logE("get_apk_url, result: " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing error_code reads as -1 and is treated as failure; a non-zero code shows
            // error_msg as a toast, and null is returned either way.
            int errorCode = jsonObject.optInt("error_code", -1);
            String errorMsg = jsonObject.optString("error_msg", "");
            if (errorCode == 0) {
                String apkUrl = jsonObject.optString("apk_url");
                XinydUtils.logE("apkUrl: " + apkUrl);
                return apkUrl;
            } else {
                XinydToastUtil.showMessage(Constant.activity, errorMsg);
            }
        } catch (Exception e) {
            // A null or malformed response makes the JSONObject constructor throw, which ends here
            // and returns null.
            e.printStackTrace();
        }
        return null;
    }

    private int getApkSize(String apkUrl) {
        HttpURLConnection con = null;
        try {
            XinydUtils.logE("apkUrl: " + apkUrl);
            URL url = new URL(apkUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);
            int responseCode = con.getResponseCode();
            XinydUtils.logE("responseCode: " + responseCode);
            // Codes 301 to 399 follow the Location header recursively, counting hops; an empty
            // Location or more than 10 hops yields 0.
            if(responseCode > 300 && responseCode < 400) {
                String redirectHeader = con.getHeaderField("Location");
                XinydUtils.logE("redirectHeader: " + redirectHeader);
                if(!TextUtils.isEmpty(redirectHeader)){
                    if(redirectCount < 10) {
                        ++redirectCount;
                        return getApkSize(redirectHeader);
                    }else{
                        XinydUtils.logE("redirect too much times! ");
                        return 0;
                    }
                }

                return 0;
            } else if ((responseCode == 200) || (responseCode == 206)) {
                // Records the URL that actually served the file so doInBackground downloads from
                // it directly.
                realUrl = apkUrl;
                return con.getContentLength();
            } else {
                // Any other status is written to the network log and treated as size 0.
                SDKLog.writeTOFile("getApk size http error, responseCode: " + responseCode, "SDK_NETWORK_LOG");
                return 0;
            }
        } catch (IOException e) {
            SDKLog.writeTOFile(XinydNetwork.getExceptionAllInfo(e), "SDK_NETWORK_LOG");
            return 0;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // AsyncTask runs this on the main thread, so the listener can touch UI objects such as the
        // notification.
        listener.onUpdate(values[0]);
        XinydUtils.logE("onProgressUpdate progress: " + values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Also runs on the main thread, so AutoUpdater sees isLoading cleared before the listener
        // callbacks run.
        isLoading = false;
        XinydUtils.logE("onPostExecute, success: " + success);
        if (success) {
            listener.onSucceeded(filename);
        } else {
            listener.onFailed();
        }
    }

    private boolean saveBreakFile(InputStream inputStream, RandomAccessFile randomFile, File tmpFile) {
        XinydUtils.logE("saveBreakFile");
        try {
            writeToFile(inputStream, randomFile);
            String tmpPath = tmpFile.getAbsolutePath();
            // For example, ".../apk/game.apk.tmp" becomes ".../apk/game.apk", the path AutoUpdater
            // builds from rootPath and the file name.
            String tmpName = tmpPath.replace(".tmp", "");
            tmpFile.renameTo(new File(tmpName));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void writeToFile(InputStream inputStream, RandomAccessFile randomFile)
            throws IOException {
        // Copies in 8 KB chunks, adding each count to mLoadedLen so progress covers both resumed
        // and new bytes.
        byte[] bs = new byte[8192];
        int len;
        long start = System.currentTimeMillis();
        while ((len = inputStream.read(bs)) != -1) {
            randomFile.write(bs, 0, len);
            mLoadedLen += len;
            if (System.currentTimeMillis() - start > 500) { // update time interval
                // The long multiply comes before the divide, so 25,000,000 of 50,000,000 bytes
                // gives 2,500,000,000 / 50,000,000 = 50 without int overflow.
                publishProgress((int) (mLoadedLen * 100 / contentLength));
                start = System.currentTimeMillis();
            }
        }
    }

    /**
     * Every callback arrives on the main thread because each is called from onProgressUpdate or
     * onPostExecute.
     */
    public interface DownloadListener {
        void onUpdate(int progress);

        void onSucceeded(String filename);

        void onFailed();
    }
}
