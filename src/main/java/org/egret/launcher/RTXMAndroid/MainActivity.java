/*
 * Bridges an Egret game running in a native launcher to a login, payment and social SDK. onCreate
 * initialises the SDK, registers named external interfaces that the game's JavaScript can invoke,
 * installs a progress callback that restarts runtime loading or starts the game, and then begins
 * loading the runtime. Each interface handler parses the JSON string it receives, calls the SDK,
 * and reports any outcome back through nativeCallJS, which wraps it in a {method, params} envelope
 * sent to the JavaScript "onAppCallback" interface. The activity lifecycle and results are
 * forwarded to the SDK. Local notifications are scheduled with AlarmManager and recorded in shared
 * preferences under a growing counter.
 */
package org.egret.launcher.RTXMAndroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.eldero.moemoegirls.R;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.microend.MicroEndUtils;
import com.bravalio.platform.android.microend.notification.PushBroadcastReceiver;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the inherited launcher and progressCallback members. The JavaScript side sees only the
 * interface names registered in setExternalInterfaces and the method names passed to nativeCallJS,
 * so renaming either breaks the game's calls.
 */
public class MainActivity extends NativeActivity {

    /**
     * Passed to the first loadRuntime call at the end of onCreate and to every delayed retry, so
     * both attempts load with the same token.
     */
    private final String token = "YOUR_EGRET_RUNTIME_TOKEN";

    //是否显示FPS
    private final boolean showFPS = false;

    /**
     * Stays null until onCreate looks it up in the inflated layout; the launcher draws its views
     * into this container.
     */
    private FrameLayout rootLayout = null;



