/*
 * Shows a full-screen privacy consent overlay as a window added straight to the activity's
 * WindowManager, then records the performance and marketing cookie choices. configPrivacyInfo must
 * run before checkAndShowPolicy, because it sets needShow and the shared static privacyInfo from
 * server JSON. checkAndShowPolicy then either calls the listener at once or opens the first page.
 * From the first page, a settings link stacks the second page on the same FrameLayout. Whichever
 * page closes removes the window and passes the two states to updatePrivacyState, which stores the
 * version locally and pushes the states to the tracking classes and to PrivacyNetworkUtils.
 * showPrivacyDialogView opens only the second page, with no back button.
 */
package com.bravalio.platform.android.privacy;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.XinydInterface.onCloseListener;
import com.bravalio.platform.android.XinydInterface.onPrivacyCloseListener;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class PrivacyPolicyDialog {

    /** 标识是否需要显示隐私弹窗 */
    private static boolean needShow = false;

    /**
     * Shared-preferences key for the last accepted policy version, written by savePrivacyVersion
     * and read by getPrivacyVersion.
     */
    private static String PRIVACY_VERSION = "privacy_version";

    // 网络获取的隐私数据
    public static PrivacyInfo privacyInfo;


    /**
     * Every view operation runs inside a runnable posted to the UI thread. mActivity is captured
     * first, so all callbacks below use the same activity even if Constant.activity is reassigned
     * later.
     */
    public static void showDialog(onPrivacyCloseListener listener) {
        final Activity mActivity = Constant.activity;
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 第一页隐私弹窗
                PrivacyDialogViewFirstPage privacyDialogView = new PrivacyDialogViewFirstPage(mActivity);
                // mainLayout holds the dimmed background, and pages are added on top of it.
                // FrameLayout draws later children over earlier ones, so the second page covers
                // the first.
                final FrameLayout mainLayout = createMainLayout(mActivity);
                mainLayout.addView(privacyDialogView);
                // Adding the window before the listeners are set is harmless, because clicks are
                // dispatched on this same UI thread only after run returns.
                showView(mActivity, mainLayout);   // 显示弹窗
                // 添加点击事件
                privacyDialogView.setOnSettingClickListener(view -> {
                    // 第二页隐私弹窗
                    PrivacyDialogViewSecondPage secondPage = new PrivacyDialogViewSecondPage(mActivity);
                    secondPage.setPrivacyInfo(privacyInfo);
                    secondPage.setOnBackClickListener(view1 -> {
                        // Back removes only the second page, so the first page shows again and the
                        // window stays open.
                        mainLayout.removeView(secondPage);
                    });
                    secondPage.setOnPrivacyCloseListener(new onPrivacyCloseListener() {
                        @Override
                        public void onClosed(int performanceCookieState, int marketingCookieState) {
                            // Closing from either page tears down the whole window before the
                            // caller's listener sees the states.
                            removeWindow(mActivity, mainLayout);
                            listener.onClosed(performanceCookieState, marketingCookieState);
                        }
                    });
                    mainLayout.addView(secondPage);
                });
                privacyDialogView.setOnContinueClickListener(new onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceCookieState, int marketingCookieState) {
                        removeWindow(mActivity, mainLayout);
                        BigDataTrack.logGameLoginEvent("click continue button", 9998, "");
                        listener.onClosed(performanceCookieState, marketingCookieState);
                    }
                });
                privacyDialogView.setPrivacyInfo(privacyInfo);
            }
        });
    }

    /**
     * A null tips object leaves needShow and privacyInfo as they were. When need_show is false,
     * privacyInfo also keeps any earlier value. If parseJson throws, needShow may already be true
     * while privacyInfo still holds the earlier value.
     */
    public static void configPrivacyInfo(boolean shouldBlock, JSONObject tips) {
        try {
            if (tips == null) {
                XinydUtils.logD("privacyTipsJson is null");
                return;
            }
            needShow = tips.optBoolean("need_show", false);
            if (needShow) {
                privacyInfo = PrivacyInfo.parseJson(tips);
                // For example, shouldBlock true gives isEeaLocation false, and shouldBlock false
                // gives true.
                privacyInfo.isEeaLocation = !shouldBlock;   // isEeaLocation在定位非阻止的时候才为true
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The listener is called once per path: immediately when nothing needs showing, or when the
     * dialog closes. The catch only sees exceptions thrown while posting the dialog, because
     * errors inside the posted runnable occur later on the UI thread.
     */
    public static void checkAndShowPolicy(final onCloseListener listener) {
        if (needShow) {
            try {
                //埋点：登录时 show privacy policy
                BigDataTrack.logGameLoginEvent("show privacy policy", 9999, "");
                showDialog(new onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceCookieState, int marketingCookieState) {
                        XinydUtils.logD("performanceState: " + performanceCookieState + ", marketingState: " + marketingCookieState);
                        updatePrivacyState(performanceCookieState, marketingCookieState);
                        // Clearing the flag makes any later call go straight to listener.onClosed
                        // without showing the dialog again.
                        needShow = false;
                        listener.onClosed();
                    }
                });
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
                // If showing fails, the flow still continues so the caller is not left waiting.
                listener.onClosed();
            }
        } else {
            // 不需要显示隐私弹窗，直接走下一步
            listener.onClosed();
        }
    }

    /**
     * Adds contentView as a translucent, full-screen application panel anchored to the bottom and
     * keeping the screen on.
     */
    private static void showView(Activity mActivity, View contentView) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;

        // The animation style is looked up by name in Constant.resPackageName. getIdentifier
        // returns 0 when the style is absent, which leaves no custom animation.
        params.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
        //沉浸式给窗口设置状态栏隐藏
        if (Constant.gameID == 136 || Constant.gameID == 138 || Constant.gameID == 139) {
            XinydUIUtils.immersiveMode(contentView);
            // The cutout mode field exists only from API level P onward, so it is set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {   // 允许内容延伸到刘海区域
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        mActivity.getWindowManager().addView(contentView, params);
    }

    /**
     * The background LinearLayout is filled with ARGB 0x80000000, which is black at about half
     * opacity. The pages are added to mainLayout itself, not to this container.
     */
    private static FrameLayout createMainLayout(Context context) {
        FrameLayout mainLayout = new FrameLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.setBackgroundColor(0x80000000);
        containerLayout.setGravity(Gravity.BOTTOM);
        mainLayout.addView(containerLayout);
        return mainLayout;
    }

    /**
     * Removal is posted to the UI thread, so this may be called from any thread. A null view does
     * nothing.
     */
    private static void removeWindow(final Activity mActivity, final View contentView) {
        if (contentView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(contentView);
                }
            });
        }
    }

    /**
     * Scales the result of XinydUtils.ui2pxMin by 1.44 and truncates it. For example, a value of
     * 50 from ui2pxMin becomes (int) 72.0 = 72.
     */
    public static int getRealPx(int cssPx) {
        int pxValue = XinydUtils.ui2pxMin(Constant.activity, cssPx);
        return (int) (pxValue * 1.44);
    }

    /**
     * Marks only the first occurrence of match_txt. When the text is not found, start is -1 and no
     * span is set. updateDrawState does not call super, so the default link colour is not applied
     * and underlining depends only on the underlined flag.
     */
    public static void configTextUrl(PrivacyInfo.MatchReplace matchReplace, String content, SpannableString ss) {
        int start = content.indexOf(matchReplace.match_txt);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Xinyd.openBrowser(matchReplace.replaceValue);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (matchReplace.underlined) {
                    ds.setUnderlineText(true);
                }
            }
        };
        // 从给定的索引开始将给定的跨度附加到此可变字符串。
        if(start >= 0) {
            ss.setSpan(cs, start, start + matchReplace.match_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Unlike configTextUrl, this marks the last occurrence of match_txt and always underlines it.
     * The click is forwarded to the given listener instead of opening a browser.
     */
    public static void configTextClickListener(PrivacyInfo.MarkValue markValue, String content, SpannableString ss, View.OnClickListener onClickListener) {
        int start = content.lastIndexOf(markValue.match_txt);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClickListener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // 从给定的索引开始将给定的跨度附加到此可变字符串。
        if (start >= 0) {
            ss.setSpan(cs, start, start + markValue.match_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Relays each of the three outcomes of PrivacyNetworkUtils.getprivacyInfo unchanged to the
     * caller's listener.
     */
    public static void getPrivacyState(XinydInterface.onGetPrivacyInfoListener listener) {
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                listener.onSuccess(privacyInfo);
            }

            @Override
            public void onNotPrivacyLocation() {
                listener.onNotPrivacyLocation();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * 更新网络的隐私信息
     */
    public static void updatePrivacyState(int performanceCookieState, int marketingCookieState) {
        // 记录最新版本的隐私信息
        int newPrivacyVersion = privacyInfo == null ? 1 : privacyInfo.new_privacy_version;
        // The version falls back to 1 when no privacyInfo was parsed. The same number is saved
        // locally and sent to the server below.
        savePrivacyVersion(newPrivacyVersion);
        // isEea is false when privacyInfo is null. In each call below, a state of exactly 1 counts
        // as granted and any other value counts as denied.
        boolean isEea = privacyInfo != null && privacyInfo.isEeaLocation;
        Analytic.setPrivacyStatus(isEea, performanceCookieState == 1, marketingCookieState == 1);
        XinydAdjust.setPrivacyStatus(isEea, performanceCookieState == 1, marketingCookieState == 1);
        XinydAFTracking.savePrivacyStatus(isEea, performanceCookieState == 1, marketingCookieState == 1);
        PrivacyNetworkUtils.updatePrivacyInfo(performanceCookieState, marketingCookieState, newPrivacyVersion);
    }

    /**
     * 单纯的显示隐私视图
     */
    public static void showPrivacyDialogView() {
        // 在线获取
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo info) {
                // 第二页隐私弹窗
                Constant.activity.runOnUiThread(() -> {
                    // Posted to the UI thread because showSecondPrivacyView adds the window and
                    // views directly, without posting.
                    showSecondPrivacyView(new onPrivacyCloseListener() {
                        @Override
                        public void onClosed(int performanceCookieState, int marketingCookieState) {
                            updatePrivacyState(performanceCookieState, marketingCookieState);
                            XinydUtils.logD("performanceState: " + performanceCookieState + ", marketingState: " + marketingCookieState);
                        }
                    });
                });
            }

            // Nothing is shown when the location does not require the dialog or when the fetch
            // fails.
            @Override
            public void onNotPrivacyLocation() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Must run on the UI thread. It reuses the static privacyInfo and hides the back button, so
     * the only way out is the page's close action, which removes the window.
     */
    private static void showSecondPrivacyView(onPrivacyCloseListener listener) {
        Activity mActivity = Constant.activity;
        FrameLayout mainLayout = createMainLayout(mActivity);
        showView(mActivity, mainLayout);
        PrivacyDialogViewSecondPage secondPage = new PrivacyDialogViewSecondPage(mActivity);
        secondPage.hideBackBtn();
        secondPage.setPrivacyInfo(privacyInfo);
        secondPage.setOnBackClickListener(view1 -> {
            mainLayout.removeView(secondPage);
        });
        secondPage.setOnPrivacyCloseListener(new onPrivacyCloseListener() {
            @Override
            public void onClosed(int performanceCookieState, int marketingCookieState) {
                removeWindow(mActivity, mainLayout);
                listener.onClosed(performanceCookieState, marketingCookieState);
            }
        });
        mainLayout.addView(secondPage);
    }

    public static int getPrivacyVersion() {
        return XinydSharedPreferencesUtils.getIntValue(PRIVACY_VERSION);
    }

    private static void savePrivacyVersion(int version) {
        XinydSharedPreferencesUtils.saveIntValue(PRIVACY_VERSION, version);
    }

}
