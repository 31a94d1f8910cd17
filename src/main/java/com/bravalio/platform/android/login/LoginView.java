/*
 * Runs a login flow whose screens are separate windows added through the activity's WindowManager.
 * login() first retries the first stored account (guest, phone, Weibo or WeChat) and falls back to
 * the phone-number entry screen on any failure or when no account is stored. Each screen is a
 * LoginState: getView builds it once through createView and refreshes it on later visits, and
 * jumpTo swaps one screen's window for another's. Shared fields carry data between screens:
 * verificationCode_phoneNumber passes the typed number to the six-box code screen, and
 * loginSuccess_user decides whether that code binds the number to the current account or logs in
 * with it. loginCount and bindType are mirrored in small text files. Network and SDK callbacks are
 * posted back with runOnUiThread before they touch views, and login() must run first because it
 * sets up windowManager and loadingDialog.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd.XydLoginListener;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.mobile.MobileFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weixin.WeixinFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity and a cache of one screen per LoginState. Each screen's widgets and listeners
 * are created once by createView, and later visits only change text, visibility, focus or the
 * keyboard listener in getView, so anything left in a cached screen (typed digits, list state,
 * scroll) carries over to the next visit unless getView resets it.
 */
public class LoginView {

    private static final String TAG = "LoginView";

    /**
     * Text passed to XinydUtils.createLoadingDialog in login(). The dialog built from it is shown
     * before each asynchronous login or code request and hidden again in that request's callbacks.
     */
    private static final String LOADING_MESSAGE = "loading";
    /**
     * Generic toast text (a network error asking the user to retry). It is used when an exception
     * or a JSON parse failure leaves no server message to show.
     */
    private static final String EXCEPTION_MESSAGE = "网络连接出错，请重试";

    /**
     * Factor that zoom() applies to each design size before dp2px, so the whole UI scales by one
     * ratio. For example zoom(60) is about 45.71 dp, and zoom(490) is about 373.33 dp.
     */
    private static final float ZOOM_RATE = 0.7619048f;

    /**
     * Message code that starts or restarts the 60-second resend countdown in
     * resendVerificationHandler.
     */
    private static final int RESEND_VERIFICATION_START = 0;
    /**
     * Message code for one countdown tick. The handler reposts it every 1000 ms until the count
     * reaches zero.
     */
    private static final int RESEND_VERIFICATION_DOING = 1;

    /**
     * Height of the activity's decor root view, read once in login(). The keyboard layout
     * listeners treat it as the full screen height. It holds whatever that view measured when
     * login() ran, which is 0 if the view had not been laid out yet.
     */
    private int screenHeight; //屏幕高度
    /**
     * Upward pixel offset applied to the entry or bind screen to keep it above the soft keyboard.
     * Both layout listeners share this field. Each new animation starts from the difference
     * against it, and getView resets it to 0 whenever either screen is shown.
     */
    private int ajustPix; //调整的像素

    /**
     * Host activity. It is the context for each widget, the source of the WindowManager and of the
     * assets, and the target of runOnUiThread for callbacks that arrive on other threads.
     */
    private Activity activity; //保存Activity对象

    /**
     * Written by the next-step buttons on the entry and bind screens before their 11-character
     * check, so a rejected entry is kept too. It is read by the code screen, the resend link, the
     * bind call and phone login, is refilled into both number fields by getView, and is cleared
     * when the success banner is built or refreshed.
     */
    private String verificationCode_phoneNumber = ""; //要获取验证码的电话号码

    /**
     * Saved in login_count.txt. Only the guest branch of login() and the guest branch of the
     * account list's login button increment it. showLoginSuccess reads it to decide whether to
     * stack the bind-phone screen.
     */
    private int loginCount; //登陆次数
    /**
     * Saved in bind_type.txt. It is set to 0 or 10 from the type of the user returned by a guest
     * login, and to 10 after a successful phone bind. Of its values, only 10 changes the
     * quick-login prompt text.
     */
    private int bindType; //绑定类型

    /**
     * Created in login(). The screens and this class's callbacks call show() and hide() on it, so
     * no screen may be used before login() has run.
     */
    private Dialog loadingDialog; //加载框

    /**
     * Account shown in the success banner. A non-null value makes a completed code entry bind the
     * number to this user instead of logging in with it. showLoginSuccess and a successful bind
     * set it, and the banner's switch-account link clears it.
     */
    private XinydUser loginSuccess_user ; //登陆成功页面，登录成功的用户
    /**
     * Icon chosen from the user type (guest, Weibo, WeChat or phone) and drawn to the left of the
     * account name in the banner.
     */
    private Drawable loginSuccess_accountImage; //登录成功页面，账号类型图标
    /**
     * Name label of the banner, kept so getView can rewrite its text and icon when the banner is
     * shown again.
     */
    private TextView loginSuccess_accountView; //登陆成功页面，账号显示

    /**
     * Account picked in the account list. The list screen's login button reads its type and stored
     * third-party data when tapped, so it must be set before that tap.
     */
    private XinydUser chooseAccount_user;
    /**
     * Stores the account that the list screen's login button will use. Nothing on screen is
     * refreshed here.
     */
    public void setChooseAccount_user(XinydUser user) {
        this.chooseAccount_user = user;
    }
    public XinydUser getChooseAccount_user() {
        return this.chooseAccount_user;
    }

    /**
     * Number field of the bind screen, kept so getView can refill it from
     * verificationCode_phoneNumber on later visits.
     */
    private EditText bindPhoneNumber_phoneNumberView;

    private EditText verificationCode_verificationCodeView_1; //第1位验证码输入框
    private EditText verificationCode_verificationCodeView_2; //第2位验证码输入框
    private EditText verificationCode_verificationCodeView_3; //第3位验证码输入框
    private EditText verificationCode_verificationCodeView_4; //第4位验证码输入框
    private EditText verificationCode_verificationCodeView_5; //第5位验证码输入框
    private EditText verificationCode_verificationCodeView_6; //第6位验证码输入框
    private TextView verificationCode_resendText_1; //重发验证码文字1
    private TextView verificationCode_resendText_2; //重发验证码文字2

    /**
     * Countdown for the resend link. It is built with the no-argument Handler constructor, so it
     * is bound to the Looper of the thread that constructs LoginView. Because it edits the resend
     * TextViews, that thread must be the UI thread, and the code screen must exist before the
     * first message is sent.
     */
    private Handler resendVerificationHandler = new Handler() { //计时器Hanlder，每隔1s自减一次
        private int second; //倒计时，60s后可以重新发送验证码

        public void handleMessage(Message msg) {

            // START resets the countdown. It hides the "not received" prefix, greys out and
            // disables the resend link, shows 60s, and schedules the first tick.
            if(msg.what == RESEND_VERIFICATION_START) {
                // A pending tick is dropped first. This way a second START from the resend link
                // restarts the count at 60 instead of running two tick chains side by side.
                removeMessages(RESEND_VERIFICATION_DOING);
                verificationCode_resendText_1.setVisibility(View.GONE);
                // The link is disabled so a code cannot be requested again while the count runs.
                // The zero branch below re-enables it.
                verificationCode_resendText_2.setClickable(false);
                second = 60;
                // Grey while counting. Blue marks it as tappable again at zero.
                verificationCode_resendText_2.setTextColor(Color.rgb(181,181,181));
                verificationCode_resendText_2.setText(second + "s");
                // The first tick follows one second after the 60s label appears.
                sendEmptyMessageDelayed(RESEND_VERIFICATION_DOING, 1000);

            } else {
                // Each tick lowers the count by one. After START shows 60s, the ticks show 59s
                // down to 1s, and the sixtieth tick, about 60 seconds after START, reaches 0 and
                // restores the link.
                second--;
                if(second > 0) {
                    verificationCode_resendText_2.setText(second + "s");

                    // The next tick is queued only while the count is still positive, so the chain
                    // ends by itself at zero.
                    sendEmptyMessageDelayed(RESEND_VERIFICATION_DOING, 1000);

                } else {
                    // At zero the prefix reappears, and the link turns blue, reads "resend" again
                    // and becomes clickable.
                    verificationCode_resendText_1.setVisibility(View.VISIBLE);
                    verificationCode_resendText_2.setTextColor(Color.rgb(32,124,223));
                    verificationCode_resendText_2.setText("重新发送");
                    verificationCode_resendText_2.setClickable(true);

                }
            }

        }

    };

    /**
     * Cached screens, one per LoginState. Each stays null until getView first asks for it and is
     * never set back to null, so its widgets and listeners are built once per LoginView.
     */
    private View userAgreementView = null;
    private View firstLoginView = null;
    private View bindPhoneNumberView = null;
    private View quickLoginPromptView = null;
    private View chooseAccountView = null;
    private View verificationCodeView = null;
    private View loginSuccessView = null;

    /**
     * Keyboard listeners registered on the entry and bind windows. They are kept so getView can
     * remove the previous one before adding a new one; otherwise each visit would add another
     * listener that animates on every layout pass.
     */
    private OnGlobalLayoutListener firstLoginLayoutListener = null;
    private OnGlobalLayoutListener bindPhoneNumberLayoutListener = null;

    /**
     * Set in login(). All screens, the banner and the prompts are added and removed as separate
     * windows through it.
     */
    private WindowManager windowManager = null;

    /**
     * Adapter of the account list. It receives the list, the account text box and the expand
     * image. getView calls refreshDB on it when the list screen is shown again.
     */
    private AccountAdapter chooseAccountAdapter = null; //选择列表Adapter

    private EditText firstLogin_phoneNumberView = null; //EditText输入手机号码
    private Button firstLogin_cancelButton = null; //返回按钮
    /**
     * login() sets it to FIRST_LOGIN and the add-account link sets it to CHOOSE_ACCOUNT.
     * createView and getView both read it to set the back button's visibility.
     */
    private LoginState firstLogin_cancleButton_state; //为CHOOSE_ACCOUNT时显示返回按钮

    /**
     * Box 6's watcher sets it to true when a digit lands there. getView and the first backspace in
     * box 6 set it to false. As a result, one backspace empties box 6 and the next one moves back
     * to box 5.
     */
    private boolean verificationCode_State; //最后一位验证码已输入，控制删除键的处理方式
    /**
     * Prompt text of the quick-login confirmation. createView sets it on the first build, and
     * getView rewrites it from bindType on later visits.
     */
    private TextView quickLoginPrompt_promptText;
    /**
     * Set by the entry or bind screen's success path just before it jumps to the code screen. The
     * code screen's back button then returns to whichever screen requested the code.
     */
    private LoginState verificationCode_cancelButton_state; //返回按钮跳转的页面状态

    /**
     * One value per screen. getView and createView switch on it, and jumpTo uses it to name the
     * screen to show next.
     */
    public enum LoginState {
        USER_AGREEMENT, FIRST_LOGIN, BIND_PHONE_NUMBER, QUICK_LOGIN_PROMPT, CHOOSE_ACCOUNT, VERIFICATION_CODE, LOGIN_SUCCESS
    }