    /**
     * The order matters here: the SDK is initialised before any other SDK call, the views exist
     * before initViews, and the interfaces and progress callback are in place before loadRuntime
     * starts, so no runtime event or JavaScript call arrives before a handler for it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String package_name="com.eldero.moemoegirls";
        // Must run before every other Xinyd call; the calls that follow and every lifecycle
        // forward catch XinydCallMethodBeforeInitException, which marks calls made before this
        // initialisation.
        Xinyd.init(this,115,"zh_TW",29,
                "YOUR_APP_KEY",
                "YOUR_APP_SECRET",true,
                "anonymous_only",package_name,package_name);
        try {
            // Both listener methods are empty, so the package-info outcome is never acted on; only
            // a failure to call it at all is logged, by the catch below.
            Xinyd.getGamePackageInfo(new XinydUtils.OnGetGamePackageInfoListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });
            // Runs inside the same try as getGamePackageInfo, so if that call throws the init
            // exception, this forward is skipped too.
            Xinyd.xinydOnCreate(savedInstanceState);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }

        // Has to come before findViewById; without an inflated layout, or if the layout has no
        // rootLayout id, rootLayout would be null when passed to initViews.
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);
        launcher.initViews(rootLayout);

        // Registered before loadRuntime so that the game's JavaScript finds every interface from
        // its first call.
        setExternalInterfaces();

        launcher.closeLoadingViewAutomatically = 0;

        launcher.clearGameCache = 0;

        launcher.logLevel = 2;

        // Receives the runtime's loading stages as type strings; only "retryRequestingRuntime" and
        // "loadingGame" cause work here, and every other stage, including unknown ones, falls
        // through without effect. The loaded argument is not read.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String type, int loaded) {
                switch (type) {
                    case "requestingRuntime":
                        break;
                    case "loadingRuntime":
                        break;
                    // Each retry event posts one new loadRuntime attempt 1000 ms later on the
                    // main-thread handler. Nothing here counts attempts, so repeated failures keep
                    // retrying once per event.
                    case "retryRequestingRuntime":
                        //runtime加载失败，这里重试加载
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcher.loadRuntime(token);
                            }
                        }, 1000);
                        break;
                    // Starting the runtime is driven by this event rather than done in onCreate,
                    // because the game can only start once the runtime has loaded.
                    case "loadingGame":
                        //runtime加载成功，这里开始启动游戏
                        launcher.startRuntime(false);
                        break;
                    case "gameStarted":
                        //游戏已开始，这里可以关闭BootLoading动画，显示游戏的视图
                        break;
                    case "loadRuntimeFailed":
                        break;
                    default:
                        break;
                }
            }
        };

        //开始加载runtime
        launcher.loadRuntime(token);
    }

    /**
     * Like each lifecycle override below, this calls the superclass first and then forwards the
     * event to the SDK. If the SDK reports it was not initialised, the stack trace is printed and
     * the activity carries on normally.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Xinyd.xinydOnStart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Xinyd.xinydOnResume();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Xinyd.xinydOnPause();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Xinyd.xinydOnStop();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK is told about destruction after the superclass has run its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Xinyd.xinydOnDestroy();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            Xinyd.xinydOnRestart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the new intent on unchanged so the SDK sees intents that reach this existing activity
     * instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Xinyd.xinydOnNewIntent(intent);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code, result code and data reach the SDK exactly as Android delivered them to this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Permission results are passed straight to the SDK after the superclass has handled them.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Xinyd.xinydOnRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Maps each interface name the JavaScript calls to a handler; every callback gets the raw
     * string the game sent. Most handlers parse that string as a JSON object, and a string that
     * fails to parse only prints a stack trace, so no reply goes back to the game.
     */
    private void setExternalInterfaces() {
        // A test channel: it logs the received value and replies directly on the "callJS"
        // interface, not through the onAppCallback envelope used by every other reply.
        launcher.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d("Egret Launcher", value);
                launcher.callExternalInterface("callJS", "message from native");
            }
        });
        // The three login interfaces ignore their argument; the SDK drives the login and the reply
        // comes back asynchronously under the same method name.
        launcher.setExternalInterface("autoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                autoLogin();
            }
        });
        launcher.setExternalInterface("facebookLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                facebookLogin();
            }
        });
        launcher.setExternalInterface("googleLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                googleLogin();
            }
        });
        // The whole JSON string is handed to doPurchase; no reply is sent to JavaScript from this
        // path.
        launcher.setExternalInterface("appPurchase", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                doPurchase(value);
            }
        });
        launcher.setExternalInterface("tpBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                tpBind(value);
            }
        });
        // Registered as "tpUnBind", but tpUnBind replies with the method name "tpUnbind", so
        // JavaScript must listen for the lower-case spelling.
        launcher.setExternalInterface("tpUnBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                tpUnBind(value);
            }
        });
        launcher.setExternalInterface("getBindInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                getBindInfo();
            }
        });
        launcher.setExternalInterface("getTpUserGameInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                getTpUserGameInfo(value);
            }
        });
        launcher.setExternalInterface("pushLocalNotification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                pushLocalNotification(value);
            }
        });
        launcher.setExternalInterface("clearLocalNotification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                clearLocalNotification();
            }
        });
        launcher.setExternalInterface("getFacebookFanCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                getFacebookFanCount();
            }
        });
        // The interface name and the handler name differ; replies use "translateFrontend",
        // matching the registered name.
        launcher.setExternalInterface("translateFrontend", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                getTranslateFrontend(value);
            }
        });
        launcher.setExternalInterface("setLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                setLanguage(value);
            }
        });
        launcher.setExternalInterface("fbShare", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                fbShare(value);
            }
        });
        launcher.setExternalInterface("accountLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                accountLogin(value);
            }
        });
        launcher.setExternalInterface("anonyUpgrade", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                anonyUpgrade(value);
            }
        });
        // The three console interfaces differ only in the Android log priority they use.
        launcher.setExternalInterface("consoleLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                consoleLog(value);
            }
        });
        launcher.setExternalInterface("consoleError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                consoleError(value);
            }
        });
        launcher.setExternalInterface("consoleWarn", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                consoleWarn(value);
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // The reply always carries errorCode, errorMsg and currentUser, and the failure paths send
        // an empty currentUser object, so JavaScript can read the same keys whatever the outcome.
        try {
            Xinyd.mafiaLogin(new Xinyd.XydLoginListener() {
                @Override
                public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        currentUser.put("uid", xinydUser.getUserId());
                        currentUser.put("username", xinydUser.getEmail());
                        // User type 0 is reported as "anonymous" and every other value as "email".
                        // For example, getUserType() returning 1 gives tpCode "email".
                        currentUser.put("tpCode", xinydUser.getUserType() == 0 ? "anonymous" : "email");
                        currentUser.put("token", xinydUser.getSession().getToken());
                        currentUser.put("sid", xinydUser.getSession().getSID());
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("currentUser", currentUser);
                        // JavaScript is notified before afterAutoLogin runs, so if afterAutoLogin
                        // throws, the game has already received the success message and only a
                        // stack trace records the failure.
                        nativeCallJS("autoLogin", data);
                        Xinyd.afterAutoLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", errorCode);
                        data.put("errorMsg", errorMsg);
                        data.put("currentUser", currentUser);
                        nativeCallJS("autoLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(XinydLoginException xe) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        // The exception path always reports -233, the same code every listener in
                        // this class uses for exceptions, with the exception message as errorMsg.
                        data.put("errorCode", -233);
                        data.put("errorMsg", xe.getMessage());
                        data.put("currentUser", currentUser);
                        nativeCallJS("autoLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true);

        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * FB登录
     */
    private void facebookLogin() {
        try {
            // Replies under "facebookLogin" with the same payload shape as autoLogin, except that
            // tpCode is always "fb".
            Xinyd.fbLogin(new Xinyd.XydLoginListener() {
                @Override
                public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                    try {
                        // Here afterAutoLogin runs before the reply is built, so if it throws, no
                        // success message reaches JavaScript.
                        Xinyd.afterAutoLogin();
                        JSONObject currentUser = new JSONObject();
                        currentUser.put("uid", xinydUser.getUserId());
                        currentUser.put("username", xinydUser.getEmail());
                        currentUser.put("tpCode", "fb");
                        currentUser.put("token", xinydUser.getSession().getToken());
                        currentUser.put("sid", xinydUser.getSession().getSID());
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("currentUser", currentUser);
                        nativeCallJS("facebookLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", errorCode);
                        data.put("errorMsg", errorMsg);
                        data.put("currentUser", currentUser);
                        nativeCallJS("facebookLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(XinydLoginException xe) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", -233);
                        data.put("errorMsg", xe.getMessage());
                        data.put("currentUser", currentUser);
                        nativeCallJS("facebookLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 谷歌登录
     */
    private void googleLogin() {
        try {
            // Unlike the other login methods, the outer catch takes any Exception, so any failure
            // thrown by the call itself is logged instead of propagating.
            Xinyd.googleLogin(new Xinyd.XydLoginListener() {
                @Override
                public void onException(XinydLoginException xe) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", -233);
                        data.put("errorMsg", xe.getMessage());
                        data.put("currentUser", currentUser);
                        nativeCallJS("googleLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    try {
                        JSONObject currentUser = new JSONObject();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", errorCode);
                        data.put("errorMsg", errorMsg);
                        data.put("currentUser", currentUser);
                        nativeCallJS("googleLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                    try {
                        // As with Facebook, afterAutoLogin comes first; tpCode is always "google".
                        Xinyd.afterAutoLogin();
                        JSONObject currentUser = new JSONObject();
                        currentUser.put("uid", xinydUser.getUserId());
                        currentUser.put("username", xinydUser.getEmail());
                        currentUser.put("tpCode", "google");
                        currentUser.put("token", xinydUser.getSession().getToken());
                        currentUser.put("sid", xinydUser.getSession().getSID());
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("currentUser", currentUser);
                        nativeCallJS("googleLogin", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * android内购
     * @param params 传入参数
     */
    private void doPurchase(String params) {
        // Missing keys become empty strings rather than failing, so a call without, say, "extra"
        // still starts the purchase with extra "". The activity itself is passed so the SDK can
        // run the purchase flow from it.
        try {
            JSONObject json = new JSONObject(params);
            String channelID = json.optString("channel_id", "");
            String serverID = json.optString("server_id", "");  //游戏区的ID
            String payAmount = json.optString("pay_amount", "");
            String packageID = json.optString("giftbag_id", "");
            String extra = json.optString("extra", "");
            String payMethodData = json.optString("pay_method_data", "");
            Xinyd.doGooglePurchase(this, channelID, serverID, payAmount, packageID, extra, payMethodData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TP绑定
     * @param params 传入参数
     */
    private void tpBind(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String tpType = json.optString("tp_type", "");
            // tpType is captured by the listener and echoed back as tpCode in every reply, so
            // JavaScript can tell which binding a result belongs to. The playerInfo string given
            // on success is not forwarded.
            Xinyd.tpBind(tpType, new Xinyd.TpBindListener() {
                @Override
                public void onComplete(String playerInfo) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("tpCode", tpType);
                        nativeCallJS("tpBind", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(int code, Exception e) {
                    try {
                        JSONObject data = new JSONObject();
                        // Exceptions report the SDK's own code here, not the fixed -233 the login
                        // listeners use.
                        data.put("errorCode", code);
                        data.put("errorMsg", e.getMessage());
                        data.put("tpCode", tpType);
                        nativeCallJS("tpBind", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("errorCode", code);
                        data.put("errorMsg", msg);
                        data.put("tpCode", tpType);
                        nativeCallJS("tpBind", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 平台账号解绑
     * @param params 传入参数
     */
    private void tpUnBind(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String tpType = json.optString("tp_type", "");
            // Both outcomes reply under "tpUnbind" with tpCode echoed, mirroring tpBind.
            Xinyd.tpUnbind(tpType, new Xinyd.TpUnbindListener() {
                @Override
                public void onComplete() {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("tpCode", tpType);
                        nativeCallJS("tpUnbind", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("errorCode", code);
                        data.put("errorMsg", msg);
                        data.put("tpCode", tpType);
                        nativeCallJS("tpUnbind", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取绑定信息
     */
    private void getBindInfo() {
        try {
            // On success typeStr must parse as a JSON array; if it does not, the parse throws, and
            // the catch only prints the trace, so no reply is sent.
            Xinyd.getCurrentUserBindedTpTypes(new Xinyd.GetBindedTpTypesListener() {
                @Override
                public void onComplete(String typeStr) {
                    try {
                        JSONArray bindData = new JSONArray(typeStr);
                        JSONObject data = new JSONObject();
                        data.put("errorCode", 0);
                        data.put("errorMsg", "");
                        data.put("bindData", bindData);
                        nativeCallJS("getBindInfo", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    try {
                        // An empty array keeps bindData an array on failure, so JavaScript can
                        // iterate it without checking the error code first.
                        JSONArray bindData = new JSONArray();
                        JSONObject data = new JSONObject();
                        data.put("errorCode", code);
                        data.put("errorMsg", msg);
                        data.put("bindData", bindData);
                        nativeCallJS("getBindInfo", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取平台游戏账号信息
     * @param params 传入参数
     */
    private void getTpUserGameInfo(final String params) {
        try {
            JSONObject json = new JSONObject(params);
            String tpType = json.optString("tp_type", "");
            // When server_id is absent, the string "-1" is sent to the SDK instead of an empty
            // string.
            String serverId = json.optString("server_id", "-1");
            Xinyd.getTpUserGameInfo(tpType, serverId, new Xinyd.GetTpUserGameInfoListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject playerInfo = new JSONObject(data);
                        JSONObject data2 = new JSONObject();
                        data2.put("errorCode", 0);
                        data2.put("errorMsg", "");
                        data2.put("tpCode", tpType);
                        data2.put("playerInfo", playerInfo);
                        nativeCallJS("getTpUserGameInfo", data2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String message, int code, String data) {
                    try {
                        // The failure data string is parsed as a JSON object too; if it is not
                        // valid JSON, the catch below swallows the error and JavaScript receives
                        // no reply.
                        JSONObject playerInfo = new JSONObject(data);
                        JSONObject data2 = new JSONObject();
                        data2.put("errorCode", code);
                        data2.put("errorMsg", message);
                        data2.put("tpCode", tpType);
                        data2.put("playerInfo", playerInfo);
                        nativeCallJS("getTpUserGameInfo", data2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(Exception e) {
                    try {
                        // The exception path has no data from the SDK, so playerInfo is an empty
                        // object and errorCode is -233.
                        JSONObject playerInfo = new JSONObject();
                        JSONObject data2 = new JSONObject();
                        data2.put("errorCode", -233);
                        data2.put("errorMsg", e.getMessage());
                        data2.put("tpCode", tpType);
                        data2.put("playerInfo", playerInfo);
                        nativeCallJS("getTpUserGameInfo", data2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This serves as both the alarm request code and the preferences key suffix. It is restored
     * from the stored notices before use and only grows.
     */
    private int noticeCount = 0;

    /**
     * 添加本地推送信息
     * @param params 传入参数
     */
    private void pushLocalNotification(String params) {
        try {
            // JSON keys are snake_case and map onto the overload's parameters. A missing
            // time_stamp reads as 0, which fails the check below, so nothing is scheduled.
            JSONObject json = new JSONObject(params);
            String contentTitle = json.optString("title", "");
            String contentText = json.optString("text", "");
            String subText = json.optString("sub_text", "");
            String ticker = json.optString("ticker", "");
            String soundName = json.optString("sound_name", "");
            long timeStamp = json.optLong("time_stamp");
            // Accepts stamps in seconds at or after the current whole second. For example, a stamp
            // 60 seconds ahead passes; one equal to the current second passes here but usually
            // fails the strict millisecond test in the overload.
            if (timeStamp >= System.currentTimeMillis() / 1000) {
                pushLocalNotification(contentTitle, contentText, subText, ticker, soundName, timeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加本地推送信息，timeStamp 以秒为单位
     */
    private void pushLocalNotification(String contentTitle, String contentText, String subText, String ticker, String soundName, long timeStamp) {
        // Seconds become milliseconds for AlarmManager. For example, 60 s ahead of now becomes a
        // trigger 60000 ms ahead.
        timeStamp = timeStamp * 1000;
        if (timeStamp > System.currentTimeMillis()) {
            noticeCount = MicroEndUtils.nextNoticeCount(noticeCount);
            Intent mIntent = new Intent(Constant.activity, PushBroadcastReceiver.class);
            // The extras carry everything the receiver needs to build the notification when the
            // alarm fires, because only this intent reaches it.
            mIntent.putExtra("noticeId", noticeCount);
            mIntent.putExtra("contentTitle", contentTitle);
            mIntent.putExtra("contentText", contentText);
            mIntent.putExtra("subText", subText);
            mIntent.putExtra("ticker", ticker);
            mIntent.putExtra("soundName", soundName);
            // The request code is noticeCount, so each notice gets its own PendingIntent.
            // noticeCount goes on from the stored one, so a recreated activity reuses no code.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(Constant.activity, noticeCount, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mAlarmManager = (AlarmManager) Constant.activity.getSystemService(Activity.ALARM_SERVICE);
            // RTC_WAKEUP takes a wall-clock time in milliseconds and may wake the device to
            // deliver the broadcast.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeStamp, mPendingIntent);
            // Each notice is recorded under keys suffixed with its counter. For example, counter 3
            // writes "tiemstamp_3", "contentTitle3" and so on, and saves 3 as the last used
            // "noticeCount".
            SharedPreferences sharedPreferences = Constant.activity.getSharedPreferences("local_notice", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("tiemstamp_" + noticeCount, timeStamp);
            editor.putString("contentTitle" + noticeCount, contentTitle);
            editor.putString("contentText" + noticeCount, contentText);
            editor.putString("subText" + noticeCount, subText);
            editor.putString("ticker" + noticeCount, ticker);
            editor.putString("soundName" + noticeCount, soundName);
            editor.putInt("noticeCount", noticeCount);
            // commit writes synchronously, so the record is on disk before the counter is
            // advanced.
            editor.commit();
            // Incremented after saving, so the stored "noticeCount" is the last code used and the
            // field holds the next free one.
            noticeCount++;
        }
    }

    /**
     * 清除本地推送信息
     */
    private void clearLocalNotification() {
        // AlarmManager.cancel matches alarms by request code and by an intent equal under
        // Intent.filterEquals, which ignores extras, so a bare intent to the receiver matches
        // every notice scheduled above.
        AlarmManager manager = (AlarmManager) Constant.activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(Constant.activity, PushBroadcastReceiver.class);

        // This covers codes 0 to noticeCount-1, noticeCount going on from the stored one. It is
        // not reset here, and the stored preference entries are left in place.
        noticeCount = MicroEndUtils.nextNoticeCount(noticeCount);
        // For example, if noticeCount is 5, request codes 0 to 4 are cancelled. If it is 0, the
        // loop does nothing.
        for (int i = 0; i < noticeCount; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Constant.activity, i, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        }
    }

    /**
     * 获取Facebook粉丝数
     */
    private void getFacebookFanCount() {
        // The raw web result is forwarded as the whole params object; a result that is not a JSON
        // object is dropped after a stack trace.
        XinydUtils.getFacebookFanCount(new XinydUtils.OnGetResultFromWeb() {
            @Override
            public void onResult(String resultStr) {
                try {
                    nativeCallJS("getFacebookFanCount", new JSONObject(resultStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取翻译结果
     * @param params 传入参数
     */
    private void getTranslateFrontend(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String msgID = json.optString("msgID", "");
            String time = json.optString("time", "");
            String sid = json.optString("sid", "");
            String text = json.optString("text", "");
            String target = json.optString("target", "");
            String source = json.optString("source", "");
            // The same literal, 115, is passed to Xinyd.init in onCreate; the two are set
            // separately.
            String gameId = "115";//游戏ID
            // The seven strings are passed through as received, with missing keys as empty
            // strings; the translation result reaches JavaScript as the whole params object.
            XinydUtils.getTranslateFrontend(msgID, time, sid, text, target, source, gameId, new XinydUtils.OnGetResultFromWeb() {
                @Override
                public void onResult(String resultStr) {
                    try {
                        nativeCallJS("translateFrontend", new JSONObject(resultStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置语言
     * @param params 传入参数
     */
    private void setLanguage(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String language = json.optString("language", "");
            // An absent "language" key sends an empty string to the SDK.
            Xinyd.setLanguage(language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fb分享
     * @param params 传入参数
     */
    private void fbShare(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // is_to_app defaults to true when absent, while every other field defaults to an empty
            // string.
            boolean isToApp = json.optBoolean("is_to_app", true);
            String title = json.optString("title", "");
            String link = json.optString("link", "");
            String des = json.optString("des", "");
            String img_link = json.optString("img_link", "");
            String tag = json.optString("tag", "");
            String quote = json.optString("quote", "");
            String player_id = json.optString("player_id", "");
            String type = json.optString("type", "");
            // All three listener methods are empty, so the game is never told whether sharing
            // succeeded, failed or was cancelled.
            Xinyd.fbShareWithHashTag(isToApp, title, link, des, img_link, tag, quote, player_id, type, new Xinyd.OnFbShareWithHashTagListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 账号登录
     * @param params 传入参数
     */
    private void accountLogin(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String login_email = json.optString("login_email", "");
            String password = json.optString("password", "");
            // The web result is passed on whole under "accountLogin"; only nativeCallJS's
            // method-name log line is written on the way.
            XinydUtils.accountLogin(login_email, password, new XinydUtils.OnGetResultFromWeb() {
                @Override
                public void onResult(String resultStr) {
                    try {
                        nativeCallJS("accountLogin", new JSONObject(resultStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游客转账号
     * @param params 传入参数
     */
    private void anonyUpgrade(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String login_email = json.optString("login_email", "");
            String password = json.optString("password", "");
            String repassword = json.optString("repassword", "");
            // Both password fields are passed on as received; the reply under "anonyUpgrade" is
            // the web result itself.
            XinydUtils.anonyUpgrade(login_email, password, repassword, new XinydUtils.OnGetResultFromWeb() {
                @Override
                public void onResult(String resultStr) {
                    try {
                        nativeCallJS("anonyUpgrade", new JSONObject(resultStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the "message" field under the tag "JS_SDK" at info level; an absent message logs an
     * empty line.
     */
    private void consoleLog(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String message = json.optString("message", "");
            Log.i("JS_SDK", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as consoleLog at error level.
     */
    private void consoleError(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String message = json.optString("message", "");
            Log.e("JS_SDK", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as consoleLog at warning level.
     */
    private void consoleWarn(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String message = json.optString("message", "");
            Log.w("JS_SDK", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every SDK result goes to JavaScript through this one function. For example, method
     * "getBindInfo" with {"errorCode":0,...} becomes the string
     * {"method":"getBindInfo","params":{"errorCode":0,...}} sent to the "onAppCallback" interface.
     */
    private void nativeCallJS(String method, JSONObject params) {
        try {
            JSONObject call = new JSONObject();
            call.put("method", method);
            call.put("params", params);
            // params may carry session tokens, so only the method name is logged
            XinydUtils.logE("call js: " + method);
            launcher.callExternalInterface("onAppCallback", call.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; the
     * runtime retry uses it for its 1000 ms delay.
     */
    private Handler handler = new Handler();

    /**
     * 屏蔽返回键
     */
    public boolean onKeyDown(int code, KeyEvent evt) {
        // Returning true consumes the back key, so the default back handling never finishes the
        // activity. All other keys go to the superclass.
        if (code == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(code, evt);
    }
}
