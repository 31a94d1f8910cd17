/*
 * Sends the SDK's HTTP traffic and reports connection failures. API calls go through makeRequest,
 * which adds default fields to the caller's map, signs it, posts it as JSON to the platform host
 * and stores session cookies from the reply. On an I/O failure it tries Constant.rootPlatformURL
 * and then Constant.dnsURL. Failure reports run on background threads that gather device, DNS and
 * ping data and post them with makePostRequest to Constant.backupPlatformURL, up to three times
 * each. State is shared through Constant: the hosts, the current user's session, and platformURL,
 * which the DNS fallback overwrites; the request methods block their calling thread.
 */
package com.bravalio.platform.android.config;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.ping.Ping;
import com.bravalio.platform.android.ping.PingResult;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class XinydNetwork {
    /** Setting that points the DNS-over-HTTPS lookup elsewhere (runs point it at the platform stand-in). */
    public static final String DNS_RESOLVER_SETTING = "xinyd.dnsResolverURL";

    /**
     * Starts a thread that sends a GET to targetAddress and counts it reachable when the reply
     * text contains key, or "error_code" when key is empty. When it is not reachable, a
     * game_connect report is posted to the backup platform. The call returns at once and gives the
     * caller no result.
     */
    public static void testTargetAddressAvailable(String targetAddress, String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String checkKey = key;
                if (TextUtils.isEmpty(checkKey)) {
                    checkKey = "error_code";
                }

                HttpURLConnection urlConnection = null;
                boolean success = false;
                try {
                    URL url = new URL(targetAddress);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(100000);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.connect();

                    // A status of 400 or above makes getInputStream throw, so an error reply is
                    // handled in the catch below.
                    String result = readInputStream(urlConnection.getInputStream());
                    try {
                        success = result.contains(checkKey) ? true : false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // A null connection means the URL could not be built or opened, so there is no
                    // reply to inspect.
                    if (urlConnection == null) {
                        success = false;
                    } else {
                        try {
                            // An error reply still counts as success when its body holds the key;
                            // for example a 500 reply whose body contains "error_code" sets
                            // success to true.
                            String errorResult = readInputStream(urlConnection.getErrorStream());
                            success = errorResult.contains(checkKey) ? true : false;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            success = false;
                        }
                        try {
                            // Also tried in case the exception came after a readable reply; this
                            // read can only set success to true, never back to false.
                            String normalResult = readInputStream(urlConnection.getInputStream());
                            if (normalResult.contains(checkKey)) {
                                success = true;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } finally {
                    // report the failed connection to the backup platform
                    if (!success) {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "game_connect");
                        params.put("device_id", Constant.deviceID);
                        params.put("game_id", String.valueOf(Constant.gameID));
                        params.put("dns_ip", getDNSIP());

                        String message = "";
                        if (urlConnection != null) {
                            try {
                                // Reading the status here can itself fail; the message then stays
                                // empty.
                                message = urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            // Used only when no connection object was created, so there is no
                            // status to report.
                            message = "-233 no network or no connection";
                        }
                        params.put("message", message);

                        // When the ping gives null, the report falls back to resolving the host
                        // alone and is marked as a network error.
                        PingResult pingResult = Ping.ping(targetAddress, 20);
                        if (pingResult != null) {
                            params.put("target_ip", pingResult.getTargetIp());
                            params.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            params.put("target_domain", targetAddress);
                        } else {
                            String targetIP = Ping.getTargetIP(targetAddress);
                            params.put("target_ip", TextUtils.isEmpty(targetIP) ? targetAddress : targetIP);
                            params.put("error", "network_error");
                            params.put("target_domain", targetAddress);
                        }

                        if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
                            // Up to three posts. An empty reply from makePostRequest makes the
                            // JSON parse throw, which counts as a failed attempt; only error_code
                            // 0 ends the loop early.
                            for (int i = 0; i < 3; i++){
                                try {
                                    String resultForBackup = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                                    XinydUtils.logE("receive_sdk_error_info: " + resultForBackup);
                                    JSONObject jsonObject = new JSONObject(resultForBackup);
                                    int errorCode = jsonObject.optInt("error_code", -1);
                                    if (errorCode == 0) {
                                        break;
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Starts a thread that posts a web_connect report about Constant.platformURL, carrying the
     * given status code and body plus ping data. Nothing is sent when neither Wi-Fi nor mobile
     * data is connected, or when no backup host is set.
     */
    public static void testPlatformURLAvailable(String responseCode, String responseBody) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "web_connect");
                params.put("device_id", Constant.deviceID);
                params.put("game_id", String.valueOf(Constant.gameID));
                params.put("dns_ip", getDNSIP());
                params.put("response_code", responseCode);
                params.put("response_body", responseBody);

                // Checked after the map is built but before pinging, so an offline device does no
                // network work here.
                if (!isNetworkAvailable()) {
                    return;
                }

                PingResult pingResult = Ping.ping(Constant.platformURL, 20);
                if (pingResult != null) {
                    // Unlike the game_connect report, this one also carries the average delay from
                    // the ping.
                    params.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                    params.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                    params.put("delay", String.valueOf(pingResult.getAverageDelay()));
                    params.put("target_domain", Constant.platformURL);
                } else {
                    String targetIP = Ping.getTargetIP(Constant.platformURL);
                    params.put("target_ip", TextUtils.isEmpty(targetIP) ? Constant.platformURL : targetIP);
                    params.put("error", "net_work_error");
                    params.put("target_domain", Constant.platformURL);
                }

                if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
                    // Same three-try loop as in testTargetAddressAvailable; return ends the thread
                    // on the first error_code 0.
                    for (int i = 0; i < 3; i++){
                        try {
                            String result = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                            XinydUtils.logE("receive_sdk_error_info: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int errorCode = jsonObject.optInt("error_code", -1);
                            if (errorCode == 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Posts params as one flat JSON object and returns the reply body, or "" on any failure,
     * including a status of 400 or above, since getInputStream then throws. Unlike makeRequest it
     * adds no default fields, no sign and no cookie. It blocks for up to 10 s to connect and 100 s
     * per read.
     */
    public static String makePostRequest(String targetURL, Map<String, String> params) throws IOException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        Set<String> keys = params.keySet();
        Object[] dataArr = keys.toArray();
        Arrays.sort(dataArr);
        for (Object key : dataArr) {
            nameValuePairs.add(new BasicNameValuePair(String.valueOf(key), params.get(key)));
        }

        JSONObject paramJson = new JSONObject();
        try {
            // Values are copied by key, so a key whose value is null is left out of the JSON.
            for (String key : keys) {
                paramJson.put(key, params.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramString = String.valueOf(paramJson);
        XinydUtils.logD(targetURL + " : " + paramString);

        URL url;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        try {
            url = new URL(targetURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(100000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();

            // Closing the stream completes the request body before the reply is read.
            bos = new BufferedOutputStream(urlConnection.getOutputStream());
            bos.write(paramString.getBytes("UTF-8"));
            bos.flush();
            bos.close();
            // already closed, nothing left for the cleanup below
            bos = null;

            inputStream = urlConnection.getInputStream();
            return readInputStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same as the four-argument form, with no failure reports sent to the backup platform.
     */
    public static String makeRequest(final String url, final Map<String, String> params, final String mid){
        return makeRequest(url, params, mid,false);
    }

    /**
     * Sends one signed API call to url and returns the reply body, moving to
     * Constant.rootPlatformURL and then Constant.dnsURL while the attempt returns the "root"
     * marker. Example: a timeout on url gives "root", and the root host gives "root" as well. With
     * dnsURL set, platformURL is switched to dnsURL for later calls and the call is repeated
     * there. All attempts share params, so the defaults added by the first attempt carry over.
     */
    public static String makeRequest(final String url, final Map<String, String> params, final String mid, boolean reportToBackup){
        String bodyOrErrorMessage = "";
        bodyOrErrorMessage = makeRequestWithException(url, params, mid, reportToBackup);
        if (bodyOrErrorMessage.equals("root")) {  // root 域名
            bodyOrErrorMessage = makeRequestWithException(Constant.rootPlatformURL, params, mid, reportToBackup);
            // the dns host is tried only once, so a failing dns host cannot recurse forever
            if (bodyOrErrorMessage.equals("root") && !TextUtils.isEmpty(Constant.dnsURL) && !Constant.dnsURL.equals(url)){ // dns 服务器解析
                // From here on, calls that read Constant.platformURL go straight to the DNS host.
                Constant.platformURL = Constant.dnsURL;
                bodyOrErrorMessage = makeRequest(Constant.dnsURL, params, mid, reportToBackup);
            }
        }
        // the marker is not a body: after the last fallback the caller gets ""
        return bodyOrErrorMessage.equals("root") ? "" : bodyOrErrorMessage;
    }

    /**
     * Sends params once to url + "server/mobile_api_new/" and returns the body. It returns "" on
     * most failures, or the marker "root" when an I/O failure should move on to the root host. The
     * caller's map is changed: missing defaults are added and client_secret is removed. A second
     * attempt with the same map therefore signs with Constant.clientSecret.
     */
    private static String makeRequestWithException(final String url, final Map<String, String> params, final String mid, boolean reportToBackup){
        // Each default is added only when its key is absent, so a value the caller supplied is
        // kept, even an empty one.
        if (!params.containsKey("client_secret")) {
            params.put("client_secret", Constant.clientSecret);
        }
        if (!params.containsKey("client_id")) {
            params.put("client_id", Constant.clientID);
        }
        if (!params.containsKey("device_id")) {
            params.put("device_id", Constant.deviceID);
        }
        if (!params.containsKey("game_id")) {
            params.put("game_id", String.valueOf(Constant.gameID));
        }
        if (!params.containsKey("lang")){
            params.put("lang", Constant.language);
        }
        if (!params.containsKey("sdk_version")){
            params.put("sdk_version", "2.201008.1");
        }
        // These two keys are added only when Constant holds a non-empty value; otherwise they stay
        // out of both the sign and the payload.
        if (!params.containsKey("attribute_lang")){
            if (!TextUtils.isEmpty(Constant.attributeLang)) {
                params.put("attribute_lang", Constant.attributeLang);
            }
        }
        if (!params.containsKey("package_name")){
            if (!TextUtils.isEmpty(Constant.packageName)) {
                params.put("package_name", Constant.packageName);
            }
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // keys is a live view of params, so removing client_secret later also drops it from the
        // payload loop below.
        Set<String> keys = params.keySet();
        Object[] dataArr = keys.toArray();
        // The sign covers keys in sorted order: with b=2 and a=1 the signed text is "a=1&b=2",
        // whatever order the map gives.
        Arrays.sort(dataArr);
        for (Object key : dataArr) {
            // a null value is not sent in the JSON, so it stays out of the sign too
            if (params.get(key) != null) {
                nameValuePairs.add(new BasicNameValuePair(String.valueOf(key), params.get(key)));
            }
        }

        // A fresh manager is installed as the process-wide default on every call. The response
        // cookies are read from this connection's own headers below. This also replaces any cookie
        // handler set elsewhere in the process.
        CookieHandler.setDefault(new CookieManager());
        // format URL-encodes each pair and joins the pairs with &, and decoding turns the text
        // back into raw values, so the hash is taken over plain key=value text. The signed text
        // includes client_secret, which is removed right after so it is not sent.
        String sign = XinydUtils.md5(URLDecoder.decode(URLEncodedUtils.format(nameValuePairs, "utf-8")));
        params.remove("client_secret");

        // The body takes the form {"mid": mid, "payload": {params..., "sign": sign}}.
        JSONObject paramJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : keys){
                paramJson.put(key, params.get(key));
            }
            paramJson.put("sign", sign);
            jsonObject.put("mid", mid);
            jsonObject.put("payload", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        URL url2;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        try {
            // The path is appended directly, so url must end with a slash.
            url2 = new URL(url + "server/mobile_api_new/");
            urlConnection = (HttpURLConnection) url2.openConnection();

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(100000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            String cookie = "";
            // The Cookie header is filled only when all four session fields are non-empty;
            // otherwise an empty header is sent.
            if(Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserSession().getSID()) && !TextUtils.isEmpty(Constant.currentUser.getUserSession().getToken()) && !TextUtils.isEmpty(Constant.currentUser.getUserSession().getUID()) && !TextUtils.isEmpty(Constant.currentUser.getUserSession().getUNAME())){
                cookie = "QQWSID=" + Constant.currentUser.getUserSession().getSID() + ";QQWTOKEN=" + Constant.currentUser.getUserSession().getToken() + ";QQWUID=" + Constant.currentUser.getUserSession().getUID() + ";QQWUNAME=" + Constant.currentUser.getUserSession().getUNAME();
            }
            urlConnection.setRequestProperty("Cookie", cookie);
            urlConnection.connect();

            bos = new BufferedOutputStream(urlConnection.getOutputStream());
            String paramString = String.valueOf(jsonObject);
            XinydUtils.logD(mid + " : " + paramString);
            bos.write(paramString.getBytes("UTF-8"));
            bos.flush();
            bos.close();
            // already closed, nothing left for the cleanup below
            bos = null;

            // the response cookies are taken from this connection's Set-Cookie headers
            for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key, hence the null check before matching
                // Set-Cookie.
                if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    for (String value : header.getValue()) {
                        List<HttpCookie> cookies;
                        try {
                            // A header value that cannot be parsed is skipped without affecting
                            // the others.
                            cookies = HttpCookie.parse(value);
                        } catch (IllegalArgumentException ignored) {
                            continue;
                        }
                        for (HttpCookie httpCookie : cookies){
                            // Each cookie is passed as name=value text; setCookie stores the known
                            // names in the current session, so the next call sends them back in
                            // the Cookie header.
                            setCookie(httpCookie.toString());
                        }
                    }
                }
            }

            inputStream = urlConnection.getInputStream();
            return readInputStream(inputStream);
        } catch (MalformedURLException e) {
            XinydUtils.logE("makeRequest mid: "+ mid + ", MalformedURLException: " + e.getMessage());
            if (reportToBackup) {
                testPlatformURLToSendResponse(urlConnection, "");
            }
        } catch (IOException e){
            XinydUtils.logE("makeRequest mid: "+ mid + ", IOException: " + e.getMessage());
            if (reportToBackup) {
                testPlatformURLToSendResponse(urlConnection, "");
            }
            // a 502 gives up, any other failure asks for the root host
            try {
                // A 502 on an open connection while a root host is set returns "" and stops the
                // fallback. An error while reading the status, or an empty root host, still gives
                // "root".
                if (!TextUtils.isEmpty(Constant.rootPlatformURL) && urlConnection != null && urlConnection.getResponseCode() == 502) {
                    return "";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return "root";
        } catch (Exception e) {
            // Failures other than I/O, such as runtime exceptions, return "" and skip the
            // fallback.
            XinydUtils.logE("makeRequest mid: "+ mid + ", Exception: " + e.getMessage());
            e.printStackTrace();
            if (reportToBackup) {
                testPlatformURLToSendResponse(urlConnection, "");
            }
        } finally {
            // All closes share one try, so a failing close silently skips the ones after it.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
        // Reached after the MalformedURLException and general catch blocks.
        return "";
    }

    /**
     * Reads the whole stream as text and closes it. Lines are joined with no separator, so lines
     * "a" and "b" become "ab". A null stream, which getErrorStream can return, yields "". The
     * reader uses the platform default charset.
     */
    public static String readInputStream(InputStream inputStream) throws IOException {
        if (inputStream == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 1024);
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        inputStream.close();
        return sb.toString();
    }

    /**
     * Stores one cookie's value in the current user's session, taking the text after the first
     * "=", so "QQWSID=abc=1" sets the SID to "abc=1". Names are matched by substring in the order
     * shown. Other cookies are ignored, and nothing is stored while Constant.currentUser is null.
     */
    private static void setCookie(String cookie){
        if (Constant.currentUser == null) {
            return;
        }
        XinydUserSession session = Constant.currentUser.getUserSession();
        if (cookie.contains("QQWSID")){
            session.setSID(cookie.split("=", 2)[1]);
        }else if (cookie.contains("QQWUID")){
            session.setUID(cookie.split("=", 2)[1]);
        }else if (cookie.contains("QQWUNAME")){
            session.setUNAME(cookie.split("=", 2)[1]);
        }else if (cookie.contains("QQWTOKEN")){
            session.setTOKEN(cookie.split("=", 2)[1]);
        }
    }

    /**
     * Returns the first line that getprop prints for net.dns1. It gives "" when the command cannot
     * run, or null when the command prints nothing. The process is destroyed afterwards in every
     * case.
     */
    private static String getDNSIP(){
        String dnsIP = "";
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("getprop net.dns1"); // example: 192.168.1.1
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            dnsIP = reader.readLine();
            XinydUtils.logE("dnsIP: " + dnsIP);
        } catch (IOException ignored){
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return dnsIP;
    }

    /**
     * Reads the failed connection's status code, "" when there is no connection or the read fails,
     * and starts a web_connect report with it. Each caller in this class passes "" as body.
     */
    private static void testPlatformURLToSendResponse(HttpURLConnection urlConnection, String body){

        String code = "";
        try {
            if (urlConnection != null) {
                code = String.valueOf(urlConnection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        XinydUtils.logE("testPlatformURLToSendResponse, code: " + code + " ,body: " + body);
        testPlatformURLAvailable(code, body);
    }

    /**
     * Starts a thread that posts a game_connect report with message to the backup platform, up to
     * three times until error_code 0. With isShow, a toast appears after the third non-zero code
     * and after every exception, so three failed posts can show three toasts. Does nothing when no
     * backup host is set.
     */
    public static void reportMessageToBackupPlatform(final String message, final boolean isShow){
        if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
            new Thread() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "game_connect");
                    params.put("device_id", Constant.deviceID);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("message", message);
                    params.put("dns_ip", getDNSIP());
                    for (int i = 0; i < 3; i++){
                        try {
                            String result = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                            JSONObject jsonObject = new JSONObject(result);
                            int errorCode = jsonObject.optInt("error_code", -1);
                            if (errorCode == 0) {
                                return;
                            }else {
                                if (i == 2 && isShow) {
                                    XinydToastUtil.showMessage(Constant.activity, "report msg to backup platform failed, errorCode: " + jsonObject.optInt("error_code", -1));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isShow) {
                                XinydToastUtil.showMessage(Constant.activity, "report msg to backup platform failed, errorMsg: " + e.getMessage());
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Same as the two-argument form, with toasts shown on failure.
     */
    public static void reportMessageToBackupPlatform(final String message) {
        reportMessageToBackupPlatform(message, true);
    }

    /**
     * True only for a connected Wi-Fi or mobile network; other network types count as offline.
     * Constant.activity must be set before this runs.
     */
    private static boolean isNetworkAvailable(){
        boolean netstat=false;
        ConnectivityManager connectivity = (ConnectivityManager)Constant.activity.getApplicationContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netstat = true;
                }
            }
        }
        return  netstat;
    }

    /**
     * Resolves the host of Constant.platformURL with a JSON DNS-over-HTTPS query on the calling
     * thread and passes the answer to listener. The query is resolver?name=host&type=A, with a 1 s
     * connect timeout. On any failure, including a reply with no Answer array, the listener still
     * receives onSuccessed with "".
     */
    public static void getGoogleDNS(XinydInterface.onGetGoogleDNSListener listener) {
        String dns = "";
        try {
            String urlString = System.getProperty(DNS_RESOLVER_SETTING, "https://dns.google/resolve") + "?name=" + new URL(Constant.platformURL).getHost() + "&type=A";
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            String result = readInputStream(urlConnection.getInputStream());
            XinydUtils.logE("result ---> " + result);

            JSONObject jsonObject =  new JSONObject(result);
            JSONArray answerArray = jsonObject.optJSONArray("Answer");
            // Each entry overwrites dns, so with two answers only the second one is reported.
            for (int i = 0; i < answerArray.length(); i++) {
                dns = answerArray.getJSONObject(i).optString("data", "");
                XinydUtils.logE("data ---> " + dns);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onSuccessed(dns);
        }
    }

    /**
     * True when the device has any connected network. context may be an Activity; null gives
     * false.
     */
    public static boolean isNetConnection(android.content.Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Unlike isNetworkAvailable, any connected network type counts here.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The exception's full stack trace, causes included, as printStackTrace prints it. */
    public static String getExceptionAllInfo(Exception e) {
        java.io.StringWriter writer = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * makeRequest on Constant.platformURL, run on the calling thread, so never call it from the
     * main thread. Like makeRequest it may fall back to the root and DNS hosts.
     */
    public static CommonResult makeApiRequestCurrThread(HashMap<String, String> params, String mid) {
        // makeRequest changes params: defaults are added and client_secret is removed.
        return new CommonResult(makeRequest(Constant.platformURL, params, mid));
    }

    /**
     * Like makeApiRequestCurrThread but sent to Constant.platformURL only: a failure is returned as
     * is, without the root/DNS fallback that would also replace Constant.platformURL.
     */
    public static CommonResult makeApiRequestCurrThreadOrigUrl(HashMap<String, String> params, String mid) {
        String body = makeRequestWithException(Constant.platformURL, params, mid, false);
        // The "root" marker from an I/O failure becomes "" here, since no fallback runs.
        return new CommonResult(body.equals("root") ? "" : body);
    }

}