    /**
     * Only stores the activity. The field initializer of resendVerificationHandler also runs
     * during construction, which binds that handler to the current thread's Looper. No window
     * appears until login() or show() runs.
     */
    public LoginView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point. It prepares the window manager, the keyboard mode, the loading dialog, the
     * screen height and the two saved counters, then tries to log in again as the first stored
     * account. A failure, or an empty account store, ends in show(), the phone-number entry
     * screen.
     */
    public void login() {
        windowManager = activity.getWindowManager();
        // The entry screen's back button starts hidden. Only the account list's add-account link
        // changes this state later.
        firstLogin_cancleButton_state = LoginState.FIRST_LOGIN;

        //SOFT_INPUT_STATE_ALWAYS_HIDDEN：默认隐藏软键盘。
        //SOFT_INPUT_ADJUST_RESIZE：该Activity总是调整屏幕的大小以便留出软键盘的空间。
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Created before any screen exists, because the screens' buttons and this method's own
        // branches show and hide it.
        loadingDialog = XinydUtils.createLoadingDialog(activity,LOADING_MESSAGE);

        // The keyboard listeners in getView treat this as the full screen height. It is read
        // before any login window is added, so it measures the activity's own window.
        screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();

        //读取登录次数
        try {
            // Any exception while reading or parsing, such as a missing file or text like "abc",
            // resets the counter to 0. The catch then writes "0" back so later reads succeed.
            String string = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"));
            loginCount = Integer.parseInt(string);
        } catch (Exception e1) {
            loginCount = 0;
            XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), "0");
        }

        //读取绑定类型
        try {
            // Same recovery as the login count: an unreadable or non-numeric bind_type.txt becomes
            // 0 and is rewritten as "0".
            String string = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"));
            bindType = Integer.parseInt(string);
        } catch (Exception e) {
            bindType = 0;
            XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "0");
        }

        //检测本地是否有登陆过的账号
        ArrayList<XinydUser> allUser = UserDBManager.getAllUser(Constant.activity);
        // A null or empty list goes straight to show(). Otherwise the dialog is shown and the
        // stored account's type selects one of four login routes.
        if(allUser != null && allUser.size() > 0){ //存在账号

            Log.d(TAG, "开始尝试自动登录");
            // Each route below hides this dialog again, either in its callbacks, in its catch
            // block, or directly for an unknown type.
            loadingDialog.show();

            //自动登录使用的用户
            XinydUser user = allUser.get(0);

            // Only the first account from getAllUser (index 0) is tried. Types 0 (guest), 10
            // (phone), 4 (Weibo) and 5 (WeChat) each have a route. Any other type toasts its bare
            // number and opens the entry screen.
            if(user.getUserType() == 0){
                //游客类型
                XinydUtils.anonyLogin(new XydLoginListener() {

                    // Failure callbacks hide the dialog, toast the reason and fall back to the
                    // entry screen. They go through runOnUiThread so that dialog and window work
                    // happens on the UI thread, whichever thread calls the listener.
                    @Override
                    public void onFail(int error_code, final String error_message) {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                showToast(error_message);
                                show();
                            }
                        });
                    }

                    // An exception from the login call has no server message, so the generic
                    // network text is shown before the entry screen opens.
                    @Override
                    public void onException(XinydLoginException e) {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                showToast(EXCEPTION_MESSAGE);
                                show();
                            }
                        });
                    }

                    // This guest listener posts to the UI thread first and checks success there.
                    // The phone and third-party routes below check success before posting.
                    @Override
                    public void onComplete(XinydResponse res,final XinydUser user) {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                // The returned user's type, not the stored one, decides what goes
                                // to bind_type.txt. A 0 or a 10 is saved; any other type leaves
                                // bindType as it was read.
                                if(res.isSuccess()) {

                                    if(user.getUserType() == 0) {
                                        bindType = 0;
                                        XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "0");
                                    } else if(user.getUserType() == 10) {
                                        bindType = 10;
                                        XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "10");

                                    }
                                    // The count is incremented and saved before showLoginSuccess,
                                    // which tests the new value. For example, a file holding 2
                                    // becomes 3; since 3 is not below 3 and 3 % 3 is 0, no bind
                                    // prompt is stacked.
                                    loginCount++;
                                    XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), Integer.toString(loginCount));

                                    showLoginSuccess(user);

                                } else {
                                    // A response marked unsuccessful toasts the server's message
                                    // and then opens the entry screen, the same as a failure
                                    // callback.
                                    showToast(res.getMsg());
                                    show();
                                }
                            }
                        });
                    }

                });


            } else if(user.getUserType() == 10) {
                //手机类型
                String userId = user.getTpUser(10).getTpUserId();
                // The stored type-10 third-party id is passed through decryptString. The result,
                // prefixed with "mobile", is the id sent to tpLogin, with "{}" as data and no
                // token.
                String phoneNumber = XinydUtils.decryptString(userId);
                Log.d(TAG, "phoneNumber:" + phoneNumber);
                // The same four arguments (channel "mobile", empty JSON, prefixed id, null token)
                // are used by the account list's phone route.
                XinydUtils.tpLogin("mobile", "{}", "mobile" + phoneNumber, null, new XydLoginListener() {

                    @Override
                    public void onFail(int error_code, final String error_message) {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                showToast(error_message);
                                show();
                            }
                        });
                    }

                    @Override
                    public void onException(XinydLoginException e) {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                showToast(EXCEPTION_MESSAGE);
                                show();
                            }
                        });
                    }

                    @Override
                    public void onComplete(XinydResponse res,final XinydUser user) {
                        // Unlike the guest route, this route changes neither loginCount nor
                        // bindType, so the bind prompt rule in showLoginSuccess sees the count
                        // read from the file.
                        if(res.isSuccess()) {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showLoginSuccess(user);
                                }
                            });

                        } else {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showToast(res.getMsg());
                                    show();
                                }
                            });

                        }

                    }

                });

            } else if (user.getUserType() == 4) {
                //微博类型
                try {
                    // The Weibo route rebuilds the request from the stored record. The stored
                    // email field becomes the display name, the uid is the stored type-4 id, and
                    // the token comes from that record's tpData JSON.
                    JSONObject data = new JSONObject();

                    data.put("name", user.getEmail());

                    // new JSONObject(...).getString("access_token") throws JSONException when
                    // tpData is not JSON or lacks that key. That case lands in the catch below
                    // before any request is made.
                    XinydUtils.tpLogin("wb", data.toString(), user.getTpUser(4).getTpUserId(), new JSONObject(user.getTpUser(4).getTpData()).getString("access_token"), new XydLoginListener() {

                        @Override
                        public void onFail(int error_code, final String error_message) {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showToast(error_message);
                                    show();
                                }
                            });
                        }

                        @Override
                        public void onException(XinydLoginException e) {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showToast(EXCEPTION_MESSAGE);
                                    show();
                                }
                            });
                        }

                        @Override
                        public void onComplete(XinydResponse res,final XinydUser user) {
                            // A success shows the banner and, for a guest type only, possibly the
                            // bind screen. No counter is touched on this route.
                            if(res.isSuccess()) {
                                ((Activity)activity).runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadingDialog.hide();
                                        showLoginSuccess(user);
                                    }
                                });

                            } else {
                                ((Activity)activity).runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(res.getMsg());
                                        show();
                                    }
                                });


                            }
                        }

                    });

                } catch (JSONException e) {
                    // A failure to parse the stored token is handled like a network error: the
                    // dialog is hidden, the generic toast is shown, and the entry screen opens.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingDialog.hide();
                            showToast(EXCEPTION_MESSAGE);
                            show();
                        }

                    });

                }

            } else if (user.getUserType() == 5) {
                //微信类型
                try {
                    // The WeChat route has the same shape as the Weibo route but uses the type-5
                    // record and the "wx" channel. A tpData without access_token also ends in the
                    // catch below.
                    JSONObject data = new JSONObject();

                    data.put("name", user.getEmail());

                    XinydUtils.tpLogin("wx", data.toString(), user.getTpUser(5).getTpUserId(), new JSONObject(user.getTpUser(5).getTpData()).getString("access_token"), new XydLoginListener() {

                        @Override
                        public void onFail(int error_code, final String error_message) {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showToast(error_message);
                                    show();
                                }
                            });
                        }

                        @Override
                        public void onException(XinydLoginException e) {
                            ((Activity)activity).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.hide();
                                    showToast(EXCEPTION_MESSAGE);
                                    show();
                                }
                            });
                        }

                        @Override
                        public void onComplete(XinydResponse res,final XinydUser user) {
                            // A success shows the banner without counting the login. A failure
                            // toasts the server's message and opens the entry screen.
                            if(res.isSuccess()) {
                                ((Activity)activity).runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadingDialog.hide();
                                        showLoginSuccess(user);
                                    }
                                });

                            } else {
                                ((Activity)activity).runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(res.getMsg());
                                        show();
                                    }
                                });

                            }
                        }

                    });

                } catch (JSONException e) {
                    // The JSONException path posts through runOnUiThread like the callbacks,
                    // although it runs on the caller's thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingDialog.hide();
                            showToast(EXCEPTION_MESSAGE);
                            show();
                        }

                    });

                }

            } else {
                // Unknown stored type. The toast shows the raw number (for example, a type-7
                // account toasts "7"), then the entry screen opens.
                loadingDialog.hide();
                showToast(user.getUserType()+"");
                show();

            }

        } else {
            // No stored account. The entry screen opens directly, and the loading dialog is never
            // shown.
            show();
        }

    }

    /**
     * Shows the success banner for user and, for guest accounts on some logins, stacks the
     * bind-phone screen above it. The user is stored first because building or refreshing the
     * banner reads loginSuccess_user. This method only adds windows; each caller removes the
     * screen it came from.
     */
    public void showLoginSuccess(XinydUser user) {
        loginSuccess_user = user;
        // getView(LOGIN_SUCCESS) also clears verificationCode_phoneNumber, so the number fields
        // are empty on the next visit.
        View loginSuccessView = getView(LoginState.LOGIN_SUCCESS);
        // The banner is its own window root, so getRootView() returns the banner itself, carrying
        // the WindowManager params set in createView.
        windowManager.addView(loginSuccessView.getRootView(), loginSuccessView.getRootView().getLayoutParams());

        // A guest login is followed by the bind prompt when loginCount is below 3 or leaves
        // remainder 2 when divided by 3. So counts 0, 1, 2, 5, 8 and 11 prompt, while 3, 4, 6 and
        // 7 do not. Non-guest users are never prompted here.
        if((user.getUserType() == 0) && ((loginCount < 3) || (loginCount%3 == 2))) {
            View bindPhoneNumberView = getView(LoginState.BIND_PHONE_NUMBER);
            // The bind screen is added after the banner, so its window lies above the banner until
            // it is skipped or a code is entered.
            windowManager.addView(bindPhoneNumberView.getRootView(), bindPhoneNumberView.getRootView().getLayoutParams());

        }

    }


    /**
     * Opens the phone-number entry screen as its own window. getView also resets the keyboard
     * offset and re-registers the layout listener each time this runs.
     */
    public void show() {
        View firstLoginView = getView(LoginState.FIRST_LOGIN);
        windowManager.addView(firstLoginView.getRootView(), firstLoginView.getRootView().getLayoutParams());

    }

    /**
     * Returns the cached inner layout for state, building it with createView on first use and
     * otherwise refreshing it from shared fields. Callers add or remove getRootView() of the
     * result. For dialog screens that is the full-screen frame holding the WindowManager params
     * from getBaseView; for the banner it is the banner itself.
     */
    private View getView(LoginState state) {
        View mainView = null;
        switch (state) {
            case USER_AGREEMENT: //用户协议
                if(userAgreementView == null) {
                    userAgreementView = createView(state);
                }
                mainView = userAgreementView;
                break;
            case FIRST_LOGIN: //登陆
                if(firstLoginView == null) {
                    firstLoginView = createView(state);
                } else {
                    // Later visits show the number last typed on either number screen, or nothing
                    // once a success has cleared it.
                    firstLogin_phoneNumberView.setText(verificationCode_phoneNumber);
                    // The back button appears only when the entry screen was opened from the
                    // account list's add-account link.
                    if(firstLogin_cancleButton_state == LoginState.CHOOSE_ACCOUNT) {
                        firstLogin_cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        firstLogin_cancelButton.setVisibility(View.GONE);
                    }
                }

                // Reset so the first keyboard animation on this visit starts from no offset.
                ajustPix = 0;

                // Removing the previous listener before adding a new one keeps exactly one
                // listener on this window, however many times the screen is opened.
                if(firstLoginLayoutListener != null) {
                    firstLoginView.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(firstLoginLayoutListener);
                }
                firstLoginLayoutListener = new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // heightDifference is the screen height minus the height of the visible
                        // frame, i.e. how much the keyboard and any system bars cover. The screen
                        // is lifted when that exceeds half the screen minus dp2px(zoom(80)). For
                        // example, screenHeight 1920 with a visible frame from 0 to 1100 gives
                        // 820; if dp2px(zoom(80)) returns 183, the threshold is 960 - 183 = 777,
                        // so the screen lifts.
                        Rect r= new Rect();
                        firstLoginView.getRootView().getWindowVisibleDisplayFrame(r);

                        // 进行移动处理，这里简单判断
                        int heightDifference = screenHeight - r.bottom + r.top;
                        Log.d(TAG, "软键盘高度：" + heightDifference);
                        //这里的heightDifference - screenHeight/2宽度，需要根据实际状态栏和软键盘高度进行调整

                        if(screenHeight/2 - dp2px(zoom(80))< heightDifference){
                            // The lift is heightDifference - screenHeight/2 + dp2px(zoom(80)).
                            // With the numbers above that is 820 - 960 + 183 = 43 px.
                            Log.d(TAG, "调整:" + (heightDifference - screenHeight/2 + dp2px(zoom(80))));
                            // 视图上移，避开软键盘
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    0,
                                    0,
                                    ((heightDifference - screenHeight/2 + dp2px(zoom(80))) - ajustPix), // fromYDelta
                                    0);
                            // The new lift is recorded before the animation starts so the next
                            // layout pass measures its change from it. The animation starts at
                            // (new lift - old ajustPix) and ends at 0, while scrollTo jumps
                            // straight to the new lift. Together they draw the content at its old
                            // height first and then slide it up.
                            ajustPix = heightDifference - screenHeight/2 + dp2px(zoom(80));
                            // 100 ms slide. Each layout pass that changes the covered height
                            // starts a new one.
                            translateAnimation.setDuration(100); //动画时间
                            translateAnimation.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Drops the finished animation and redraws, so the view rests
                                    // at the scroll position set by scrollTo.
                                    firstLoginView.clearAnimation();
                                    firstLoginView.invalidate();

                                }

                            });
                            firstLoginView.setAnimation(translateAnimation);

                            // Scrolling the root frame moves the whole centred dialog up by the
                            // lift, for example 43 px in the example above.
                            firstLoginView.getRootView().scrollTo(0, heightDifference - screenHeight/2 + dp2px(zoom(80)));
                            // startNow begins the animation at once, so the slide and the scroll
                            // change land together.
                            translateAnimation.startNow();

                        } else {
                            Log.d(TAG, "调整取消");
                            // 视图恢复原位
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    0,
                                    0,
                                    - ajustPix, // fromYDelta
                                    0);
                            // The keyboard is gone or covers too little. The animation starts at
                            // -ajustPix, which draws the content where it was lifted to, and
                            // slides it down to 0 while the scroll is reset; a lift of 43 gives a
                            // start of -43. ajustPix returns to 0 so the next lift is measured
                            // from rest.
                            ajustPix = 0;
                            translateAnimation.setDuration(100); // duration - 动画时长
                            translateAnimation.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Same clean-up as the lift branch once the slide back has
                                    // finished.
                                    firstLoginView.clearAnimation();
                                    firstLoginView.invalidate();

                                }

                            });
                            firstLoginView.setAnimation(translateAnimation);

                            //这里恢复到起始位置0
                            firstLoginView.getRootView().scrollTo(0, 0);
                            translateAnimation.startNow();

                        }
                    }


                };
                // Registered on the root frame's view tree, so it runs on every layout of this
                // window, including when the keyboard opens or closes and the visible frame
                // changes.
                firstLoginView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(firstLoginLayoutListener);

                mainView = firstLoginView;
                break;
            // Bind screen. Its keyboard handling matches the entry screen's, except that the lift
            // adds dp2px(zoom(165)) while the lift/no-lift test still uses dp2px(zoom(80)).
            case BIND_PHONE_NUMBER: //绑定手机号界面
                if(bindPhoneNumberView == null) {
                    bindPhoneNumberView = createView(state);
                } else {
                    // Later visits refill the number field from the shared number.
                    bindPhoneNumber_phoneNumberView.setText(verificationCode_phoneNumber);
                }

                // Shares ajustPix with the entry screen's listener, so it is reset here as well.
                ajustPix = 0;

                // Single-listener rule as on the entry screen.
                if(bindPhoneNumberLayoutListener != null) {
                    bindPhoneNumberView.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(bindPhoneNumberLayoutListener);
                }
                bindPhoneNumberLayoutListener = new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r= new Rect();
                        bindPhoneNumberView.getRootView().getWindowVisibleDisplayFrame(r);

                        // 进行移动处理，这里简单判断
                        int heightDifference = screenHeight - r.bottom + r.top;
                        // With the entry screen's numbers (820 covered, threshold 777) and
                        // dp2px(zoom(165)) at 377, the lift is 820 - 960 + 377 = 237 px, since
                        // this screen's field and button are pinned to its bottom.
                        Log.d(TAG, "软键盘高度：" + heightDifference);
                        //这里的heightDifference - screenHeight/2宽度，需要根据实际状态栏和软键盘高度进行调整

                        if(screenHeight/2 - dp2px(zoom(80))< heightDifference){
                            Log.d(TAG, "调整:" + (heightDifference - screenHeight/2 + dp2px(zoom(165))));
                            // 视图上移，避开软键盘
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    0,
                                    0,
                                    ((heightDifference - screenHeight/2 + dp2px(zoom(165))) - ajustPix), // fromYDelta
                                    0);
                            // Stored before animating, as on the entry screen, so the next pass
                            // slides from 237 rather than from 0.
                            ajustPix = heightDifference - screenHeight/2 + dp2px(zoom(165));
                            translateAnimation.setDuration(100); //动画时间
                            translateAnimation.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    bindPhoneNumberView.clearAnimation();
                                    bindPhoneNumberView.invalidate();

                                }

                            });
                            bindPhoneNumberView.setAnimation(translateAnimation);

                            // Root frame scrolled by the larger bind-screen lift.
                            bindPhoneNumberView.getRootView().scrollTo(0, heightDifference - screenHeight/2 + dp2px(zoom(165)));
                            translateAnimation.startNow();

                        } else {
                            Log.d(TAG, "调整取消");
                            // 视图恢复原位
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    0,
                                    0,
                                    - ajustPix, // fromYDelta
                                    0);
                            // The slide back to rest also clears the shared offset.
                            ajustPix = 0;
                            translateAnimation.setDuration(100); //动画时间
                            translateAnimation.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    bindPhoneNumberView.clearAnimation();
                                    bindPhoneNumberView.invalidate();

                                }

                            });
                            bindPhoneNumberView.setAnimation(translateAnimation);

                            //这里恢复到起始位置0
                            bindPhoneNumberView.getRootView().scrollTo(0, 0);
                            translateAnimation.startNow();

                        }
                    }


                };
                // Attached to this window's tree, so it reacts only to layouts of the bind window.
                bindPhoneNumberView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(bindPhoneNumberLayoutListener);

                mainView = bindPhoneNumberView;
                break;
            // The first build sets the prompt in createView. Later visits rewrite it because
            // bindType can change in between, for example to 10 after a phone bind.
            case QUICK_LOGIN_PROMPT: //快速登录提示
                if(quickLoginPromptView == null) {
                    quickLoginPromptView = createView(state);
                } else {
                    Log.d(TAG, "bindType:" + bindType);
                    // Type 10 gets the message that the account is already bound and can log in by
                    // phone. Type 0 and any other value get the warning that deleting the game or
                    // changing device loses quick-login data.
                    if(bindType == 0) { //游客
                        quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
                    } else if(bindType == 10) { //手机
                        quickLoginPrompt_promptText.setText("该账号已绑定，可使用手机号登录，确定继续使用快速登录？");
                    } else { //其他
                        quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
                    }

                }
                mainView = quickLoginPromptView;
                break;
            case CHOOSE_ACCOUNT: //选择账号列表
                if(chooseAccountView == null) {
                    chooseAccountView = createView(state);
                } else {
                    // Later visits reload the accounts from the database through the adapter.
                    chooseAccountAdapter.refreshDB();
                }

                mainView = chooseAccountView;
                break;
            case VERIFICATION_CODE: //验证码
                // Reset on each visit so box 6's backspace handling starts in its "not full" mode.
                verificationCode_State = false;
                if(verificationCodeView == null) {
                    verificationCodeView = createView(state);
                } else {
                    //要获取验证码的电话号码不做重置
                    verificationCode_verificationCodeView_1.setText("");
                    // Clearing the boxes runs each box's watcher with empty text, which restores
                    // the grey empty border. Focus then returns to box 1.
                    verificationCode_verificationCodeView_2.setText("");
                    verificationCode_verificationCodeView_3.setText("");
                    verificationCode_verificationCodeView_4.setText("");
                    verificationCode_verificationCodeView_5.setText("");
                    verificationCode_verificationCodeView_6.setText("");
                    // Box 1 gets focus, so typing starts from the first digit again.
                    verificationCode_verificationCodeView_1.requestFocus();

                }

                mainView = verificationCodeView;
                break;

            case LOGIN_SUCCESS: //登陆成功
                verificationCode_phoneNumber = ""; //重置要获取验证码的电话号码
                // The first build reads loginSuccess_user in createView; later visits refresh the
                // bold name and the type icon here. Either way loginSuccess_user must already be
                // set. showLoginSuccess and the bind success path both set it before reaching this
                // point.
                if(loginSuccessView == null) {
                    loginSuccessView = createView(state);
                } else {
                    // The email field of the user is shown as the account name, wrapped in <b> and
                    // rendered by Html.fromHtml.
                    loginSuccess_accountView.setText(Html.fromHtml("<b>"+loginSuccess_user.getEmail()+"</b>"));
                    Log.d(TAG, "nickname:" + loginSuccess_user.getEmail());

                    //确定账号图标
                    switch (loginSuccess_user.getUserType()) {
                        // Icon by user type: 0 guest, 4 Weibo, 5 WeChat, 10 phone. Other types are
                        // logged and reuse the guest icon.
                        case 0: //游客
                            loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
                            break;
                        case 4: //微博
                            loginSuccess_accountImage = getDrawableFromResource("weibo_login_icon");
                            break;
                        case 5: //微信
                            loginSuccess_accountImage = getDrawableFromResource("weixin_login_icon");
                            break;
                        case 10: //手机
                            loginSuccess_accountImage = getDrawableFromResource("phone_number_login_icon");
                            break;
                        default: //其他
                            Log.d(TAG, "找不到账号类型图标：" + loginSuccess_user.getUserType());
                            loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
                            break;
                    }
                    // setCompoundDrawables draws the drawable with its own bounds, so they are set
                    // first: a square of 40 design units, about 30.48 dp.
                    loginSuccess_accountImage.setBounds(0,0, dp2px(zoom(40)),dp2px(zoom(40)));
                    loginSuccess_accountView.setCompoundDrawables(loginSuccess_accountImage, null, null, null);
                    loginSuccess_accountView.setCompoundDrawablePadding(dp2px(zoom(5)));

                }

                mainView = loginSuccessView;
                break;

        }

        // Every LoginState has a case above, and each case assigns mainView, so the result is not
        // null.
        return mainView;
    }

    /**
     * Builds the widgets and listeners for one screen. Dialog screens start from getBaseView and
     * return its inner RelativeLayout; the banner returns a LinearLayout that is itself the window
     * root. Widgets that getView refreshes later are stored in fields; the rest live only in
     * listener closures.
     */
    private View createView(LoginState state) {
        View mainView = null;

        switch (state) {
            case USER_AGREEMENT: //用户协议
                // The dialog is 490 x 420 design units, about 373.33 x 320 dp after zoom.
                RelativeLayout userAgreementView_mainLayout = this.getBaseView(zoom(490),zoom(420));
                mainView = userAgreementView_mainLayout;

                Button returnButton = new Button(activity);
                RelativeLayout.LayoutParams returnButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                returnButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                returnButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Margins are set on the params after addView. The view keeps the same params
                // object, so the change still applies at layout. The same order recurs throughout
                // this method.
                userAgreementView_mainLayout.addView(returnButton, returnButtonParams);
                returnButtonParams.setMargins(dp2px(zoom(20)), dp2px(zoom(10)), 0, 0);
                returnButton.setText("返回");
                returnButton.setTextColor(Color.rgb(181, 181, 181));
                // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are the pixel values
                // from dp2px and do not follow the user's font scale.
                returnButton.setTextSize(0, dp2px(zoom(20)));
                returnButton.setBackgroundColor(Color.rgb(255, 255, 255));
                returnButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
                returnButton.setIncludeFontPadding(false);

                TextView userAgreementView_title = new TextView(activity);
                RelativeLayout.LayoutParams userAgreementView_titleParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                userAgreementView_titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                userAgreementView_titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The title is centred 18 design units below the dialog's top edge.
                userAgreementView_titleParams.setMargins(0, dp2px(zoom(18)), 0, 0);
                userAgreementView_mainLayout.addView(userAgreementView_title, userAgreementView_titleParams);
                userAgreementView_title.setText("友塔游戏服务条款");
                userAgreementView_title.setTextColor(Color.rgb(49,49,49));
                userAgreementView_title.setTextSize(0, dp2px(zoom(24)));
                userAgreementView_title.setIncludeFontPadding(false);

                ScrollView userAgreementView_scrollTextView = new ScrollView(activity);
                // Scrollable text area of 410 x 330 design units, 64 units below the top so it
                // clears the title and the back button.
                RelativeLayout.LayoutParams userAgreementView_scrollTextViewParams = new RelativeLayout.LayoutParams(dp2px(zoom(410)), dp2px(zoom(330)));
                userAgreementView_scrollTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                userAgreementView_scrollTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                userAgreementView_scrollTextViewParams.setMargins(dp2px(zoom(40)), dp2px(zoom(64)), dp2px(zoom(40)), 0);
                userAgreementView_mainLayout.addView(userAgreementView_scrollTextView, userAgreementView_scrollTextViewParams);
                // The scroll bar is drawn over the text, so it takes no layout width of its own.
                userAgreementView_scrollTextView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                userAgreementView_scrollTextView.setBackgroundColor(Color.rgb(249,249,249));

                TextView userAgreementView_textView = new TextView(activity);
                ViewGroup.LayoutParams userAgreementView_textViewParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                userAgreementView_scrollTextView.addView(userAgreementView_textView, userAgreementView_textViewParams);
                // The agreement text is read line by line from the user_agreement.txt asset, and
                // each line gets <br/> appended so Html.fromHtml keeps the line breaks. If the
                // asset cannot be opened, the error is logged and the text stays empty.
                String USER_AGREEMENT_STRING = "";
                userAgreementView_textView.setTextSize(0, dp2px(zoom(20)));
                userAgreementView_textView.setTextColor(Color.rgb(49,49,49));
                userAgreementView_textView.setLineSpacing(0, 1.2f);
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(activity.getAssets().open("user_agreement.txt")));
                    String temp = null;
                    while ((temp = br.readLine()) != null) {
                        temp += "<br/>";
                        USER_AGREEMENT_STRING += temp;

                    }
                    br.close();

                } catch (IOException e) {
                    Log.e(TAG, "user_agreement.txt is not found");
                    e.printStackTrace();

                }
                // The collected lines are rendered as HTML, so markup in the asset affects how the
                // text looks.
                userAgreementView_textView.setText(Html.fromHtml(USER_AGREEMENT_STRING));
                userAgreementView_textView.setPadding(dp2px(zoom(10)), 0, dp2px(zoom(14)), 0);

                // Final alias so the click listener can name the window to remove.
                final RelativeLayout baseView = userAgreementView_mainLayout;
                returnButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The agreement is opened from the code screen's link, so returning goes
                        // back there. getView clears the six code boxes on the way.
                        jumpTo(baseView, LoginState.VERIFICATION_CODE);

                    }

                });
                break;
            case FIRST_LOGIN: //登录
                // Disabled (light) and enabled (dark) gradients for the next-step button, swapped
                // by the number field's watcher. The eight radii give each of the four corners an
                // x and a y radius of 3 design units.
                final GradientDrawable firstLoginView_nextStepButtonDrawable_disable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff66ccff,0xff84e0ff});
                firstLoginView_nextStepButtonDrawable_disable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                final GradientDrawable firstLoginView_nextStepButtonDrawable_enable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff207cdf,0xff119eee});
                firstLoginView_nextStepButtonDrawable_enable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});

                RelativeLayout firstLoginView_mainLayout = this.getBaseView(zoom(490),zoom(420));
                mainView = firstLoginView_mainLayout;
                // Inner padding of 30/20/30/30 design units. Children aligned to the parent's
                // edges sit inside it.
                firstLoginView_mainLayout.setPadding(dp2px(zoom(30)), dp2px(zoom(20)), dp2px(zoom(30)), dp2px(zoom(30)));

                firstLogin_cancelButton = new Button(activity);
                RelativeLayout.LayoutParams firstLoginView_cancelButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                firstLoginView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                firstLoginView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                firstLoginView_mainLayout.addView(firstLogin_cancelButton, firstLoginView_cancelButtonParams);

                // Negative margins pull the back button into the padding: it sits 30 - 10 = 20
                // design units from the left edge and 20 - 10 = 10 from the top.
                firstLoginView_cancelButtonParams.setMargins(dp2px(zoom(-10)), dp2px(zoom(-10)), 0, 0);

                firstLogin_cancelButton.setText("返回");
                firstLogin_cancelButton.setTextColor(Color.rgb(181, 181, 181));
                firstLogin_cancelButton.setTextSize(0, dp2px(zoom(20)));
                firstLogin_cancelButton.setBackgroundColor(Color.rgb(255, 255, 255));
                firstLogin_cancelButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
                firstLogin_cancelButton.setIncludeFontPadding(false);

                // The first build applies the same rule getView uses on later visits.
                if(firstLogin_cancleButton_state == LoginState.CHOOSE_ACCOUNT) {
                    firstLogin_cancelButton.setVisibility(View.VISIBLE);
                } else {
                    firstLogin_cancelButton.setVisibility(View.GONE);
                }

                final RelativeLayout firstLoginBaseView = firstLoginView_mainLayout;
                firstLogin_cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Back returns to the account list, whose adapter reloads from the
                        // database in getView.
                        jumpTo(firstLoginBaseView, LoginState.CHOOSE_ACCOUNT);

                    }

                });

                ImageView logoView = new ImageView(activity);
                // Fixed ids let RelativeLayout rules (BELOW, LEFT_OF, ALIGN_TOP and the like)
                // refer to these views. The ids in createView run from 0x3000 to 0x3013 with no
                // repeats.
                logoView.setId(0x00003000);
                RelativeLayout.LayoutParams firstLoginView_logoViewParams = new RelativeLayout.LayoutParams(dp2px(zoom(228)), dp2px(zoom(88)));
                firstLoginView_logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                firstLoginView_logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                firstLoginView_mainLayout.addView(logoView, firstLoginView_logoViewParams);
                // The logo is 228 x 88 design units, centred 10 units below the top padding.
                firstLoginView_logoViewParams.setMargins(0, dp2px(zoom(10)), 0, 0);

                logoView.setBackgroundDrawable(getDrawableFromResource("yotta_logo"));

                // Kept in a field so the click handler and getView can read and refill it.
                firstLogin_phoneNumberView = new EditText(activity);
                firstLogin_phoneNumberView.setId(0x00003001);
                RelativeLayout.LayoutParams firstLoginView_phoneNumberViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(60)));
                // Placed below the logo via the logo's id, then given margins of 22 above and 15
                // below.
                firstLoginView_phoneNumberViewParams.addRule(RelativeLayout.BELOW, logoView.getId());
                firstLoginView_mainLayout.addView(firstLogin_phoneNumberView, firstLoginView_phoneNumberViewParams);
                firstLoginView_phoneNumberViewParams.setMargins(0, dp2px(zoom(22)), 0, dp2px(zoom(15)));

                firstLogin_phoneNumberView.setTextColor(Color.rgb(49, 49, 49));
                firstLogin_phoneNumberView.setTextSize(0, dp2px(zoom(20)));
                firstLogin_phoneNumberView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                firstLogin_phoneNumberView.setHint("请输入手机号码");
                firstLogin_phoneNumberView.setHintTextColor(Color.rgb(210, 210, 210));
                firstLogin_phoneNumberView.setPadding(dp2px(zoom(20)), 0, 0, 0);
                firstLogin_phoneNumberView.setIncludeFontPadding(false);
                firstLogin_phoneNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Numeric keyboard. The following setImeOptions call replaces this one, giving the
                // Done action and asking the keyboard not to go full-screen or show an extract
                // area, so the dialog stays visible while typing.
                firstLogin_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                firstLogin_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                firstLogin_phoneNumberView.setSingleLine();

                // Rounded white box with a 1-design-unit light grey stroke as the field's
                // background.
                GradientDrawable firstLogin_phoneNumberViewDrawable = new GradientDrawable();
                firstLogin_phoneNumberViewDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                firstLogin_phoneNumberViewDrawable.setColor(Color.rgb(255, 255, 255));
                firstLogin_phoneNumberViewDrawable.setStroke(dp2px(zoom(1)), 0xffd2d2d2);
                firstLogin_phoneNumberView.setBackgroundDrawable(firstLogin_phoneNumberViewDrawable);

                //要动态改变属性，视图必须有一个ID

                final Button nextStepButton = new Button(activity);
                // Placed below the number field through that field's id, and drawn with the
                // disabled gradient until text appears.
                nextStepButton.setId(0x00003002);
                RelativeLayout.LayoutParams firstLoginView_nextStepButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(60)));
                firstLoginView_nextStepButtonParams.addRule(RelativeLayout.BELOW, firstLogin_phoneNumberView.getId()); //BELOW that view with specified id
                firstLoginView_mainLayout.addView(nextStepButton, firstLoginView_nextStepButtonParams);
                firstLoginView_nextStepButtonParams.setMargins(0, 0, 0, dp2px(zoom(40)));

                nextStepButton.setText("下一步");
                nextStepButton.setTextColor(Color.rgb(255,255,255));
                nextStepButton.setTextSize(0, dp2px(zoom(24)));
                nextStepButton.setGravity(Gravity.CENTER);
                nextStepButton.setPadding(0, 0, 0, 0);
                nextStepButton.setIncludeFontPadding(false);
                nextStepButton.setBackgroundDrawable(firstLoginView_nextStepButtonDrawable_disable);

                // "More login methods" label, centred below the button. Two 113-unit grey lines
                // flank it.
                final TextView moreLoginText = new TextView(activity);
                moreLoginText.setId(0x00003003);
                RelativeLayout.LayoutParams firstLoginView_moreLoginTextViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                firstLoginView_moreLoginTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                firstLoginView_moreLoginTextViewParams.addRule(RelativeLayout.BELOW, nextStepButton.getId());
                firstLoginView_mainLayout.addView(moreLoginText, firstLoginView_moreLoginTextViewParams);
                moreLoginText.setText("更多登录方式");
                moreLoginText.setTextColor(Color.rgb(201, 201, 201));
                moreLoginText.setTextSize(0, dp2px(zoom(15)));
                moreLoginText.setPadding(0, 0, 0, 0);
                moreLoginText.setIncludeFontPadding(false);

                View leftString = new View(activity);
                RelativeLayout.LayoutParams leftStringParams = new RelativeLayout.LayoutParams(
                        dp2px(zoom(113)), dp2px(zoom(1)));
                leftStringParams.addRule(RelativeLayout.ALIGN_TOP, moreLoginText.getId());
                leftStringParams.addRule(RelativeLayout.LEFT_OF, moreLoginText.getId());
                firstLoginView_mainLayout.addView(leftString, leftStringParams);
                leftStringParams.setMargins(0, dp2px(zoom(10)),dp2px(zoom(10)), 0);
                leftString.setBackgroundColor(Color.rgb(201, 201, 201));

                View rightString = new View(activity);
                RelativeLayout.LayoutParams rightStringParams = new RelativeLayout.LayoutParams(
                        dp2px(zoom(113)), dp2px(zoom(1)));
                rightStringParams.addRule(RelativeLayout.ALIGN_TOP, moreLoginText.getId());
                rightStringParams.addRule(RelativeLayout.RIGHT_OF, moreLoginText.getId());
                firstLoginView_mainLayout.addView(rightString, rightStringParams);
                rightStringParams.setMargins(dp2px(zoom(10)), dp2px(zoom(10)), 0, 0);
                rightString.setBackgroundColor(Color.rgb(201, 201, 201));

                // Three underlined links run along the bottom edge: quick login at the left, Weibo
                // in the centre, WeChat at the right.
                final TextView quickLoginView = new TextView(activity);
                RelativeLayout.LayoutParams quickLoginView_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                quickLoginView_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                quickLoginView_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                firstLoginView_mainLayout.addView(quickLoginView, quickLoginView_params);
                quickLoginView.setText(Html.fromHtml("<u>"+"快速登录"+"</u>"));
                quickLoginView.setTextColor(Color.rgb(83, 83, 83));
                quickLoginView.setTextSize(0, dp2px(zoom(15)));
                quickLoginView.setGravity(Gravity.CENTER_VERTICAL);
                // setCompoundDrawables uses the drawable's bounds as given, so each of the three
                // icons is sized to 38 design units before it is attached.
                Drawable quickLoginView_icon = getDrawableFromResource("quick_login_icon");
                quickLoginView_icon.setBounds(0,0, dp2px(zoom(38)),dp2px(zoom(38)));
                quickLoginView.setCompoundDrawables(quickLoginView_icon, null, null, null);
                quickLoginView.setCompoundDrawablePadding(dp2px(zoom(5)));
                quickLoginView.setPadding(0, 0, 0, 0);
                quickLoginView.setIncludeFontPadding(false);

                final TextView weiboLoginView = new TextView(activity);
                RelativeLayout.LayoutParams weiboView_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                weiboView_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                weiboView_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                firstLoginView_mainLayout.addView(weiboLoginView, weiboView_params);
                weiboLoginView.setText(Html.fromHtml("<u>"+"微博登录"+"</u>"));
                weiboLoginView.setTextColor(Color.rgb(83, 83, 83));
                weiboLoginView.setTextSize(0, dp2px(zoom(15)));
                weiboLoginView.setGravity(Gravity.CENTER_VERTICAL);
                Drawable weiboView_icon = getDrawableFromResource("weibo_login_icon");
                weiboView_icon.setBounds(0,0,dp2px(zoom(38)),dp2px(zoom(38)));
                weiboLoginView.setCompoundDrawables(weiboView_icon, null, null, null);
                weiboLoginView.setCompoundDrawablePadding(dp2px(zoom(5)));
                weiboLoginView.setPadding(0, 0, 0, 0);
                weiboLoginView.setIncludeFontPadding(false);

                final TextView weixinLoginView = new TextView(activity);
                RelativeLayout.LayoutParams weixinLoginView_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                weixinLoginView_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                weixinLoginView_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                firstLoginView_mainLayout.addView(weixinLoginView, weixinLoginView_params);
                weixinLoginView.setText(Html.fromHtml("<u>"+"微信登录"+"</u>"));
                weixinLoginView.setTextColor(Color.rgb(83, 83, 83));
                weixinLoginView.setTextSize(0, dp2px(zoom(15)));
                weixinLoginView.setGravity(Gravity.CENTER_VERTICAL);
                Drawable weixinLoginView_icon = getDrawableFromResource("weixin_login_icon");
                weixinLoginView_icon.setBounds(0,0,dp2px(zoom(38)),dp2px(zoom(38)));
                weixinLoginView.setCompoundDrawables(weixinLoginView_icon, null, null, null);
                weixinLoginView.setCompoundDrawablePadding(dp2px(zoom(5)));
                weixinLoginView.setPadding(0, 0, 0, 0);
                weixinLoginView.setIncludeFontPadding(false);

                // Any non-empty text enables the next-step button. The 11-character rule is only
                // checked on tap.
                firstLogin_phoneNumberView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Length 0 restores the light gradient and makes the button unclickable
                        // again, for example after the field is cleared.
                        if (s.length() > 0) {
                            nextStepButton.setBackgroundDrawable(firstLoginView_nextStepButtonDrawable_enable);
                            nextStepButton.setClickable(true);
                        } else {
                            nextStepButton.setBackgroundDrawable(firstLoginView_nextStepButtonDrawable_disable);
                            nextStepButton.setClickable(false);
                        }
                    }

                });

                // Stores the typed number in the shared field and requires exactly 11 characters.
                // It then requests a code on a new thread and, on success, opens the code screen
                // with its back target set to this screen.
                nextStepButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stored before the length check, so even a rejected entry (for example 10
                        // digits) is what getView refills next time.
                        verificationCode_phoneNumber = firstLogin_phoneNumberView.getText().toString();
                        if(verificationCode_phoneNumber.length() != 11) {
                            showToast("请输入正确手机号");
                            return;
                        }
                        loadingDialog.show();
                        // The request runs off the UI thread. Each handled outcome below posts
                        // back with runOnUiThread before it touches the dialog, a toast or a
                        // window.
                        new Thread(new Runnable(){
                            public void run() {
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The phone number is sent under the login_email key, with
                                    // get_verification_code as the action name.
                                    params.put("login_email", verificationCode_phoneNumber);
                                    final String res = XinydUtils.makeRequest(Constant.platformURL, params, "get_verification_code");

                                    Log.d(TAG, "get_verification_code:"+res);

                                    // A response without an integer error_code throws
                                    // JSONException and ends in the generic toast. A non-zero code
                                    // toasts the server's error_msg.
                                    final JSONObject rJsonObject = new JSONObject(res);
                                    int retcode=rJsonObject.getInt("error_code");

                                    if(retcode !=0){ //发送失败
                                        ((Activity)activity).runOnUiThread(new Runnable(){
                                            public void run(){
                                                // If error_msg is missing, getString throws and the
                                                // generic message is shown instead. Since hide()
                                                // runs first, the dialog is gone in both cases.
                                                try {
                                                    loadingDialog.hide();
                                                    showToast(rJsonObject.getString("error_msg"));
                                                } catch (JSONException e) {
                                                    showToast(EXCEPTION_MESSAGE);
                                                }
                                            }
                                        });
                                    } else { //发送成功
                                        ((Activity)activity).runOnUiThread(new Runnable(){
                                            public void run(){
                                                loadingDialog.hide();
                                                showToast("短信发送成功");
                                                // The back target is set before the jump, so the
                                                // code screen's back button returns here. The jump
                                                // removes this window and adds the code screen, and
                                                // the countdown starts right after.
                                                verificationCode_cancelButton_state = LoginState.FIRST_LOGIN;
                                                jumpTo(firstLoginBaseView, LoginState.VERIFICATION_CODE);
                                                //开始重发倒计时
                                                resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);

                                            }
                                        });

                                    }

                                } catch (IOException e) {
                                    ((Activity)activity).runOnUiThread(new Runnable(){
                                        public void run(){
                                            // I/O and parse failures both leave the user on this
                                            // screen with the generic message.
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });
                                } catch (JSONException e) {
                                    ((Activity)activity).runOnUiThread(new Runnable(){
                                        public void run(){
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });
                                }

                            }
                        }).start();

                    }

                });

                // setOnClickListener makes a view clickable, so the button is made unclickable
                // only after its listener is set. The watcher re-enables it once text is entered.
                nextStepButton.setClickable(false);

                // Adds the confirmation window on top of the entry window without removing it. The
                // prompt's confirm path removes both windows; its cancel path removes only the
                // prompt.
                quickLoginView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View quickLoginPromptView = getView(LoginState.QUICK_LOGIN_PROMPT);
                        windowManager.addView(quickLoginPromptView.getRootView(), quickLoginPromptView.getRootView().getLayoutParams());

                    }

                });

                // Weibo login is a chain. SDK authorisation gives a token, the token fetches the
                // user's profile, and the profile plus the token go to tpLogin. Each failure hides
                // the dialog and toasts, leaving the entry screen open.
                weiboLoginView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "start weibo login");
                        loadingDialog.show();
                        WeiboFunction.getInstance(activity).login(new WeiboFunction.WBLoginListener() {

                            @Override
                            public void onCancel() {

                                // A cancelled authorisation only closes the dialog and toasts; the
                                // entry screen stays as it was.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Log.d(TAG, "登录取消");
                                        loadingDialog.hide();
                                        showToast("登录取消");
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int error_code, final String error_message) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The error code is only logged; the toast shows the
                                        // message with a login-failed prefix.
                                        Log.d(TAG,"登录失败:error_code=" + error_code + ",msg=" + error_message);

                                        loadingDialog.hide();
                                        showToast("登录失败：" + error_message);
                                    }

                                });
                            }

                            @Override
                            public void onSuccess(final Oauth2AccessToken token) {

                                // Profile request. When it reports error_code 0, its JSON result
                                // supplies the display name.
                                WeiboFunction.getUserInfoByToken(activity, token, new WeiboFunction.WBRequestListener() {

                                    @Override
                                    public void onFailed(int error_code, final String error_message) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Log.d(TAG, "fail:" + error_message);
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onException(final String error_message) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Log.d(TAG, "exception:" + error_message);
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onComplete(int error_code, final String result) {
                                        // Only code 0 proceeds to tpLogin. Any other code toasts
                                        // the raw result text.
                                        if(error_code == 0) {
                                            try {
                                                JSONObject data = new JSONObject();

                                                // screen_name fills both name and email. optString
                                                // returns an empty string instead of throwing when
                                                // the key is absent.
                                                data.put("name", new JSONObject(result).optString("screen_name"));
                                                data.put("email", new JSONObject(result).optString("screen_name"));

                                                // The uid and access token come from the fresh SDK
                                                // token, not from a stored record.
                                                XinydUtils.tpLogin("wb", data.toString(), token.getUid(), token.getAccessToken(), new XydLoginListener() {

                                                    @Override
                                                    public void onFail(int error_code, final String error_message) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                loadingDialog.hide();
                                                                showToast(error_message);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onException(XinydLoginException e) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                loadingDialog.hide();
                                                                showToast(EXCEPTION_MESSAGE);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onComplete(XinydResponse res,final XinydUser user) {
                                                        if(res.isSuccess()) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    loadingDialog.hide();
                                                                    // The banner (and any bind prompt) is added before
                                                                    // the entry window is removed.
                                                                    showLoginSuccess(user);

                                                                    windowManager.removeViewImmediate(firstLoginBaseView.getRootView());

                                                                }
                                                            });
                                                        } else {
                                                            activity.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    loadingDialog.hide();
                                                                    // A rejected login leaves the entry screen open with
                                                                    // the server's message.
                                                                    showToast(res.getMsg());
                                                                }
                                                            });
                                                        }

                                                    }

                                                });

                                            } catch (JSONException e) {
                                                // Reached if the profile result is not JSON.
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        loadingDialog.hide();
                                                        showToast(EXCEPTION_MESSAGE);
                                                    }

                                                });
                                            }

                                        } else {
                                            // Non-zero profile result: the raw result string is
                                            // shown as the toast.
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "complete error:" + result);
                                                    loadingDialog.hide();
                                                    showToast(result);
                                                }

                                            });
                                        }
                                    }

                                });


                            }

                        });


                    }

                });

                // WeChat chain with the same shape as Weibo: SDK login, a profile fetch using the
                // access token and openid, then tpLogin.
                weixinLoginView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();

                        WeixinFunction.getInstance(activity).login(new WeixinFunction.WXLoginListener() {

                            @Override
                            public void onFailed(int error_code,final String error_message) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The error code is logged only; the toast shows the SDK's
                                        // message.
                                        Log.d(TAG, "failed,error code:" + error_code + ",error message:" + error_message);
                                        loadingDialog.hide();

                                        showToast(error_message);
                                    }

                                });
                            }

                            @Override
                            public void onError(final String error_message) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d(TAG, "complete,error:" + error_message);
                                        loadingDialog.hide();
                                        showToast(error_message);
                                    }

                                });
                            }

                            @Override
                            public void onCancel() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Log.d(TAG, "登录取消");
                                        loadingDialog.hide();
                                        showToast("登录取消");
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String accessToken, final String openid) {
                                // The profile is fetched with the token and openid from onSuccess.
                                WeixinFunction.getInstance(activity).getUserInfo(accessToken, openid, new WeixinFunction.WXRequestListener() {

                                    @Override
                                    public void onFailed(int error_code, final String error_message) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Log.d(TAG, "exception:" + error_message);
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onException(final String error_message) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Log.d(TAG, "exception:" + error_message);
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onComplete(int error_code, final String result) {
                                        // Code 0 proceeds to tpLogin. Other codes toast the raw
                                        // result text.
                                        if(error_code == 0) {
                                            try {
                                                JSONObject resultJson = new JSONObject(result);
                                                JSONObject data = new JSONObject();

                                                data.put("name", resultJson.optString("nickname"));
                                                data.put("email", resultJson.optString("nickname"));

                                                // openid and access_token are read from the profile
                                                // result JSON, not from the values passed to
                                                // onSuccess. optString yields empty strings if they
                                                // are absent.
                                                XinydUtils.tpLogin("wx", data.toString(), resultJson.optString("openid"), resultJson.optString("access_token"), new XydLoginListener() {

                                                    @Override
                                                    public void onFail(int error_code, final String error_message) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                loadingDialog.hide();
                                                                showToast(error_message);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onException(XinydLoginException e) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                loadingDialog.hide();
                                                                showToast(EXCEPTION_MESSAGE);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onComplete(XinydResponse res,final XinydUser user) {
                                                        if(res.isSuccess()) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    loadingDialog.hide();
                                                                    showLoginSuccess(user);

                                                                    // As with Weibo, success adds the banner before the
                                                                    // entry window is removed.
                                                                    windowManager.removeViewImmediate(firstLoginBaseView.getRootView());

                                                                }
                                                            });
                                                        } else {
                                                            activity.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    loadingDialog.hide();
                                                                    showToast(res.getMsg());
                                                                }
                                                            });
                                                        }

                                                    }

                                                });

                                            } catch (JSONException e) {
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        loadingDialog.hide();
                                                        showToast(EXCEPTION_MESSAGE);
                                                    }

                                                });
                                            }

                                        } else {
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "complete error:" + result);
                                                    loadingDialog.hide();
                                                    showToast(result);
                                                }

                                            });
                                        }

                                    }

                                });

                            }

                        });

                    }

                });

                break;
            // Bind screen, stacked over the banner by showLoginSuccess. Its layout runs bottom-up:
            // the next-step button is pinned to the bottom, the number field is placed above it,
            // and a skip button sits at the top right.
            case BIND_PHONE_NUMBER: //绑定手机
                final GradientDrawable bindPhoneNumberView_loginButtonDrawable_disable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff66ccff,0xff84e0ff});
                bindPhoneNumberView_loginButtonDrawable_disable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                final GradientDrawable bindPhoneNumberView_loginButtonDrawable_enable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff207cdf,0xff119eee});
                bindPhoneNumberView_loginButtonDrawable_enable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});

                RelativeLayout bindPhoneNumberView_mainLayout = this.getBaseView(zoom(490),zoom(420));
                mainView = bindPhoneNumberView_mainLayout;
                // A bottom padding of 55 design units keeps the bottom-pinned button off the
                // dialog's edge.
                bindPhoneNumberView_mainLayout.setPadding(dp2px(zoom(30)), dp2px(zoom(20)), dp2px(zoom(30)), dp2px(zoom(55)));

                Button bindPhoneNumberView_skipButton = new Button(activity);
                RelativeLayout.LayoutParams bindPhoneNumberView_skipButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bindPhoneNumberView_skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bindPhoneNumberView_skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bindPhoneNumberView_mainLayout.addView(bindPhoneNumberView_skipButton, bindPhoneNumberView_skipButtonParams);
                // Negative margins as on the entry screen's back button, here for the top-right
                // skip button.
                bindPhoneNumberView_skipButtonParams.setMargins(dp2px(zoom(-10)), dp2px(zoom(-10)), 0, 0);

                bindPhoneNumberView_skipButton.setText("以后再说");
                bindPhoneNumberView_skipButton.setTextColor(Color.rgb(210, 210, 210));
                bindPhoneNumberView_skipButton.setTextSize(0, dp2px(zoom(20)));
                bindPhoneNumberView_skipButton.setBackgroundColor(Color.rgb(255, 255, 255));
                bindPhoneNumberView_skipButton.setGravity(Gravity.CENTER);
                bindPhoneNumberView_skipButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
                bindPhoneNumberView_skipButton.setIncludeFontPadding(false);

                // The title gets an id so the subtitle can be placed BELOW it.
                TextView bindPhoneNumberView_bindPhoneText = new TextView(activity);
                bindPhoneNumberView_bindPhoneText.setId(0x00003004);
                RelativeLayout.LayoutParams bindPhoneNumberView_bindPhoneTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bindPhoneNumberView_bindPhoneTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bindPhoneNumberView_bindPhoneTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bindPhoneNumberView_mainLayout.addView(bindPhoneNumberView_bindPhoneText, bindPhoneNumberView_bindPhoneTextParams);
                // The title is 55 units below the top padding, with 35 units of margin below it.
                bindPhoneNumberView_bindPhoneTextParams.setMargins(0, dp2px(zoom(55)), 0, dp2px(zoom(35)));

                bindPhoneNumberView_bindPhoneText.setText("绑定手机");
                bindPhoneNumberView_bindPhoneText.setTextSize(0, dp2px(zoom(30)));
                bindPhoneNumberView_bindPhoneText.setTextColor(Color.rgb(49, 49, 49));
                bindPhoneNumberView_bindPhoneText.setPadding(0, 0, 0, 0);
                bindPhoneNumberView_bindPhoneText.setIncludeFontPadding(false);

                TextView bindPhoneNumberView_upgradeAccountText = new TextView(activity);
                bindPhoneNumberView_upgradeAccountText.setId(0x00003005);
                RelativeLayout.LayoutParams bindPhoneNumberView_upgradeAccountTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bindPhoneNumberView_upgradeAccountTextParams.addRule(RelativeLayout.BELOW, bindPhoneNumberView_bindPhoneText.getId());
                bindPhoneNumberView_upgradeAccountTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bindPhoneNumberView_mainLayout.addView(bindPhoneNumberView_upgradeAccountText, bindPhoneNumberView_upgradeAccountTextParams);

                bindPhoneNumberView_upgradeAccountText.setText("马上升级账号，保存你的游戏数据！");
                bindPhoneNumberView_upgradeAccountText.setTextSize(0, dp2px(zoom(20)));
                bindPhoneNumberView_upgradeAccountText.setTextColor(Color.rgb(160, 160, 160));
                bindPhoneNumberView_upgradeAccountText.setGravity(Gravity.CENTER_VERTICAL);
                // A 16-unit dot icon is drawn to the left of the subtitle, 10 units from the text.
                Drawable bindPhoneNumberView_upgradeAccountText_icon = getDrawableFromResource("bind_phone_prompt_dot");
                bindPhoneNumberView_upgradeAccountText_icon.setBounds(dp2px(zoom(0)), dp2px(zoom(0)), dp2px(zoom(16)), dp2px(zoom(16)));
                bindPhoneNumberView_upgradeAccountText.setCompoundDrawables(bindPhoneNumberView_upgradeAccountText_icon, null, null, null);
                bindPhoneNumberView_upgradeAccountText.setCompoundDrawablePadding(dp2px(zoom(10)));
                bindPhoneNumberView_upgradeAccountText.setPadding(0, 0, 0, 0);
                bindPhoneNumberView_upgradeAccountText.setIncludeFontPadding(false);

                // The button's id anchors the number field, which is placed ABOVE it.
                final Button bindPhoneNumberView_loginButton = new Button(activity);
                bindPhoneNumberView_loginButton.setId(0x00003006);
                RelativeLayout.LayoutParams bindPhoneNumberView_loginButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(60)));
                bindPhoneNumberView_loginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bindPhoneNumberView_loginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bindPhoneNumberView_mainLayout.addView(bindPhoneNumberView_loginButton, bindPhoneNumberView_loginButtonParams);
                bindPhoneNumberView_loginButtonParams.setMargins(0, 0, 0, 0);

                bindPhoneNumberView_loginButton.setText("下一步");
                bindPhoneNumberView_loginButton.setTextColor(Color.rgb(255, 255, 255));
                bindPhoneNumberView_loginButton.setTextSize(0, dp2px(zoom(24)));
                bindPhoneNumberView_loginButton.setGravity(Gravity.CENTER);
                bindPhoneNumberView_loginButton.setPadding(0, 0, 0, 0);
                bindPhoneNumberView_loginButton.setIncludeFontPadding(false);
                bindPhoneNumberView_loginButton.setBackgroundDrawable(bindPhoneNumberView_loginButtonDrawable_disable);

                bindPhoneNumber_phoneNumberView = new EditText(activity);
                RelativeLayout.LayoutParams bindPhoneNumberView_phoneNumberViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(60)));
                // The field sits directly above the button, with 20 design units between them.
                bindPhoneNumberView_phoneNumberViewParams.addRule(RelativeLayout.ABOVE, bindPhoneNumberView_loginButton.getId());
                bindPhoneNumberView_mainLayout.addView(bindPhoneNumber_phoneNumberView, bindPhoneNumberView_phoneNumberViewParams);
                bindPhoneNumberView_phoneNumberViewParams.setMargins(0, 0, 0, dp2px(zoom(20)));

                bindPhoneNumber_phoneNumberView.setTextColor(Color.rgb(49, 49, 49));
                bindPhoneNumber_phoneNumberView.setTextSize(0, dp2px(zoom(20)));
                bindPhoneNumber_phoneNumberView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                bindPhoneNumber_phoneNumberView.setHint("请输入手机号码");
                bindPhoneNumber_phoneNumberView.setHintTextColor(Color.rgb(210, 210, 210));
                bindPhoneNumber_phoneNumberView.setPadding(dp2px(zoom(20)), 0, 0, 0);
                bindPhoneNumber_phoneNumberView.setIncludeFontPadding(false);
                bindPhoneNumber_phoneNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                bindPhoneNumber_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                bindPhoneNumber_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                bindPhoneNumber_phoneNumberView.setSingleLine();

                // Same rounded white, grey-stroked background as the entry screen's number field.
                GradientDrawable firstLogin_phoneNumberViewDrawable2 = new GradientDrawable();
                firstLogin_phoneNumberViewDrawable2.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                firstLogin_phoneNumberViewDrawable2.setColor(Color.rgb(255, 255, 255));
                firstLogin_phoneNumberViewDrawable2.setStroke(dp2px(zoom(1)), 0xffd2d2d2);
                bindPhoneNumber_phoneNumberView.setBackgroundDrawable(firstLogin_phoneNumberViewDrawable2);

                final RelativeLayout bindBaseView = bindPhoneNumberView_mainLayout;
                bindPhoneNumberView_skipButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skipping removes only this window. The banner stays and the user remains
                        // logged in as the guest.
                        windowManager.removeViewImmediate(bindBaseView.getRootView());

                    }

                });


                bindPhoneNumber_phoneNumberView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Enables the button on any text and disables it when the field is empty
                        // again.
                        if (s.length() > 0) {
                            bindPhoneNumberView_loginButton.setBackgroundDrawable(bindPhoneNumberView_loginButtonDrawable_enable);
                            bindPhoneNumberView_loginButton.setClickable(true);
                        } else {
                            bindPhoneNumberView_loginButton.setBackgroundDrawable(bindPhoneNumberView_loginButtonDrawable_disable);
                            bindPhoneNumberView_loginButton.setClickable(false);
                        }
                    }

                });

                // Same flow as the entry screen's button, but the code screen's back target is
                // this screen. loginSuccess_user is still set here, so entering the code binds the
                // number rather than logging in.
                bindPhoneNumberView_loginButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stored before the length check, exactly as on the entry screen.
                        verificationCode_phoneNumber = bindPhoneNumber_phoneNumberView.getText().toString();
                        if(verificationCode_phoneNumber.length() != 11) {
                            showToast("请输入正确手机号");
                            return;
                        }
                        loadingDialog.show();
                        new Thread(new Runnable(){
                            public void run() {
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("login_email", verificationCode_phoneNumber);
                                    final String res = XinydUtils.makeRequest(Constant.platformURL, params, "get_verification_code");
                                    Log.d(TAG, "get_verification_code:"+res);

                                    final JSONObject rJsonObject = new JSONObject(res);
                                    int retcode=rJsonObject.getInt("error_code");
                                    if(retcode !=0){
                                        ((Activity)activity).runOnUiThread(new Runnable(){
                                            public void run(){
                                                // The dialog is hidden before error_msg is read, so
                                                // it closes even when that read throws.
                                                loadingDialog.hide();
                                                try {
                                                    showToast(rJsonObject.getString("error_msg"));
                                                } catch (JSONException e) {
                                                    showToast(EXCEPTION_MESSAGE);
                                                }
                                            }
                                        });
                                    } else {
                                        ((Activity)activity).runOnUiThread(new Runnable(){
                                            public void run(){
                                                loadingDialog.hide();
                                                showToast("短信发送成功");

                                                // Back from the code screen returns to this bind
                                                // screen.
                                                verificationCode_cancelButton_state = LoginState.BIND_PHONE_NUMBER;
                                                jumpTo(bindBaseView, LoginState.VERIFICATION_CODE);

                                                resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);

                                            }
                                        });

                                    }

                                } catch (IOException e) {
                                    ((Activity)activity).runOnUiThread(new Runnable(){
                                        public void run(){
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });
                                } catch (JSONException e) {
                                    ((Activity)activity).runOnUiThread(new Runnable(){
                                        public void run(){
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });
                                }

                            }
                        }).start();

                    }

                });

                // Same ordering reason as the entry button: the button is made unclickable after
                // its listener is attached, and stays so until text is entered.
                bindPhoneNumberView_loginButton.setClickable(false);

                break;

            // Quick-login confirmation of 400 x 250 design units (about 304.76 x 190.48 dp). Its
            // text is set from bindType, and two 165 x 60 buttons sit along the bottom.
            case QUICK_LOGIN_PROMPT: //快速登陆提示
                RelativeLayout quickLoginPromptView_mainLayout = this.getBaseView(zoom(400),zoom(250));
                mainView = quickLoginPromptView_mainLayout;
                quickLoginPromptView_mainLayout.setPadding(dp2px(zoom(30)), dp2px(zoom(65)), dp2px(zoom(30)), dp2px(zoom(20)));

                quickLoginPrompt_promptText = new TextView(activity);
                RelativeLayout.LayoutParams quickLoginPromptView_promptTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                quickLoginPromptView_promptTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                quickLoginPromptView_promptTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                quickLoginPromptView_mainLayout.addView(quickLoginPrompt_promptText, quickLoginPromptView_promptTextParams);

                // The first build picks the prompt from bindType. getView repeats this on later
                // visits.
                if(bindType == 0) { //游客
                    quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
                } else if(bindType == 10) { //手机
                    quickLoginPrompt_promptText.setText("该账号已绑定，可使用手机号登录，确定继续使用快速登录？");
                } else { //其他
                    quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
                }

                quickLoginPrompt_promptText.setTextColor(Color.rgb(98, 98, 98));
                quickLoginPrompt_promptText.setTextSize(0, dp2px(zoom(20)));
                quickLoginPrompt_promptText.setLineSpacing(0, 1.0f);
                quickLoginPrompt_promptText.setPadding(0, 0, 0, 0);
                quickLoginPrompt_promptText.setIncludeFontPadding(false);

                // The cancel button is outlined in blue. The confirm button uses the blue
                // gradient.
                Button quickLoginPromptView_cancelButton = new Button(activity);
                RelativeLayout.LayoutParams quickLoginPromptView_cancelButtonParams = new RelativeLayout.LayoutParams(
                        dp2px(zoom(165)), dp2px(zoom(60)));
                quickLoginPromptView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                quickLoginPromptView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                quickLoginPromptView_mainLayout.addView(quickLoginPromptView_cancelButton, quickLoginPromptView_cancelButtonParams);
                quickLoginPromptView_cancelButton.setText("取消");
                quickLoginPromptView_cancelButton.setTextColor(Color.rgb(32, 124, 223));
                quickLoginPromptView_cancelButton.setTextSize(0, dp2px(zoom(24)));
                quickLoginPromptView_cancelButton.setGravity(Gravity.CENTER);
                quickLoginPromptView_cancelButton.setPadding(0, 0, 0, 0);
                quickLoginPromptView_cancelButton.setIncludeFontPadding(false);
                GradientDrawable quickLoginPromptView_cancelButtonDrawable = new GradientDrawable();
                quickLoginPromptView_cancelButtonDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                quickLoginPromptView_cancelButtonDrawable.setColor(Color.rgb(255, 255, 255));
                quickLoginPromptView_cancelButtonDrawable.setStroke(dp2px(zoom(1)), 0xff207cdf);
                quickLoginPromptView_cancelButton.setBackgroundDrawable(quickLoginPromptView_cancelButtonDrawable);

                Button quickLoginPromptView_okButton = new Button(activity);
                RelativeLayout.LayoutParams quickLoginPromptView_okButtonParams = new RelativeLayout.LayoutParams(
                        dp2px(zoom(165)), dp2px(zoom(60)));
                quickLoginPromptView_okButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                quickLoginPromptView_okButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                quickLoginPromptView_mainLayout.addView(quickLoginPromptView_okButton, quickLoginPromptView_okButtonParams);
                quickLoginPromptView_okButton.setText("确定");
                quickLoginPromptView_okButton.setTextColor(Color.rgb(255, 255, 255));
                quickLoginPromptView_okButton.setTextSize(0, dp2px(zoom(24)));
                quickLoginPromptView_okButton.setGravity(Gravity.CENTER);
                quickLoginPromptView_okButton.setPadding(0, 0, 0, 0);
                quickLoginPromptView_okButton.setIncludeFontPadding(false);
                GradientDrawable quickLoginPromptView_okButtonDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff207cdf,0xff119eee});
                quickLoginPromptView_okButtonDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                quickLoginPromptView_okButton.setBackgroundDrawable(quickLoginPromptView_okButtonDrawable);

                final RelativeLayout baseView2 = quickLoginPromptView_mainLayout;
                quickLoginPromptView_cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel removes only this prompt; the entry window beneath it stays.
                        windowManager.removeViewImmediate(baseView2.getRootView());

                    }

                });

                quickLoginPromptView_okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirm runs an anonymous login. On success bindType is updated from the
                        // returned user type as in login(), the banner is shown, and both the
                        // entry and prompt windows are removed. loginCount is not incremented on
                        // this path.
                        loadingDialog.show();
                        XinydUtils.anonyLogin(new XydLoginListener() {

                            @Override
                            public void onFail(int errorCode, final String errorMessage) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(errorMessage);
                                    }

                                });
                            }

                            @Override
                            public void onException(XinydLoginException e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(EXCEPTION_MESSAGE);
                                    }

                                });
                            }

                            @Override
                            public void onComplete(XinydResponse res, final XinydUser user) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The dialog is hidden before the result is checked, so it
                                        // closes for both outcomes.
                                        loadingDialog.hide();
                                        if(res.isSuccess()) {
                                            if(user.getUserType() == 0) {
                                                bindType = 0;
                                                XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "0");
                                            } else if(user.getUserType() == 10) {
                                                bindType = 10;
                                                XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "10");

                                            }

                                            // showLoginSuccess uses the loginCount read at
                                            // login(); this path does not change it.
                                            showLoginSuccess(user);

                                            // The prompt is only opened from the entry screen's
                                            // quick-login link, so firstLoginView is attached
                                            // underneath and can be removed here.
                                            windowManager.removeViewImmediate(firstLoginView.getRootView());
                                            windowManager.removeViewImmediate(baseView2.getRootView());

                                        } else {
                                            // On failure both windows stay, so the user can retry
                                            // or cancel.
                                            showToast(res.getMsg());
                                        }

                                    }

                                });
                            }

                        });

                    }

                });

                break;
            // Account list: a logo, a box showing the selected account with an expand arrow, a
            // login button, a hidden drop-down list and an add-account link.
            case CHOOSE_ACCOUNT: //账号列表
                RelativeLayout chooseAccountView_mainLayout = this.getBaseView(zoom(490),zoom(420));
                mainView = chooseAccountView_mainLayout;
                chooseAccountView_mainLayout.setPadding(dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(40)));

                ImageView chooseAccountView_logoView = new ImageView(activity);
                chooseAccountView_logoView.setId(0x00003007);
                RelativeLayout.LayoutParams chooseAccountView_logoViewParams = new RelativeLayout.LayoutParams(dp2px(zoom(228)), dp2px(zoom(88)));
                chooseAccountView_logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                chooseAccountView_logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                chooseAccountView_mainLayout.addView(chooseAccountView_logoView, chooseAccountView_logoViewParams);

                chooseAccountView_logoView.setBackgroundDrawable(getDrawableFromResource("yotta_logo"));

                // The adapter receives this box and the arrow image. This method never sets the
                // box's text itself.
                final TextView chooseAccountView_accountView = new TextView(activity);
                chooseAccountView_accountView.setId(0x00003008);
                RelativeLayout.LayoutParams chooseAccountView_accountViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(80)));
                // Placed below the logo via its id, 22 units down, 80 units high.
                chooseAccountView_accountViewParams.addRule(RelativeLayout.BELOW, chooseAccountView_logoView.getId());
                chooseAccountView_mainLayout.addView(chooseAccountView_accountView, chooseAccountView_accountViewParams);
                chooseAccountView_accountViewParams.setMargins(0, dp2px(zoom(22)), 0, 0);

                chooseAccountView_accountView.setTextColor(Color.rgb(49, 49, 49));
                chooseAccountView_accountView.setTextSize(0, dp2px(zoom(20)));
                chooseAccountView_accountView.setPadding(dp2px(zoom(20)), 0, 0, 0);
                chooseAccountView_accountView.setIncludeFontPadding(false);
                chooseAccountView_accountView.setGravity(Gravity.CENTER_VERTICAL);
                chooseAccountView_accountView.setCompoundDrawablePadding(dp2px(zoom(15)));

                final GradientDrawable chooseAccountView_accountViewDrawable = new GradientDrawable();
                chooseAccountView_accountViewDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                chooseAccountView_accountViewDrawable.setColor(Color.rgb(255, 255, 255));
                chooseAccountView_accountViewDrawable.setStroke(dp2px(zoom(1)), 0xffbfbfbf);
                chooseAccountView_accountView.setBackgroundDrawable(chooseAccountView_accountViewDrawable);

                ImageView chooseAccountView_extendListImage = new ImageView(activity);
                RelativeLayout.LayoutParams chooseAccountView_extendListImageParams = new RelativeLayout.LayoutParams(
                        dp2px(zoom(50)), dp2px(zoom(40)));
                // The arrow is aligned to the account box's right and top edges, then inset by its
                // margins.
                chooseAccountView_extendListImageParams.addRule(RelativeLayout.ALIGN_RIGHT, chooseAccountView_accountView.getId());
                chooseAccountView_extendListImageParams.addRule(RelativeLayout.ALIGN_TOP, chooseAccountView_accountView.getId());
                chooseAccountView_mainLayout.addView(chooseAccountView_extendListImage, chooseAccountView_extendListImageParams);
                chooseAccountView_extendListImageParams.setMargins(dp2px(zoom(10)), dp2px(zoom(20)), dp2px(zoom(10)), dp2px(zoom(20)));

                // Fractional padding (11.5 and 12.5 units) insets the arrow image inside its 50 x
                // 40 box.
                chooseAccountView_extendListImage.setPadding(dp2px(zoom(11.5f)), dp2px(zoom(12.5f)), dp2px(zoom(11.5f)), dp2px(zoom(12.5f)));
                chooseAccountView_extendListImage.setImageDrawable(getDrawableFromResource("expand_list_icon"));

                final Button chooseAccountView_loginButton = new Button(activity);
                RelativeLayout.LayoutParams chooseAccountView_loginButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(60)));
                // Positioned by a 220-unit top margin rather than a rule. The drop-down, added
                // later and placed below the account box, draws over it while open.
                chooseAccountView_loginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                chooseAccountView_mainLayout.addView(chooseAccountView_loginButton, chooseAccountView_loginButtonParams);
                chooseAccountView_loginButtonParams.setMargins(0, dp2px(zoom(220)), 0, 0);

                chooseAccountView_loginButton.setText("登录");
                chooseAccountView_loginButton.setTextColor(Color.rgb(255, 255, 255));
                chooseAccountView_loginButton.setTextSize(0, dp2px(zoom(24)));
                chooseAccountView_loginButton.setGravity(Gravity.CENTER);
                chooseAccountView_loginButton.setPadding(0, 0, 0, 0);
                chooseAccountView_loginButton.setIncludeFontPadding(false);
                GradientDrawable chooseAccountView_loginButtonDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0xff207cdf,0xff119eee});
                chooseAccountView_loginButtonDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                chooseAccountView_loginButton.setBackgroundDrawable(chooseAccountView_loginButtonDrawable);

                TextView chooseAccountView_addAccountView = new TextView(activity);
                RelativeLayout.LayoutParams chooseAccountView_addAccountViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                chooseAccountView_addAccountViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                chooseAccountView_addAccountViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                chooseAccountView_mainLayout.addView(chooseAccountView_addAccountView, chooseAccountView_addAccountViewParams);
                chooseAccountView_addAccountView.setText("添加新账号");
                chooseAccountView_addAccountView.setTextColor(Color.rgb(32, 124, 223));
                chooseAccountView_addAccountView.setTextSize(0, dp2px(zoom(20)));
                chooseAccountView_addAccountView.setGravity(Gravity.CENTER);
                Drawable chooseAccountView_addAccountView_icon = getDrawableFromResource("add_account_icon");
                chooseAccountView_addAccountView_icon.setBounds(0,0, dp2px(zoom(30)),dp2px(zoom(30)));
                chooseAccountView_addAccountView.setCompoundDrawables(chooseAccountView_addAccountView_icon, null, null, null);
                chooseAccountView_addAccountView.setCompoundDrawablePadding(dp2px(zoom(15)));
                chooseAccountView_addAccountView.setPadding(0, 0, 0, 0);
                chooseAccountView_addAccountView.setIncludeFontPadding(false);

                // The drop-down container is 270 units tall and placed BELOW the account box.
                FrameLayout chooseAccountView_chooseAccountListLayout = new FrameLayout(activity);
                RelativeLayout.LayoutParams chooseAccountView_chooseAccountListLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(zoom(270)));
                chooseAccountView_chooseAccountListLayoutParams.addRule(RelativeLayout.BELOW, chooseAccountView_accountView.getId());
                chooseAccountView_mainLayout.addView(chooseAccountView_chooseAccountListLayout, chooseAccountView_chooseAccountListLayoutParams); //BELOW that view with specified id
                // Hidden until the arrow is tapped.
                chooseAccountView_chooseAccountListLayout.setVisibility(View.GONE);

                final GradientDrawable chooseAccountView_chooseAccountViewLayoutDrawable = new GradientDrawable();
                chooseAccountView_chooseAccountViewLayoutDrawable.setColor(Color.rgb(255, 255, 255));
                chooseAccountView_chooseAccountViewLayoutDrawable.setStroke(dp2px(zoom(1)), 0xffbfbfbf);
                // Top corners square and bottom corners rounded. Combined with the account box's
                // squared bottom corners when expanded, the box and the list read as one shape.
                chooseAccountView_chooseAccountViewLayoutDrawable.setCornerRadii(new float[]{0, 0, 0, 0, dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                chooseAccountView_chooseAccountListLayout.setBackgroundDrawable(chooseAccountView_chooseAccountViewLayoutDrawable);
                // One unit of side padding keeps the list inside the 1-unit stroke; 3 units at the
                // bottom clear the rounded corners.
                chooseAccountView_chooseAccountListLayout.setPadding(dp2px(zoom(1)), 0, dp2px(zoom(1)), dp2px(zoom(3)));

                FrameLayout.LayoutParams chooseAccountView_chooseAccountListViewParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ListView chooseAccountListView = new ListView(activity);
                chooseAccountView_chooseAccountListLayout.addView(chooseAccountListView, chooseAccountView_chooseAccountListViewParams);

                chooseAccountAdapter = new AccountAdapter(activity, this, chooseAccountListView, chooseAccountView_accountView, chooseAccountView_extendListImage);
                chooseAccountListView.setAdapter(chooseAccountAdapter);

                // The list divider is a 1-unit grey line between accounts.
                GradientDrawable chooseAccountListViewDrawable = new GradientDrawable();
                chooseAccountListViewDrawable.setColor(Color.rgb(191, 191, 191));
                chooseAccountListView.setDivider(chooseAccountListViewDrawable);
                chooseAccountListView.setDividerHeight(dp2px(zoom(1)));

                // Toggles the drop-down and the account box's bottom corners together: opening
                // squares them, closing rounds all four again.
                chooseAccountView_extendListImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(chooseAccountView_chooseAccountListLayout.getVisibility() == View.GONE) {
                            chooseAccountView_chooseAccountListLayout.setVisibility(View.VISIBLE);
                            chooseAccountView_accountViewDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),0, 0, 0, 0});

                        } else {
                            chooseAccountView_chooseAccountListLayout.setVisibility(View.GONE);
                            chooseAccountView_accountViewDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});

                        }
                    }

                });

                final RelativeLayout baseView3 = chooseAccountView_mainLayout;
                // Logs in as chooseAccount_user according to its type, using the same four routes
                // as login(). A success shows the banner and removes this list window; failures
                // keep the list open.
                chooseAccountView_loginButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        if(chooseAccount_user.getUserType() == 0) {
                            XinydUtils.anonyLogin(new XydLoginListener() {

                                @Override
                                public void onFail(int errorCode, final String errorMessage) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadingDialog.hide();
                                            showToast(errorMessage);
                                        }

                                    });
                                }

                                @Override
                                public void onException(XinydLoginException e) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }

                                    });
                                }

                                @Override
                                public void onComplete(XinydResponse res, final XinydUser user) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadingDialog.hide();

                                            if(res.isSuccess()) {
                                                // Only this guest route counts the login and saves
                                                // the count. Unlike the guest route in login(), it
                                                // does not update bindType.
                                                loginCount++;
                                                XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), Integer.toString(loginCount));

                                                showLoginSuccess(user);
                                                // chooseAccountView is the same list layout as
                                                // baseView3 used by the other routes.
                                                windowManager.removeViewImmediate(chooseAccountView.getRootView());
                                            } else {
                                                showToast(res.getMsg());
                                            }

                                        }

                                    });
                                }

                            });

                        } else if(chooseAccount_user.getUserType() == 10) {
                            // Same id handling as login()'s phone route: decryptString on the
                            // stored type-10 id, prefixed with "mobile".
                            String userId = chooseAccount_user.getTpUser(10).getTpUserId();
                            String phoneNumber = XinydUtils.decryptString(userId);
                            Log.d(TAG, "phoneNumber:" + phoneNumber);
                            XinydUtils.tpLogin("mobile", "{}", "mobile" + phoneNumber, null, new XydLoginListener() {

                                @Override
                                public void onFail(int error_code, final String error_message) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadingDialog.hide();
                                            showToast(error_message);
                                        }
                                    });
                                }

                                @Override
                                public void onException(XinydLoginException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadingDialog.hide();
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });
                                }

                                @Override
                                public void onComplete(XinydResponse res,final XinydUser user) {
                                    if(res.isSuccess()) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showLoginSuccess(user);

                                                windowManager.removeViewImmediate(baseView3.getRootView());

                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(res.getMsg());
                                            }
                                        });
                                    }

                                }

                            });

                        } else if(chooseAccount_user.getUserType() == 4) {
                            // A type-4 record whose tpData lacks access_token throws before any
                            // request and lands in the catch, which hides the dialog.
                            try {
                                JSONObject data = new JSONObject();

                                data.put("name", chooseAccount_user.getEmail());

                                XinydUtils.tpLogin("wb", data.toString(), chooseAccount_user.getTpUser(4).getTpUserId(), new JSONObject(chooseAccount_user.getTpUser(4).getTpData()).getString("access_token"), new XydLoginListener() {

                                    @Override
                                    public void onFail(int error_code, final String error_message) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(XinydLoginException e) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete(XinydResponse res,final XinydUser user) {
                                        if(res.isSuccess()) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    loadingDialog.hide();
                                                    showLoginSuccess(user);

                                                    windowManager.removeViewImmediate(baseView3.getRootView());

                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    loadingDialog.hide();
                                                    showToast(res.getMsg());
                                                }
                                            });
                                        }

                                    }

                                });

                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(EXCEPTION_MESSAGE);
                                    }

                                });
                            }

                        } else if(chooseAccount_user.getUserType() == 5) {
                            // The type-5 record follows the same pattern as type 4, with the "wx"
                            // channel.
                            try {
                                JSONObject data = new JSONObject();

                                data.put("name", chooseAccount_user.getEmail());

                                XinydUtils.tpLogin("wx", data.toString(), chooseAccount_user.getTpUser(5).getTpUserId(), new JSONObject(chooseAccount_user.getTpUser(5).getTpData()).getString("access_token"), new XydLoginListener() {

                                    @Override
                                    public void onFail(int error_code, final String error_message) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(XinydLoginException e) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete(XinydResponse res,final XinydUser user) {
                                        if(res.isSuccess()) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    loadingDialog.hide();
                                                    showLoginSuccess(user);

                                                    windowManager.removeViewImmediate(baseView3.getRootView());

                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    loadingDialog.hide();
                                                    showToast(res.getMsg());
                                                }
                                            });
                                        }

                                    }

                                });

                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        showToast(EXCEPTION_MESSAGE);
                                    }

                                });
                            }

                        } else {
                            // Unknown type: the dialog is hidden, the raw type number is toasted,
                            // and the list stays open.
                            loadingDialog.hide();
                            showToast(chooseAccount_user.getUserType()+"");

                        }

                    }

                });

                chooseAccountView_addAccountView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks the entry screen as opened from the list so it shows its back
                        // button. jumpTo then removes the list and adds the entry window.
                        firstLogin_cancleButton_state = LoginState.CHOOSE_ACCOUNT;
                        jumpTo(baseView3, LoginState.FIRST_LOGIN);
                    }

                });

                break;
            // Code screen. Six one-digit boxes move forward on input and back on backspace, taps
            // go to the next empty box, and filling box 6 submits the code. The screen also has a
            // resend link driven by resendVerificationHandler and a link to the agreement.
            case VERIFICATION_CODE: //验证码输入框
                // Grey-border drawable for empty boxes and blue-border drawable for filled boxes.
                // Each instance is shared by all six boxes.
                final GradientDrawable verificationCodeView_verificationCodeViewEmptyDrawable = new GradientDrawable();
                verificationCodeView_verificationCodeViewEmptyDrawable.setCornerRadii(new float[]{dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)),dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1))});
                verificationCodeView_verificationCodeViewEmptyDrawable.setColor(Color.rgb(255, 255, 255));
                verificationCodeView_verificationCodeViewEmptyDrawable.setStroke(dp2px(zoom(1)), 0xffe5e5e5);

                final GradientDrawable verificationCodeView_verificationCodeViewDrawable = new GradientDrawable();
                verificationCodeView_verificationCodeViewDrawable.setCornerRadii(new float[]{dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)),dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1)), dp2px(zoom(1))});
                verificationCodeView_verificationCodeViewDrawable.setColor(Color.rgb(255, 255, 255));
                verificationCodeView_verificationCodeViewDrawable.setStroke(dp2px(zoom(1)), 0xff63a4e9);

                // 510 x 375 design units, about 388.57 x 285.71 dp.
                RelativeLayout verificationCodeView_mainLayout = this.getBaseView(zoom(510),zoom(375));
                mainView = verificationCodeView_mainLayout;
                verificationCodeView_mainLayout.setPadding(0, 0, 0, 0);

                final Button verificationCodeView_cancelButton = new Button(activity);
                RelativeLayout.LayoutParams verificationCodeView_cancelButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                verificationCodeView_cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                verificationCodeView_mainLayout.addView(verificationCodeView_cancelButton, verificationCodeView_cancelButtonParams);
                // The back button is 20 units from the left and 10 from the top; this screen has
                // no padding.
                verificationCodeView_cancelButtonParams.setMargins(dp2px(zoom(20)), dp2px(zoom(10)), 0, 0);

                verificationCodeView_cancelButton.setText("返回");
                verificationCodeView_cancelButton.setTextColor(Color.rgb(181, 181, 181));
                verificationCodeView_cancelButton.setTextSize(0, dp2px(zoom(20)));
                verificationCodeView_cancelButton.setBackgroundColor(Color.rgb(255, 255, 255));
                verificationCodeView_cancelButton.setGravity(Gravity.CENTER);
                verificationCodeView_cancelButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
                verificationCodeView_cancelButton.setIncludeFontPadding(false);

                TextView verificationCodeView_promptText = new TextView(activity);
                verificationCodeView_promptText.setId(0x00003009);
                RelativeLayout.LayoutParams verificationCodeView_promptTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_promptTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                verificationCodeView_promptTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                verificationCodeView_mainLayout.addView(verificationCodeView_promptText, verificationCodeView_promptTextParams);
                // Rows are stacked by top margins from the parent's top (80, 130, 170 and 260
                // units) rather than by chained rules.
                verificationCodeView_promptTextParams.setMargins(0, dp2px(zoom(80)), 0, 0);

                verificationCodeView_promptText.setText("请输入验证码");
                verificationCodeView_promptText.setTextColor(Color.rgb(49, 49, 49));
                verificationCodeView_promptText.setTextSize(0, dp2px(zoom(30)));
                verificationCodeView_promptText.setPadding(0, 0, 0, 0);
                verificationCodeView_promptText.setIncludeFontPadding(false);

                TextView verificationCodeView_phoneNumberText = new TextView(activity);
                verificationCodeView_phoneNumberText.setId(0x0000300a);
                RelativeLayout.LayoutParams verificationCodeView_phoneNumberTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_phoneNumberTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                verificationCodeView_phoneNumberTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                verificationCodeView_mainLayout.addView(verificationCodeView_phoneNumberText, verificationCodeView_phoneNumberTextParams);
                verificationCodeView_phoneNumberTextParams.setMargins(0, dp2px(zoom(130)), 0, 0);

                // The number is written into this text only when the screen is built.
                verificationCodeView_phoneNumberText.setText("验证码已发送至" + verificationCode_phoneNumber);
                verificationCodeView_phoneNumberText.setTextColor(Color.rgb(181, 181, 181));
                verificationCodeView_phoneNumberText.setTextSize(0, dp2px(zoom(20)));
                verificationCodeView_phoneNumberText.setPadding(0, 0, 0, 0);
                verificationCodeView_phoneNumberText.setIncludeFontPadding(false);

                LinearLayout verificationCodeView_verificationCodeLayout = new LinearLayout(activity);
                RelativeLayout.LayoutParams verificationCodeView_verificationCodeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_verificationCodeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                verificationCodeView_verificationCodeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                verificationCodeView_mainLayout.addView(verificationCodeView_verificationCodeLayout, verificationCodeView_verificationCodeLayoutParams);
                verificationCodeView_verificationCodeLayoutParams.setMargins(0, dp2px(zoom(170)), 0, 0);

                verificationCode_verificationCodeView_1 = new EditText(activity);
                // Box 1 asks for focus as soon as it exists, before the screen is attached.
                verificationCode_verificationCodeView_1.requestFocus();
                verificationCode_verificationCodeView_1.setId(0x0000300b);

                // Six 60-unit boxes with 15-unit gaps make a row of 6*60 + 5*15 = 435 units, about
                // 331.43 dp, inside the 388.57 dp dialog.
                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_1 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_1.setMargins(0, 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_1, verificationCodeView_verificationCodeViewParams_1);

                verificationCode_verificationCodeView_1.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_1.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_1.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_1.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_1.setInputType(InputType.TYPE_CLASS_NUMBER);
                // No IME action is set for the boxes; the flags only keep the keyboard from going
                // full-screen.
                verificationCode_verificationCodeView_1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_1.setSingleLine();
                // The cursor is hidden; each box shows its state only through its grey or blue
                // border.
                verificationCode_verificationCodeView_1.setCursorVisible(false);

                verificationCode_verificationCodeView_2 = new EditText(activity);
                verificationCode_verificationCodeView_2.setId(0x0000300c);

                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_2 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_2.setMargins(dp2px(zoom(15)), 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_2, verificationCodeView_verificationCodeViewParams_2);

                verificationCode_verificationCodeView_2.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_2.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_2.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_2.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_2.setInputType(InputType.TYPE_CLASS_NUMBER);
                verificationCode_verificationCodeView_2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_2.setSingleLine();
                verificationCode_verificationCodeView_2.setCursorVisible(false);

                verificationCode_verificationCodeView_3 = new EditText(activity);
                verificationCode_verificationCodeView_3.setId(0x0000300d);

                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_3 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_3.setMargins(dp2px(zoom(15)), 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_3, verificationCodeView_verificationCodeViewParams_3);

                verificationCode_verificationCodeView_3.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_3.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_3.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_3.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_3.setInputType(InputType.TYPE_CLASS_NUMBER);
                verificationCode_verificationCodeView_3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_3.setSingleLine();
                verificationCode_verificationCodeView_3.setCursorVisible(false);

                verificationCode_verificationCodeView_4 = new EditText(activity);
                verificationCode_verificationCodeView_4.setId(0x0000300e);

                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_4 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_4.setMargins(dp2px(zoom(15)), 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_4, verificationCodeView_verificationCodeViewParams_4);

                verificationCode_verificationCodeView_4.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_4.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_4.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_4.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_4.setInputType(InputType.TYPE_CLASS_NUMBER);
                verificationCode_verificationCodeView_4.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_4.setSingleLine();
                verificationCode_verificationCodeView_4.setCursorVisible(false);

                verificationCode_verificationCodeView_5 = new EditText(activity);
                verificationCode_verificationCodeView_5.setId(0x0000300f);

                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_5 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_5.setMargins(dp2px(zoom(15)), 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_5, verificationCodeView_verificationCodeViewParams_5);

                verificationCode_verificationCodeView_5.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_5.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_5.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_5.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_5.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_5.setInputType(InputType.TYPE_CLASS_NUMBER);
                verificationCode_verificationCodeView_5.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_5.setSingleLine();
                verificationCode_verificationCodeView_5.setCursorVisible(false);

                verificationCode_verificationCodeView_6 = new EditText(activity);
                verificationCode_verificationCodeView_6.setId(0x00003010);

                LinearLayout.LayoutParams verificationCodeView_verificationCodeViewParams_6 = new LinearLayout.LayoutParams(
                        dp2px(zoom(60)), dp2px(zoom(60)));
                verificationCodeView_verificationCodeViewParams_6.setMargins(dp2px(zoom(15)), 0, 0, 0);
                verificationCodeView_verificationCodeLayout.addView(verificationCode_verificationCodeView_6, verificationCodeView_verificationCodeViewParams_6);

                verificationCode_verificationCodeView_6.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_verificationCodeView_6.setTextSize(0, dp2px(zoom(30)));
                verificationCode_verificationCodeView_6.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                verificationCode_verificationCodeView_6.setPadding(0, 0, 0, 0);
                verificationCode_verificationCodeView_6.setIncludeFontPadding(false);
                verificationCode_verificationCodeView_6.setInputType(InputType.TYPE_CLASS_NUMBER);
                verificationCode_verificationCodeView_6.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                verificationCode_verificationCodeView_6.setSingleLine();
                verificationCode_verificationCodeView_6.setCursorVisible(false);

                // All six boxes start with the grey empty border.
                verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                LinearLayout verificationCodeView_resendView = new LinearLayout(activity);
                RelativeLayout.LayoutParams verificationCodeView_resendViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_resendViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                verificationCodeView_resendViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                verificationCodeView_mainLayout.addView(verificationCodeView_resendView, verificationCodeView_resendViewParams);
                verificationCodeView_resendViewParams.setMargins(0, dp2px(zoom(260)), 0, 0);
                verificationCodeView_resendView.setOrientation(LinearLayout.HORIZONTAL);
                verificationCodeView_resendView.setPadding(0, 0, 0, 0);

                // Prefix text, hidden while the countdown runs.
                verificationCode_resendText_1 = new TextView(activity);
                LinearLayout.LayoutParams verificationCodeView_resendTextParams_1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_resendView.addView(verificationCode_resendText_1, verificationCodeView_resendTextParams_1);

                verificationCode_resendText_1.setText("未收到验证码，");
                verificationCode_resendText_1.setTextColor(Color.rgb(181, 181, 181));
                verificationCode_resendText_1.setTextSize(0, dp2px(zoom(20)));
                verificationCode_resendText_1.setPadding(0, 0, 0, 0);
                verificationCode_resendText_1.setIncludeFontPadding(false);

                // Resend link. It becomes clickable when its listener is attached below, and the
                // START message sent right after the screen opens disables it for the countdown.
                verificationCode_resendText_2 = new TextView(activity);
                LinearLayout.LayoutParams verificationCodeView_resendTextParams_2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_resendView.addView(verificationCode_resendText_2, verificationCodeView_resendTextParams_2);

                verificationCode_resendText_2.setText("重新发送");
                verificationCode_resendText_2.setTextColor(Color.rgb(32, 124, 223));
                verificationCode_resendText_2.setTextSize(0, dp2px(zoom(20)));
                verificationCode_resendText_2.setPadding(0, 0, 0, 0);
                verificationCode_resendText_2.setIncludeFontPadding(false);

                // Agreement line at the bottom: plain prefix text with a blue link placed RIGHT_OF
                // it via its id.
                RelativeLayout verificationCodeView_userAgreementView = new RelativeLayout(activity);
                RelativeLayout.LayoutParams verificationCodeView_userAgreementViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_userAgreementViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                verificationCodeView_userAgreementViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                verificationCodeView_mainLayout.addView(verificationCodeView_userAgreementView, verificationCodeView_userAgreementViewParams);
                verificationCodeView_userAgreementViewParams.setMargins(0, 0, 0, dp2px(zoom(25)));
                verificationCodeView_userAgreementView.setPadding(0, 0, 0, 0);

                TextView verificationCodeView_userAgreementText_1 = new TextView(activity);
                verificationCodeView_userAgreementText_1.setId(0x00003011);
                RelativeLayout.LayoutParams verificationCodeView_userAgreementTextParams_1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_userAgreementView.addView(verificationCodeView_userAgreementText_1, verificationCodeView_userAgreementTextParams_1);

                verificationCodeView_userAgreementText_1.setText("注册即为接受");
                verificationCodeView_userAgreementText_1.setTextColor(Color.rgb(181, 181, 181));
                verificationCodeView_userAgreementText_1.setTextSize(0, dp2px(zoom(15)));
                verificationCodeView_userAgreementText_1.setPadding(0, 0, 0, 0);
                verificationCodeView_userAgreementText_1.setIncludeFontPadding(false);

                TextView verificationCodeView_userAgreementText_2 = new TextView(activity);
                RelativeLayout.LayoutParams verificationCodeView_userAgreementTextParams_2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                verificationCodeView_userAgreementTextParams_2.addRule(RelativeLayout.RIGHT_OF, verificationCodeView_userAgreementText_1.getId());
                verificationCodeView_userAgreementView.addView(verificationCodeView_userAgreementText_2, verificationCodeView_userAgreementTextParams_2);

                verificationCodeView_userAgreementText_2.setText("友塔游戏服务协议");
                verificationCodeView_userAgreementText_2.setTextColor(Color.rgb(32, 124, 223));
                verificationCodeView_userAgreementText_2.setTextSize(0, dp2px(zoom(15)));
                verificationCodeView_userAgreementText_2.setPadding(0, 0, 0, 0);
                verificationCodeView_userAgreementText_2.setIncludeFontPadding(false);

                final RelativeLayout baseView4 = verificationCodeView_mainLayout;
                verificationCodeView_cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Returns to FIRST_LOGIN or BIND_PHONE_NUMBER, as set by the screen that
                        // requested the code. The countdown keeps running in the handler.
                        jumpTo(baseView4, verificationCode_cancelButton_state);

                    }

                });

                // Taps never reach the EditText, because the listener returns true. Instead, focus
                // goes to the box after the highest-numbered filled box among 1-5, or to box 1 if
                // all are empty, and the keyboard is toggled. For example, with boxes 1-3 filled,
                // a tap on any box focuses box 4.
                verificationCode_verificationCodeView_1.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            // 焦点移到下一个待输入的验证码框，并切换软键盘
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();

                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            // toggleSoftInput flips the keyboard between shown and hidden, so a
                            // tap while it is up can close it.
                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                // Boxes 2-6 repeat box 1's routing, so which box is tapped makes no difference to
                // where focus lands.
                verificationCode_verificationCodeView_2.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();
                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                verificationCode_verificationCodeView_3.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();
                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                verificationCode_verificationCodeView_4.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();
                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                verificationCode_verificationCodeView_5.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();
                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                verificationCode_verificationCodeView_6.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(verificationCode_verificationCodeView_5.getText().length() != 0) {
                                verificationCode_verificationCodeView_6.requestFocus();
                            } else if(verificationCode_verificationCodeView_4.getText().length() != 0) {
                                verificationCode_verificationCodeView_5.requestFocus();
                            } else if(verificationCode_verificationCodeView_3.getText().length() != 0) {
                                verificationCode_verificationCodeView_4.requestFocus();
                            } else if(verificationCode_verificationCodeView_2.getText().length() != 0) {
                                verificationCode_verificationCodeView_3.requestFocus();
                            } else if(verificationCode_verificationCodeView_1.getText().length() != 0) {
                                verificationCode_verificationCodeView_2.requestFocus();
                            } else {
                                verificationCode_verificationCodeView_1.requestFocus();
                            }

                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }

                });

                // Watchers for boxes 1-5: a digit turns the box's border blue and moves focus to
                // the next box. Clearing restores the grey border and leaves focus where it is.
                verificationCode_verificationCodeView_1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() >= 1) {
                            verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);
                            // Moving focus on input makes the next key press land in box 2.
                            verificationCode_verificationCodeView_2.requestFocus();

                        } else {
                            verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                        }
                    }

                });

                verificationCode_verificationCodeView_2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() >= 1) {
                            verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);
                            verificationCode_verificationCodeView_3.requestFocus();

                        } else {
                            verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                        }
                    }

                });

                verificationCode_verificationCodeView_3.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() >= 1) {
                            verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);
                            verificationCode_verificationCodeView_4.requestFocus();

                        } else {
                            verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                        }
                    }

                });

                verificationCode_verificationCodeView_4.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() >= 1) {
                            verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);
                            verificationCode_verificationCodeView_5.requestFocus();

                        } else {
                            verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                        }
                    }

                });

                verificationCode_verificationCodeView_5.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() >= 1) {
                            verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);
                            verificationCode_verificationCodeView_6.requestFocus();

                        } else {
                            verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);

                        }
                    }

                });

                verificationCode_verificationCodeView_6.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Box 6 watcher: on input it marks the row as full, turns the border blue
                        // and submits the six digits. Clearing restores the grey border.
                        if (s.length() >= 1) {
                            verificationCode_State = true;
                            verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeView_verificationCodeViewDrawable);

                            // A second key in box 6 makes two characters. The extra one is
                            // deleted, which re-enters this watcher with one character and submits
                            // from there, so returning here avoids a second submission in the same
                            // pass. For example, "4" then "7" becomes "47", is cut to "4", and "4"
                            // submits.
                            if(s.length() > 1) {
                                s.delete(1, s.length()); //只保留一位
                                return;
                            }
                            loadingDialog.show();
                            // Digits are joined in box order; for example, boxes 1 to 6 holding 1,
                            // 2, 3, 4, 5, 6 give "123456".
                            final String verificationCode = verificationCode_verificationCodeView_1.getText().toString()
                                    +verificationCode_verificationCodeView_2.getText().toString()
                                    +verificationCode_verificationCodeView_3.getText().toString()
                                    +verificationCode_verificationCodeView_4.getText().toString()
                                    +verificationCode_verificationCodeView_5.getText().toString()
                                    +verificationCode_verificationCodeView_6.getText().toString();

                            // A logged-in user makes the code bind this number to that user's id.
                            // With no user (before any login, or after switch-account), the code
                            // logs in by phone instead.
                            if(loginSuccess_user != null) {
                                //已登录，绑定账号
                                MobileFunction.mobileBind(loginSuccess_user.getUserId(), verificationCode_phoneNumber, verificationCode, new MobileFunction.MobileBindListener() {

                                    @Override
                                    public void onFailed(final int error_code, final String error_message, String play_info) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(int error_code, Exception e) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onComplete(final int error_code,
                                                           final String error_message, final XinydUser user) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                loadingDialog.hide();
                                                // Bind success: bindType becomes 10 and is saved,
                                                // and the returned user replaces the stored one. The
                                                // code window is removed, and jumpTo swaps the
                                                // banner window for itself so getView redraws the
                                                // name and icon for the updated user.
                                                if(error_code == 0) {
                                                    bindType = 10;
                                                    XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "10");

                                                    loginSuccess_user = user;
                                                    windowManager.removeViewImmediate(baseView4.getRootView());
                                                    // getView(LOGIN_SUCCESS) also clears
                                                    // verificationCode_phoneNumber here.
                                                    jumpTo(loginSuccessView, LoginState.LOGIN_SUCCESS);

                                                    showToast("绑定成功");

                                                } else {
                                                    // A non-zero bind result keeps the code screen and
                                                    // toasts the server's message.
                                                    showToast(error_message);
                                                }
                                            }
                                        });
                                    }

                                });

                            } else {
                                //未登录，手机登录
                                MobileFunction.mobileLogin(verificationCode_phoneNumber, verificationCode, new XydLoginListener() {

                                    @Override
                                    public void onFail(int error_code, final String error_message) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(error_message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(XinydLoginException e) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                showToast(EXCEPTION_MESSAGE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete(XinydResponse res,final XinydUser user) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadingDialog.hide();
                                                // Phone login success: the banner is shown (the bind
                                                // prompt only follows if the returned type is 0),
                                                // then the code window is removed. Failures keep the
                                                // code screen for another try.
                                                if(res.isSuccess()) {
                                                    showToast("登录成功");
                                                    showLoginSuccess(user);
                                                    windowManager.removeViewImmediate(verificationCodeView.getRootView());

                                                } else {
                                                    showToast(res.getMsg());
                                                }
                                            }
                                        });
                                    }

                                });

                            }

                        } else {
                            verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeView_verificationCodeViewEmptyDrawable);
                        }

                    }

                });

                // Backspace in boxes 2-5 clears the previous box and moves focus to it. Returning
                // false lets the EditText also handle the key. For example, with boxes 1-3 filled
                // and focus on the empty box 4, backspace clears box 3 and focuses it.
                verificationCode_verificationCodeView_2.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_DEL) {
                            // Acts only on the key-up of a first press, so one press moves back
                            // one box.
                            if(event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0){
                                Log.d(TAG, "2 delete");
                                verificationCode_verificationCodeView_1.requestFocus();
                                verificationCode_verificationCodeView_1.setText("");

                            }

                        }

                        return false;
                    }

                });

                verificationCode_verificationCodeView_3.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                                Log.d(TAG, "3 delete");
                                verificationCode_verificationCodeView_2.requestFocus();
                                verificationCode_verificationCodeView_2.setText("");

                            }

                        }

                        return false;
                    }

                });

                verificationCode_verificationCodeView_4.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                                Log.d(TAG, "4 delete");
                                verificationCode_verificationCodeView_3.requestFocus();
                                verificationCode_verificationCodeView_3.setText("");

                            }

                        }

                        return false;
                    }

                });

                verificationCode_verificationCodeView_5.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                                Log.d(TAG, "5 delete");
                                verificationCode_verificationCodeView_4.requestFocus();
                                verificationCode_verificationCodeView_4.setText("");

                            }

                        }

                        return false;
                    }

                });

                // When verificationCode_State is true, the first backspace clears box 6 and resets
                // the flag. The next press finds the flag false, clears box 5 and focuses it.
                verificationCode_verificationCodeView_6.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                                if(verificationCode_State) {
                                    //最后一位验证码删除一次
                                    verificationCode_verificationCodeView_6.setText("");
                                    verificationCode_State = false;
                                    Log.d(TAG, "6 text delete once,verificationCode_State=" + verificationCode_State);

                                } else {
                                    verificationCode_verificationCodeView_5.requestFocus();
                                    verificationCode_verificationCodeView_5.setText("");
                                    Log.d(TAG, "6 text delete twice");

                                }

                            }

                        }

                        return false;
                    }

                });

                // Resend shows no loading dialog; the request runs on a new thread. Success sends
                // START to the handler, which runs on its own Looper thread and restarts the
                // 60-second count. Errors toast the server's error_msg (empty if absent) or the
                // generic message.
                verificationCode_resendText_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The params are built on the UI thread at tap time, so the request uses
                        // the number that was current when the link was tapped.
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put("login_email", verificationCode_phoneNumber);

                        new Thread(new Runnable(){
                            public void run() {
                                try {
                                    final String res = XinydUtils.makeRequest(Constant.platformURL, params, "get_verification_code");
                                    Log.d(TAG, "get_verification_code:"+res);

                                    final JSONObject rJsonObject = new JSONObject(res);
                                    // optString is used here, so a missing error_msg gives an
                                    // empty toast rather than an exception.
                                    if(rJsonObject.getInt("error_code") != 0) {
                                        activity.runOnUiThread(new Runnable(){
                                            public void run(){
                                                showToast(rJsonObject.optString("error_msg"));
                                            }
                                        });
                                    } else {
                                        resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);
                                    }

                                } catch (IOException e) {
                                    activity.runOnUiThread(new Runnable(){
                                        public void run(){
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });

                                } catch (JSONException e) {
                                    activity.runOnUiThread(new Runnable(){
                                        public void run(){
                                            showToast(EXCEPTION_MESSAGE);
                                        }
                                    });

                                }
                            }
                        }).start();

                    }

                });

                // Opens the agreement. This window is removed, and the agreement's back button
                // returns here.
                verificationCodeView_userAgreementText_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpTo(baseView4, LoginState.USER_AGREEMENT);

                    }

                });

                break;
            case LOGIN_SUCCESS: //登录成功
                // Success banner: its own window, not built on getBaseView. It is WRAP_CONTENT
                // wide and 70 design units (about 53.33 dp) high, uses window type 1003, keeps the
                // screen on, is translucent, and is pinned to the top centre.
                LinearLayout loginSuccessView_mainLayout = new LinearLayout(activity);
                mainView = loginSuccessView_mainLayout;
                WindowManager.LayoutParams loginSuccessView_windowParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        dp2px(zoom(70)), 1003,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
                loginSuccessView_windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // The y offset moves the banner 10 design units (about 7.62 dp) down from the top
                // edge.
                loginSuccessView_windowParams.y = dp2px(zoom(10));
                // These params are what callers pass to addView via
                // getRootView().getLayoutParams().
                loginSuccessView_mainLayout.setLayoutParams(loginSuccessView_windowParams);
                loginSuccessView_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                loginSuccessView_mainLayout.setGravity(Gravity.CENTER_VERTICAL);

                GradientDrawable loginSuccessView_mainLayoutDrawable = new GradientDrawable();
                // Translucent white, alpha 210 of 255, with corners of 10 design units.
                loginSuccessView_mainLayoutDrawable.setColor(Color.argb(210, 255, 255, 255));
                loginSuccessView_mainLayoutDrawable.setCornerRadii(new float[]{dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)),dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10))});
                loginSuccessView_mainLayout.setBackgroundDrawable(loginSuccessView_mainLayoutDrawable);

                loginSuccess_accountView = new TextView(activity);
                loginSuccess_accountView.setId(0x00003012);
                LinearLayout.LayoutParams loginSuccessView_accountViewParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(zoom(40)));
                loginSuccessView_accountViewParams.setMargins(dp2px(zoom(30)), 0, 0, 0);
                loginSuccessView_mainLayout.addView(loginSuccess_accountView, loginSuccessView_accountViewParams);

                loginSuccess_accountView.setTextColor(Color.rgb(49, 49, 49));
                loginSuccess_accountView.setTextSize(0, dp2px(zoom(20)));
                loginSuccess_accountView.setPadding(0, 0, 0, 0);
                loginSuccess_accountView.setIncludeFontPadding(false);

                // Requires loginSuccess_user to be set. Its email field is shown in bold as the
                // account name.
                loginSuccess_accountView.setText(Html.fromHtml("<b>"+loginSuccess_user.getEmail()+"</b>"));
                Log.d(TAG, "nickname:" + loginSuccess_user.getEmail());
                loginSuccess_accountView.setGravity(Gravity.CENTER_VERTICAL);
                loginSuccess_accountView.setBackgroundColor(Color.TRANSPARENT);

                //超出部分以省略号结尾：
                loginSuccess_accountView.setEllipsize(TextUtils.TruncateAt.END);
                //确保文字是单行样式：
                loginSuccess_accountView.setSingleLine();

                // The welcome text follows the name in the same horizontal row as a separate view.
                TextView loginSuccess_welcomeView = new TextView(activity);
                loginSuccess_welcomeView.setId(0x00003013);
                LinearLayout.LayoutParams loginSuccessView_welcomeViewParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(zoom(40)));
                loginSuccessView_welcomeViewParams.setMargins(0, 0, 0, 0);
                loginSuccessView_mainLayout.addView(loginSuccess_welcomeView, loginSuccessView_welcomeViewParams);

                loginSuccess_welcomeView.setTextColor(Color.rgb(49, 49, 49));
                loginSuccess_welcomeView.setTextSize(0, dp2px(zoom(20)));
                loginSuccess_welcomeView.setPadding(0, 0, 0, 0);
                loginSuccess_welcomeView.setIncludeFontPadding(false);

                loginSuccess_welcomeView.setText("，欢迎进入游戏");
                loginSuccess_welcomeView.setGravity(Gravity.CENTER_VERTICAL);
                loginSuccess_welcomeView.setBackgroundColor(Color.TRANSPARENT);
                loginSuccess_welcomeView.setSingleLine();

                //确定账号图标
                switch (loginSuccess_user.getUserType()) {
                    // Same type-to-icon mapping as getView, without the log line for unknown
                    // types.
                    case 0: //游客
                        loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
                        break;
                    case 4: //微博
                        loginSuccess_accountImage = getDrawableFromResource("weibo_login_icon");
                        break;
                    case 5: //微信
                        loginSuccess_accountImage = getDrawableFromResource("weixin_login_icon");
                        break;
                    case 10: //手机
                        loginSuccess_accountImage = getDrawableFromResource("phone_number_login_icon");
                        break;
                    default: //其他
                        loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
                        break;
                }

                loginSuccess_accountImage.setBounds(0,0, dp2px(zoom(40)),dp2px(zoom(40)));
                loginSuccess_accountView.setCompoundDrawables(loginSuccess_accountImage, null, null, null);
                loginSuccess_accountView.setCompoundDrawablePadding(dp2px(zoom(5)));

                // Switch-account link, 85 x 40 units, with 30 units of margin on each side.
                TextView loginSuccessView_changeAccountView = new TextView(activity);
                LinearLayout.LayoutParams loginSuccessView_changeAccountViewParams = new LinearLayout.LayoutParams(
                        dp2px(zoom(85)), dp2px(zoom(40)));
                loginSuccessView_changeAccountViewParams.setMargins(dp2px(zoom(30)), 0, dp2px(zoom(30)), 0);
                // The params are set on the view, and addView without params uses them.
                loginSuccessView_changeAccountView.setLayoutParams(loginSuccessView_changeAccountViewParams);

                loginSuccessView_changeAccountView.setTextColor(Color.rgb(125, 125, 125));
                loginSuccessView_changeAccountView.setTextSize(0, dp2px(zoom(15)));
                loginSuccessView_changeAccountView.setPadding(0, 0, 0, 0);
                loginSuccessView_changeAccountView.setIncludeFontPadding(false);

                loginSuccessView_changeAccountView.setText("切换账号");
                loginSuccessView_changeAccountView.setGravity(Gravity.CENTER_VERTICAL);
                loginSuccessView_changeAccountView.setBackgroundColor(Color.TRANSPARENT);
                loginSuccessView_mainLayout.addView(loginSuccessView_changeAccountView);

                Drawable loginSuccessView_chageAccountIcon = getDrawableFromResource("change_account_icon");
                // The icon is 18 x 10 units, drawn left of the text.
                loginSuccessView_chageAccountIcon.setBounds(0, 0, dp2px(zoom(18)), dp2px(zoom(10)));
                loginSuccessView_changeAccountView.setCompoundDrawables(loginSuccessView_chageAccountIcon, null, null, null);
                loginSuccessView_changeAccountView.setCompoundDrawablePadding(dp2px(zoom(5)));

                final LinearLayout baseView5 = loginSuccessView_mainLayout;
                // Switch account clears the logged-in user, so a later code entry logs in instead
                // of binding. It then removes the banner and opens the account list.
                loginSuccessView_changeAccountView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginSuccess_user = null; //用户信息置空
                        jumpTo(baseView5, LoginState.CHOOSE_ACCOUNT);

                    }

                });

                break;
            default:
        }

        return mainView;
    }

    /**
     * Builds a custom toast on each call: a rounded, dark, translucent box with white text. It is
     * shown briefly, centred horizontally, 455 design units (about 346.67 dp) above the bottom.
     */
    private void showToast(String s) {
        Toast toast = new Toast(activity);

        FrameLayout toastView = new FrameLayout(activity);//父容器
        toast.setView(toastView);

        GradientDrawable toastViewDrawable = new GradientDrawable();
        toastViewDrawable.setColor(Color.argb(200,49,49,49));
        // Corners of 3 design units, matching the buttons and fields.
        toastViewDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)),dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
        toastView.setBackgroundDrawable(toastViewDrawable);

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.rgb(255, 255, 255));
        textView.setTextSize(0, dp2px(zoom(18)));
        textView.setText(s);

        textView.setPadding(dp2px(zoom(25)), dp2px(zoom(16)), dp2px(zoom(25)), dp2px(zoom(15)));
        textView.setIncludeFontPadding(false);
        toastView.addView(textView);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp2px(zoom(455)));
        toast.show();

    }

    /**
     * Creates a dialog screen: a full-screen FrameLayout carrying WindowManager params (display
     * size, window type 1003, dim behind, keep screen on, translucent), with a centred white
     * rounded RelativeLayout of w x h dp inside. Callers pass sizes already run through zoom() and
     * later add the frame via getRootView(), since the returned layout's root is that frame.
     */
    private RelativeLayout getBaseView(float w, float h) {

        FrameLayout frameView = new FrameLayout(activity); //全屏窗口，背后变暗
        WindowManager.LayoutParams frameViewParams = new WindowManager.LayoutParams(
                windowManager.getDefaultDisplay().getWidth(),
                windowManager.getDefaultDisplay().getHeight(),
                1003,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);//半透明
        // With FLAG_DIM_BEHIND, what lies behind this window is darkened by 0.4 while it is shown.
        frameViewParams.dimAmount = 0.4f;
        frameView.setLayoutParams(frameViewParams);


        RelativeLayout baseView = new RelativeLayout(activity);
        // w and h are already in dp, so only dp2px is applied here; zoom(490) becomes
        // dp2px(373.33).
        FrameLayout.LayoutParams baseViewParams = new FrameLayout.LayoutParams(dp2px(w), dp2px(h));
        baseViewParams.gravity = Gravity.CENTER;
        frameView.addView(baseView, baseViewParams);

        GradientDrawable baseViewDrawable = new GradientDrawable();
        baseViewDrawable.setColor(Color.rgb(255, 255, 255));
        // Corners of 10 design units, about 7.62 dp.
        baseViewDrawable.setCornerRadii(new float[]{dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)),dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10))});
        baseView.setBackgroundDrawable(baseViewDrawable);

        return baseView;
    }

    /**
     * Swaps windows: it removes oldView's root, which must currently be attached through
     * windowManager, then adds the new state's root. getView is evaluated twice for the new state,
     * once for the view and once for its params, so its refresh work must stay repeatable; both
     * calls return the same cached view.
     */
    private void jumpTo(View oldView, LoginState newViewState) {
        windowManager.removeViewImmediate(oldView.getRootView());
        windowManager.addView(getView(newViewState).getRootView(), getView(newViewState).getRootView().getLayoutParams());
    }

    /**
     * Converts dp to pixels through XinydUtils with this activity. Most sizes in this class are
     * dp2px(zoom(x)).
     */
    public int dp2px(float dp) {
        return XinydUtils.dip2px(activity, dp);
    }

    /**
     * Inverse of dp2px, delegated the same way.
     */
    public int px2dp(float px) {
        return XinydUtils.px2dip(activity, px);
    }

    /**
     * Scales a design size by ZOOM_RATE; for example zoom(80) is about 60.95 and zoom(10) about
     * 7.62.
     */
    public float zoom(float distance) {
        return ZOOM_RATE*distance;
    }

    /**
     * Loads a drawable by resource name through XinydPictureUtils. The icons in this class are all
     * fetched by name this way.
     */
    public Drawable getDrawableFromResource(String name) {
        return XinydPictureUtils.getDrawableFromResource(activity, name);
    }

}
