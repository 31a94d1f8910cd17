/*
 * Opens share flows for Twitter, VK, LINE, the system share sheet and local images, then reports
 * each share to the platform server on a background thread. sdkShare and share store the caller's
 * listener in one static field, build a web-intent URL or a send intent, and launch it from
 * Constant.activity. URL and image launches use request code 1015, so the host activity must
 * forward its onActivityResult here for the stored listener to be called and cleared. Because the
 * field is static, a second share before that result replaces the first listener. An unknown
 * platform clears the listener and returns without recording anything.
 */
package com.bravalio.platform.android.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class XinydShareUtils {
    /**
     * Listener from the latest share call; onActivityResult calls it once and clears it, and
     * unknown platforms clear it.
     */
    private static XinydInterface.onThirdPartyShareListener mListener;

    /**
     * Shares a bare URL. An empty or null shareUrl launches nothing but is still recorded.
     * platform must be non-null because equals is called on it. For "mobile" the URL goes out as
     * text through the chooser, which is started without a request code, so that path never
     * reaches onActivityResult.
     */
    public static void sdkShare(String platform, String shareUrl, String shareType, XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        if (!TextUtils.isEmpty(shareUrl)) {
            if (platform.equals("mobile")) {
                shareTextToOtherApp(shareUrl);
            } else {
                try {
                    String url = "";
                    switch (platform) {
                        case "twitter":
                            url = "https://twitter.com/intent/tweet?url=" + URLEncoder.encode(shareUrl, "UTF-8");
                            break;
                        case "vk":
                            url = "https://vk.com/share.php?url=" + URLEncoder.encode(shareUrl, "UTF-8");
                            break;
                        case "line":
                            // Uri.encode percent-encodes instead, so a space becomes "%20" rather
                            // than "+".
                            url = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(shareUrl);
                            break;
                        case "mobile":
                            shareTextToOtherApp(shareUrl);
                            break;
                        // Unknown platform: nothing is launched and, because of the return,
                        // recordShareData is skipped.
                        default:
                            mListener = null;
                            return;
                    }
                    XinydUtils.logE(platform + " share url:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        // ACTION_VIEW on an https URL opens whichever browser or app handles that
                        // link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // onActivityResult matches request code 1015 to notify the listener.
                        Constant.activity.startActivityForResult(intent, 1015);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        recordShareData(platform, shareType);
    }

    /**
     * Builds a rich share. For the web platforms, title, text, image and redirect are packed into
     * a page address under Constant.platformURL, and that address is what the social site
     * receives. URLEncoder.encode throws on a null string, so every field used by the chosen
     * branch must be non-null; tags alone may be null or empty. For "instagram", imageUrl is
     * treated as a local file path.
     */
    public static void share(String platform, String shareType, String title, String text, String imageUrl, String redirectUrl, String tags, XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        if (platform.equals("instagram")) {
            instagramShare(imageUrl);
        } else {
            try {
                String url = "";
                switch (platform) {
                    // Hashtags have every "#" removed before encoding, so "#x,#y" becomes "x,y"
                    // and then "x%2Cy".
                    case "twitter":
                        // text and hashtags are encoded once. Each inner field is encoded,
                        // then the whole inner URL is encoded again. For example, a title "a&b"
                        // becomes "a%26b" and then "a%2526b".
                        url = "https://twitter.com/intent/tweet" +
                                "?text=" + URLEncoder.encode(text, "UTF-8") +
                                "&hashtags=" + (!TextUtils.isEmpty(tags) ? URLEncoder.encode(tags.replaceAll("#", ""), "UTF-8") : "") +
                                "&url=" + URLEncoder.encode(Constant.platformURL + "home/twitter_share?" +
                                        "&title=" + URLEncoder.encode(title, "UTF-8") +
                                        "&image=" + URLEncoder.encode(imageUrl, "UTF-8") +
                                        "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8"), "UTF-8");
                        break;
                    case "vk":
                        // Each inner field is encoded, then the whole inner URL is encoded
                        // again.
                        url = "https://vk.com/share.php?url=" + URLEncoder.encode(Constant.platformURL + "home/vk_share?" +
                                "&image=" + URLEncoder.encode(imageUrl, "UTF-8") +
                                "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8") +
                                "&title=" + URLEncoder.encode(title, "UTF-8"), "UTF-8");
                        break;
                    // The inner fields are form-encoded and the whole inner address is then passed
                    // through Uri.encode. That turns each "%" into "%25", so a title "a&b" ends as
                    // "a%2526b".
                    case "line":
                        url = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(Constant.platformURL + "home/line_share?" +
                                "&title=" + URLEncoder.encode(title, "UTF-8") +
                                "&description=" + URLEncoder.encode(text, "UTF-8") +
                                "&image=" + URLEncoder.encode(imageUrl, "UTF-8") +
                                "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8"));
                        break;
                    // Only text is sent here; title, image and redirect are ignored, and url stays
                    // empty, so the ACTION_VIEW launch below is skipped.
                    case "mobile":
                        shareTextToOtherApp(text);
                        break;
                    default:
                        mListener = null;
                        return;
                }
                XinydUtils.logD(platform + " share url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    XinydUtils.logE("share parse: " + uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Constant.activity.startActivityForResult(intent, 1015);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Also reached after an encoding failure and after the instagram and mobile paths.
        recordShareData(platform, shareType);
    }

    /**
     * A null or empty shareType sends nothing. Otherwise a new thread posts a "share:send" event
     * carrying shareType, "android" and platform as value_1 to value_3. The Constant fields are
     * read when the thread runs, not when this is called. Network exceptions are only printed, and
     * the caller is not told of them.
     */
    public static void recordShareData(final String platform, final String shareType) {
        if (TextUtils.isEmpty(shareType)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                map.put("event_name", "share:send");
                map.put("device_id", Constant.deviceID);
                // Sends an empty uid when no user is signed in.
                map.put("uid", Constant.currentUser == null ? "" : Constant.currentUser.getUserID());
                map.put("player_id", Constant.currentPlayerID);
                map.put("value_1", shareType);
                map.put("value_2", "android");
                map.put("value_3", platform);

                try {
                    String result = XinydNetwork.makeRequest(Constant.platformURL, map, "record_share_data");
                    XinydUtils.logD("record_share_data result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends text/plain through a chooser with an empty title. It uses startActivity, so no result
     * comes back here.
     */
    public static void shareTextToOtherApp(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        Constant.activity.startActivity(Intent.createChooser(intent, ""));
    }

    private static void instagramShare(String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        File media = new File(imagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // through the app's FileProvider: apps may not add files to the system's media store
            intent.putExtra(Intent.EXTRA_STREAM, XinydUtils.getFileContentUri(true, media));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
        }
        Intent chooser = Intent.createChooser(intent, "Share to");
        Constant.activity.startActivityForResult(chooser, 1015);
    }

    /**
     * Works like instagramShare but builds the content URI itself through FileProvider. Any
     * exception, such as a file outside the provider's configured paths, is written to SDKLog and
     * nothing is launched.
     */
    public static void shareImageToOtherApp(String imagePath) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            File file = new File(imagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must equal the provider authority declared for this package, or
                // getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            Intent chooser = Intent.createChooser(shareIntent, "Share to");
            Constant.activity.startActivityForResult(chooser, 1015);
        } catch(Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Call this from the host activity's onActivityResult. For 1015 the listener's onSuccessed
     * runs whatever resultCode and data are, then the listener is cleared, so a repeated result
     * does nothing. Other request codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1015:
                if (mListener != null) {
                    mListener.onSuccessed();

                    mListener = null;
                }
                break;
            default:
                break;
        }
    }
}
