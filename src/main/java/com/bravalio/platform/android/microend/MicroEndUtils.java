/*
 * Connects a game page running in MicroEnd.gameWebView to native SDK features: login and account
 * binding, payments, sharing, tracking, local notifications, clipboard, volume, cache clearing and
 * a few persisted settings. Many public methods take a JSON text of request fields and read them
 * with optString defaults, so a missing key becomes an empty string. They call into Xinyd,
 * XinydLogin, XinydUtils or other helpers and report results by building a JSON object and passing
 * it to nativeCallJS, which invokes the page's onAppCallback with a method name and params. Calls
 * that touch the system, the UI or preferences use Constant.activity, so it must be set first.
 * Local notifications share the noticeCount field with the "local_notice" preferences, and the
 * language and note values live in small text files looked up first in internal storage, then in
 * an external directory.
 */
package com.bravalio.platform.android.microend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.XinydInterface.onGetCurrentUserBindInfoListener;
import com.bravalio.platform.android.XinydInterface.onGetResultFromWeb;
import com.bravalio.platform.android.XinydInterface.onGetTpUserGameInfoListener;
import com.bravalio.platform.android.XinydInterface.onLoginByDatabaseListener;
import com.bravalio.platform.android.XinydInterface.onReportPingResultListener;
import com.bravalio.platform.android.XinydInterface.onTpBindListener;
import com.bravalio.platform.android.XinydInterface.onTpUnBindListener;
import com.bravalio.platform.android.XinydInterface.onXinydLoginListener;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.database.HtmlGameVersionManager;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.microend.notification.PushBroadcastReceiver;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so noticeCount and the two file names are
 * shared by every caller in the process.
 */
@SuppressLint("NewApi")
public class MicroEndUtils {
	
	/**
	 * This is the next request code and preference index for a local notification. It is restored
	 * from the stored notices before use and only grows.
	 */
	private static int noticeCount = 0;
	/**
	 * Name of the file holding the chosen language, read by checkUserLanguage and written by
	 * setUserLanguage in either the app's files directory or the external
	 * "downloads/<package>/device" directory.
	 */
	private static String userLanguageTXT = "user_language.txt";
	/**
	 * Name of the note file handled by getNewNote, setNewNote and checkNewNote, using the same two
	 * directories as the language file.
	 */
	private static String newNoteText = "new_note.txt";
	
	/**
	 * Falls back to the "en_EN" table when the current language has no table or no non-empty text
	 * for the key.
	 */
	public static String getMessage(String name_message) {
		// A null table and a missing key are treated the same: both make message empty, so the
		// English table is consulted next.
		HashMap<String, String> messages = MicroEndMessage.microendmessages.get(Constant.language);
		String message = messages == null ? null : messages.get(name_message);
		if(TextUtils.isEmpty(message)) {
			// If "en_EN" also lacks the key, null is returned to the caller.
			message =  MicroEndMessage.microendmessages.get("en_EN").get(name_message);
		}
		return message;
	}
	
	/**
	 * Wraps the reply and runs it in the page. The JSON is built and logged even when no WebView
	 * exists, and any exception from building or posting is printed and swallowed, so callers
	 * never see a failure.
	 */
	public static void nativeCallJS(String name_function,JSONObject params) {
		try {
			JSONObject main_object = new JSONObject();
			main_object.put("method", name_function);
			main_object.put("params", params);
			
			XinydUtils.logE("call js: " + name_function);
			
			// Backslashes are doubled before quotes are escaped so that the backslash added in
			// front of a quote is not itself doubled. For example, the JSON text {"a":"it's"}
			// becomes {"a":"it\'s"}, and an escaped newline written as \n becomes \\n, which the
			// JavaScript literal turns back into \n for the page's JSON parser.
			String data = main_object.toString().replace("\\", "\\\\");
			if (data.contains("'")) {
				data = data.replace("'", "\\'");
			}
			
			// The payload is placed inside a single-quoted JavaScript string, so every backslash and
			// single quote in the JSON is escaped first. Otherwise a quote in any value would end the
			// literal early. The page receives one object shaped as {"method": name, "params":
			// {...}}.
			final String jsMethod = "javascript:onAppCallback" + "('" + data + "')";
			
			// With no WebView there is nothing to post to, so the reply is dropped silently.
			if (MicroEnd.gameWebView == null) {
				return;
			}
			
			// Before API level 19 evaluateJavascript does not exist, so the script is run as a
			// javascript: URL on the calling thread.
			if(Build.VERSION.SDK_INT < 19){ 
	    		MicroEnd.gameWebView.loadUrl(jsMethod);
			} else {
				Activity act = Constant.activity;
				// WebView calls must run on the UI thread, and nativeCallJS is reached from SDK
				// callbacks on any thread, so the call is posted through Constant.activity.
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The script's return value is not used, so the callback is left empty.
						MicroEnd.gameWebView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								
							}
						});
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on a new thread so the one-second pause never blocks the UI thread. Both view updates
	 * are posted back to the UI thread, and each view is null-checked in case the screen has not
	 * created it.
	 */
	public static void hideLoading() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Constant.activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (MicroEnd.loadingTextView != null) {
								MicroEnd.loadingTextView.setText("loading... " + 100 + "%");
								// Setting the shared counter to 100 alongside the text keeps
								// LoadingTextView's own progress in step with the forced 100%
								// label.
								LoadingTextView.count = 100;
							}
						}
					});
					// Keeps the "loading... 100%" label visible for about one second before the
					// splash image and label are hidden.
					Thread.sleep(1000);
					Constant.activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(MicroEnd.welcomeImageView != null) {
								MicroEnd.welcomeImageView.setVisibility(View.GONE);
							}
							if (MicroEnd.loadingTextView != null) {
								MicroEnd.loadingTextView.setVisibility(View.GONE);
							}
						}
					});
				} catch (InterruptedException e) {
					// If the thread is interrupted during the pause, the hiding step is never
					// posted and both views stay visible.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// 用到了js
	public static void lastUserLogin() {
		// Restores the last stored user and replies under "lastUserLogin". The page tells outcomes
		// apart only by errorCode: 0 on success, -1 on failure or cancel, and -2 when no local
		// user exists. currentUser is an empty object on every non-success path, so the key is
		// always present.
		Xinyd.lastUserLogin(new onLoginByDatabaseListener() {

			@Override
			public void onSuccessed(XinydUser user) {
				try {
					JSONObject userObject = new JSONObject();
					userObject.put("uid", user.getUserID());
					// The third-party data is parsed as JSON just to read "nickname"; if it is not
					// valid JSON text the catch below swallows the exception and the page gets no
					// reply.
					userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
					userObject.put("tpCode", user.getUserTpType());
					userObject.put("token", user.getUserSession().getToken());
					userObject.put("sid", user.getUserSession().getSID());
					
					JSONObject object = new JSONObject();
					object.put("errorCode", 0);
					object.put("errorMsg", "");
					object.put("currentUser", userObject);
					
					nativeCallJS("lastUserLogin", object);
					// The tag passed to afterLogin depends only on Constant.mode, not on which
					// login produced the user: "wechat" in that mode, "google" otherwise. It runs
					// after the reply has been posted.
					if (Constant.mode == "mode_cn") {
						// 微信登陆完成
						Xinyd.afterLogin("wechat");
					} else {
						Xinyd.afterLogin("google");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", errorMsg);
					object.put("currentUser", userObject);
					
					nativeCallJS("lastUserLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNoUser() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -2);
					// Fixed text rather than a lookup through getMessage, so it is the same in
					// every language.
					object.put("errorMsg", "本地无账号");
					object.put("currentUser", userObject);
					
					nativeCallJS("lastUserLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCanceled() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					// Cancellation uses the same code as failure, -1. Only the text, taken from
					// XinydUtils.getMessage("cut_cancel") and not from this class's getMessage,
					// tells them apart.
					object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
					object.put("currentUser", userObject);
					
					nativeCallJS("lastUserLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void autoLogin() {
		// Same reply shape and codes as lastUserLogin under the name "autoLogin", except that
		// there is no -2 case because this listener has no no-user callback.
		Xinyd.login(new onXinydLoginListener() {
			
			@Override
			public void onSuccessed(XinydUser user) {
				try {
					JSONObject userObject = new JSONObject();
					userObject.put("uid", user.getUserID());
					userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
					userObject.put("tpCode", user.getUserTpType());
					userObject.put("token", user.getUserSession().getToken());
					userObject.put("sid", user.getUserSession().getSID());
					
					JSONObject object = new JSONObject();
					object.put("errorCode", 0);
					object.put("errorMsg", "");
					object.put("currentUser", userObject);
					
					nativeCallJS("autoLogin", object);
					if (Constant.mode == "mode_cn") {
						// 微信登陆完成
						Xinyd.afterLogin("wechat");
					} else {
						Xinyd.afterLogin("google");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", errorMsg);
					object.put("currentUser", userObject);
					
					nativeCallJS("autoLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCanceled() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
					object.put("currentUser", userObject);
					
					nativeCallJS("autoLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void facebookLogin() {
		// Replies under "facebookLogin". tpCode is fixed to "fb" instead of being read from the
		// user, so the page sees that value even if the user object carries another type.
		Xinyd.facebookLogin(new onXinydLoginListener() {
		
			@Override
			public void onSuccessed(XinydUser user) {
				try {
					JSONObject userObject = new JSONObject();
					userObject.put("uid", user.getUserID());
					userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
					userObject.put("tpCode", "fb");
					userObject.put("token", user.getUserSession().getToken());
					userObject.put("sid", user.getUserSession().getSID());
					
					JSONObject object = new JSONObject();
					object.put("errorCode", 0);
					object.put("errorMsg", "");
					object.put("currentUser", userObject);
					
					nativeCallJS("facebookLogin", object);
					if (Constant.mode == "mode_cn") {
						// 微信登陆完成
						Xinyd.afterLogin("wechat");
					} else {
						Xinyd.afterLogin("google");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", errorMsg);
					object.put("currentUser", userObject);
					
					nativeCallJS("facebookLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCanceled() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
					object.put("currentUser", userObject);
					
					nativeCallJS("facebookLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void googleLogin() {
		// Same flow as facebookLogin with tpCode fixed to "google" and replies under
		// "googleLogin".
		Xinyd.googleLogin(new onXinydLoginListener() {
			
			@Override
			public void onSuccessed(XinydUser user) {
				try {
					JSONObject userObject = new JSONObject();
					userObject.put("uid", user.getUserID());
					userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
					userObject.put("tpCode", "google");
					userObject.put("token", user.getUserSession().getToken());
					userObject.put("sid", user.getUserSession().getSID());
					
					JSONObject object = new JSONObject();
					object.put("errorCode", 0);
					object.put("errorMsg", "");
					object.put("currentUser", userObject);
					
					nativeCallJS("googleLogin", object);
					if (Constant.mode == "mode_cn") {
						// 微信登陆完成
						Xinyd.afterLogin("wechat");
					} else {
						Xinyd.afterLogin("google");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", errorMsg);
					object.put("currentUser", userObject);
					
					nativeCallJS("googleLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCanceled() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
					object.put("currentUser", userObject);
					
					nativeCallJS("googleLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void lineLogin() {
		// Same flow as facebookLogin with tpCode fixed to "line" and replies under "lineLogin".
		Xinyd.lineLogin(new onXinydLoginListener() {
			
			@Override
			public void onSuccessed(XinydUser user) {
				try {
					JSONObject userObject = new JSONObject();
					userObject.put("uid", user.getUserID());
					userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
					userObject.put("tpCode", "line");
					userObject.put("token", user.getUserSession().getToken());
					userObject.put("sid", user.getUserSession().getSID());
					
					JSONObject object = new JSONObject();
					object.put("errorCode", 0);
					object.put("errorMsg", "");
					object.put("currentUser", userObject);
					
					nativeCallJS("lineLogin", object);
					if (Constant.mode == "mode_cn") {
						// 微信登陆完成
						Xinyd.afterLogin("wechat");
					} else {
						Xinyd.afterLogin("google");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", errorMsg);
					object.put("currentUser", userObject);
					
					nativeCallJS("lineLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCanceled() {
				try {
					JSONObject userObject = new JSONObject();
					
					JSONObject object = new JSONObject();
					object.put("errorCode", -1);
					object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
					object.put("currentUser", userObject);
					
					nativeCallJS("lineLogin", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void doPurchase(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("doPurchase: " + json_object.toString());
			// Missing fields are sent as empty strings, and this method sends no reply to the
			// page; any outcome is reported by the SDK itself.
			Xinyd.googleStorePay(json_object.optString("server_id", ""), 
								 json_object.optString("giftbag_id", ""), 
								 json_object.optString("channel_id", ""), 
								 json_object.optString("extra", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("static-access")
	public static void tpBind(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			final String tpType = json_object.optString("tp_type", "");
			// tpType is final so that all three listener callbacks can echo it back as tpCode. The
			// success data from the SDK is not forwarded.
			Xinyd.tpBind(tpType, new onTpBindListener() {
				
				@Override
				public void onSuccessed(String data) {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("tpCode", tpType);
						nativeCallJS("tpBind", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg, String data) {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", errorCode);
						object.put("errorMsg", errorMsg);
						object.put("tpCode", tpType);
						nativeCallJS("tpBind", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCanceled() {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
						object.put("tpCode", tpType);
						nativeCallJS("tpBind", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@SuppressWarnings("static-access")
	public static void tpUnBind(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			final String tpType = json_object.optString("tp_type", "");
			// Replies under "tpUnbind" with a lower-case b, which differs from this method's name;
			// the page has to listen for that exact spelling. This listener has no cancel
			// callback, so no cancel reply exists.
			Xinyd.tpUnBind(tpType, new onTpUnBindListener() {
				
				@Override
				public void onSuccessed() {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("tpCode", tpType);
						nativeCallJS("tpUnbind", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg) {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", errorCode);
						object.put("errorMsg", errorMsg);
						object.put("tpCode", tpType);
						nativeCallJS("tpUnbind", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getBindInfo() {
		try {
			// bindData is always an array in the reply: the SDK text is parsed as a JSON array on
			// success, and an empty array is used on failure. Success data that is not array text
			// causes an exception in the callback, and no reply is sent.
			Xinyd.getCurrentUserBindInfo(new onGetCurrentUserBindInfoListener() {
				
				@Override
				public void onSuccessed(String data) {
					try {
						JSONArray jsonArray = new JSONArray(data);
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("bindData", jsonArray);
						nativeCallJS("getBindInfo", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg) {
					try {
						JSONArray jsonArray = new JSONArray();
						JSONObject object = new JSONObject();
						object.put("errorCode", errorCode);
						object.put("errorMsg", errorMsg);
						object.put("bindData", jsonArray);
						nativeCallJS("getBindInfo", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getTpUserGameInfo(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			final String tpType = json_object.optString("tp_type", "");
			// A missing server_id is sent as "-1" rather than an empty string.
			Xinyd.getTpUserGameInfo(tpType, 
									json_object.optString("server_id", "-1"), 
									new onGetTpUserGameInfoListener() {
				@Override
				public void onSuccessed(String data) {
					try {
						JSONObject tpUserGameInfo = new JSONObject(data);
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("tpCode", tpType);
						object.put("playerInfo", tpUserGameInfo);
						
						nativeCallJS("getTpUserGameInfo", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg, String data) {
					try {
						// On failure the SDK data must also be JSON object text; otherwise the
						// catch swallows the exception and the page gets no failure reply.
						JSONObject tpUserGameInfo = new JSONObject(data);
						JSONObject object = new JSONObject();
						object.put("errorCode", errorCode);
						object.put("errorMsg", errorMsg);
						object.put("tpCode", tpType);
						object.put("playerInfo", tpUserGameInfo);
						
						nativeCallJS("getTpUserGameInfo", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCanceled() {
					try {
						// On cancel playerInfo is an empty object, so the reply keeps the same
						// keys as the other two paths.
						JSONObject tpUserGameInfo = new JSONObject();
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
						object.put("tpCode", tpType);
						object.put("playerInfo", tpUserGameInfo);
						
						nativeCallJS("getTpUserGameInfo", object);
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
	 * Parses the page's request, where time_stamp is in seconds, and drops it when that time has
	 * already passed.
	 */
	public static void pushLocalNotification(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String contentTitle = json_object.optString("title", "");
			String contentText = json_object.optString("text", "");
			String subText = json_object.optString("sub_text", "");
			String ticker = json_object.optString("ticker", "");
			String soundName = json_object.optString("sound_name", "");
			String frontendParams = json_object.optString("frontend_params", "");
			// optLong gives 0 when time_stamp is missing, which is always in the past, so such a
			// request is dropped by the check below.
			long timeStamp = json_object.optLong("time_stamp");
			
			if (timeStamp < System.currentTimeMillis()/1000) {
				return;
			}
			
			pushLocalNotification(contentTitle, contentText, subText, ticker, soundName, timeStamp, frontendParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Schedules one broadcast to PushBroadcastReceiver at the given time and records the notice in
	 * the "local_notice" preferences under its index. Example: in memory 0 and stored index 4 give
	 * nextNoticeCount 5. The alarm uses request code 5, the keys end in 5, "noticeCount" is stored
	 * as 5, and memory becomes 6.
	 */
	public static void pushLocalNotification(String contentTitle, String contentText, 
			String subText, String ticker, String soundName, 
			long timeStamp, String frontendParams) {
		
		// Seconds to milliseconds for AlarmManager and currentTimeMillis, e.g. 1,000 s becomes
		// 1,000,000 ms.
		long realTime = timeStamp * 1000;
		
		
		// Checked again here because this overload can be called directly; a time equal to or
		// before now schedules nothing and does not advance the counter.
		if (realTime > System.currentTimeMillis()) {
			
			// Reconciles the in-memory counter with the stored one so that, after the process
			// restarts at 0, new notices do not reuse request codes of ones already scheduled.
			noticeCount = nextNoticeCount(noticeCount);
			Intent intent = new Intent(Constant.activity, PushBroadcastReceiver.class);
			intent.putExtra("noticeId", noticeCount);
			intent.putExtra("contentTitle", contentTitle);
			intent.putExtra("contentText", contentText);
			intent.putExtra("subText", subText);
			intent.putExtra("ticker", ticker);
			intent.putExtra("soundName", soundName);
			intent.putExtra("frontendParams", frontendParams);
			
			// PendingIntent matching ignores extras, so the request code is what keeps notices
			// apart. Reusing a code would make FLAG_UPDATE_CURRENT overwrite an earlier pending
			// notice's extras.
			PendingIntent pi = PendingIntent.getBroadcast(Constant.activity, noticeCount, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			AlarmManager am = (AlarmManager) Constant.activity.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at the wall-clock time given and can wake the device. set() does
			// not promise exact delivery.
			am.set(AlarmManager.RTC_WAKEUP, realTime, pi);
			
			String noticeName = "local_notice";
			SharedPreferences info = Constant.activity.getSharedPreferences(noticeName, Context.MODE_PRIVATE);

			Editor edit = info.edit();
			// Keys are the field name plus the index, with the time key spelled "tiemstamp_".
			// Renaming any key orphans values already stored under the old spelling.
			edit.putLong("tiemstamp_" + noticeCount, realTime);
			edit.putString("contentTitle" + noticeCount, contentTitle);
			edit.putString("contentText" + noticeCount, contentText);
			edit.putString("subText" + noticeCount, subText);
			edit.putString("ticker" + noticeCount, ticker);
			edit.putString("soundName" + noticeCount, soundName);
			edit.putInt("noticeCount", noticeCount);
			// commit writes synchronously, so the stored last index is on disk before the counter
			// moves past it.
			edit.commit();
			noticeCount++;
		}
	}
	
	/**
	 * Cancels alarms for request codes 0 through noticeCount - 1, using an Intent with only the
	 * receiver as target, since PendingIntent matching ignores extras. Example: stored index 5 and
	 * memory 0 give noticeCount 6, so codes 0 to 5 are cancelled. Preferences and the counter are
	 * left as they are, so later notices keep counting upward.
	 */
	public static void clearLocalNotification() {
		noticeCount = nextNoticeCount(noticeCount);
		AlarmManager am = (AlarmManager) Constant.activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(Constant.activity, PushBroadcastReceiver.class);
		for (int i = 0; i < noticeCount; i++) {
			PendingIntent pi = PendingIntent.getBroadcast(Constant.activity, i, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pi);
		}
	}
	
	/** The next notice index: past both count and the last index stored in "local_notice". */
	public static int nextNoticeCount(int count) {
		SharedPreferences info = Constant.activity.getSharedPreferences("local_notice", Context.MODE_PRIVATE);
		// Example: count 3 with stored index 7 gives max(3, 8) = 8. With nothing stored the
		// default -1 becomes 0, so count is returned unchanged.
		return Math.max(count, info.getInt("noticeCount", -1) + 1);
	}
	
	public static void getFacebookFanCount() {
		// The web result is forwarded as the reply params unchanged; if it is not JSON object
		// text, no reply is sent.
		XinydUtils.getFacebookFanCount(new onGetResultFromWeb() {
			
			@Override
			public void onResult(String result) {
				try {
					JSONObject fanCount = new JSONObject(result);
					nativeCallJS("getFacebookFanCount", fanCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void getTranslateFrontend(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String msgID = json_object.optString("msgID", "");
			String time = json_object.optString("time", "");
			String sid = json_object.optString("sid", "");
			String text = json_object.optString("text", "");
			String target = json_object.optString("target", "");
			String source = json_object.optString("source", "");
			
			// The game id is added from Constant.gameID. The reply goes out under
			// "translateFrontend", not this method's name, with the service result as params.
			XinydUtils.getTranslateFrontend(msgID, time, sid, text, target, source, 
					String.valueOf(Constant.gameID), new onGetResultFromWeb() {
				
				@Override
				public void onResult(String result) {
					try {
						JSONObject translate = new JSONObject(result);
						nativeCallJS("translateFrontend", translate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setLanguage(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String newLang = json_object.optString("newLang", "");
			// The SDK language is set before it is persisted. An empty newLang is written to the
			// file too, and getUserLanguage then treats the empty content as missing and falls
			// back to the device locale.
			Xinyd.setLanguage(newLang);
			setUserLanguage(newLang);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void fbShare(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			// is_to_app defaults to true when the key is missing.
			boolean isToApp = json_object.optBoolean("is_to_app", true);
			String title = json_object.optString("title", "");
			String link = json_object.optString("link", "");
			String des = json_object.optString("des", "");
			String img_link = json_object.optString("img_link", "");
			String tag = json_object.optString("tag", "");
			String quote = json_object.optString("quote", "");
			String player_id = json_object.optString("player_id", "");
			String type = json_object.optString("type", "");
			
			// The listener's callbacks are all empty, so the page receives no reply for a share.
			Xinyd.facebookShare(isToApp, Constant.platformURL, title, link, des, img_link, tag, quote, player_id, type, new XinydInterface.onThirdPartyShareListener() {

				@Override
				public void onSuccessed() {
					
				}

				@Override
				public void onFailed() {
					
				}

				@Override
				public void onCanceled() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void accountLogin(final String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String emailAddress = json_object.optString("login_email", "");
			String password = json_object.optString("password", "");
			
			// Signs in by email and password and replies under "accountLogin" with the same shape
			// and codes as the other login methods. On failure the message is also logged.
			XinydLogin.emailLogin(emailAddress, password, new XinydInterface.onXinydLoginListener() {
				
				@Override
				public void onSuccessed(XinydUser user) {
					try {
						JSONObject userObject = new JSONObject();
						userObject.put("uid", user.getUserID());
						userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
						userObject.put("tpCode", user.getUserTpType());
						userObject.put("token", user.getUserSession().getToken());
						userObject.put("sid", user.getUserSession().getSID());
						
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("currentUser", userObject);
						
						nativeCallJS("accountLogin", object);
						if (Constant.mode == "mode_cn") {
							// 微信登陆完成
							Xinyd.afterLogin("wechat");
						} else {
							Xinyd.afterLogin("google");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(String errorMsg) {
					XinydUtils.logE("accountLogin ----> " + errorMsg);
					try {
						JSONObject userObject = new JSONObject();
						
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", errorMsg);
						object.put("currentUser", userObject);
						nativeCallJS("accountLogin", object);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCanceled() {
					try {
						JSONObject userObject = new JSONObject();
						
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
						object.put("currentUser", userObject);
						nativeCallJS("accountLogin", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("static-access")
	public static void anonyUpgrade(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String email_address = json_object.optString("login_email", "");
			String password = json_object.optString("password", "");
			String repassword = json_object.optString("repassword", "");
			// The web result is forwarded as the "anonyUpgrade" params unchanged; text that is not
			// a JSON object produces no reply.
			XinydLogin.anonyUpgrade(email_address, password, repassword, new onGetResultFromWeb() {
				
				@Override
				public void onResult(String result) {
					try {
						JSONObject result_json = new JSONObject(result);
						nativeCallJS("anonyUpgrade", result_json);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void consoleLog(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String message = json_object.optString("message", "");
			// Writes the page's message to logcat under the tag JS_SDK at info level, then appends
			// it to the upload log file if one is set up.
			Log.i("JS_SDK", message);
			writeLogToFile(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void consoleError(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String message = json_object.optString("message", "");
			// Same as consoleLog but at error level.
			Log.e("JS_SDK", message);
			writeLogToFile(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void consoleWarn(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String message = json_object.optString("message", "");
			// Same as consoleLog but at warning level.
			Log.w("JS_SDK", message);
			writeLogToFile(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeLogToFile(String message) {
		// Logging to file is off until MicroEnd.uploadConsoleFileName is set and, as checked
		// below, that file already exists; this method never creates it from nothing.
		if(TextUtils.isEmpty(MicroEnd.uploadConsoleFileName)) {
			return;
		}
		
		Calendar calendar = Calendar.getInstance(); 
		// Fields are not zero-padded, so a minute of 5 prints as "5"; the month from Calendar
		// counts from 0, hence the + 1.
		String messageTime = "[" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + 
				":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "] -- ";
		String newMessage = messageTime + message;
		// 判断文件是否存在, 不存在就直接返回
		File logFile = new File(MicroEnd.uploadConsoleFileName);
		if(!logFile.exists()) {
			return;
		}else {
			// 文件存在, 判断大小,如果文件大小超过200KB就删除
			if(logFile.length() > 200 * 1024) {
				boolean is_deleted = logFile.delete();
				// If deletion fails, this message is not written at all.
				if (is_deleted) {
					File logFile1 = new File(MicroEnd.uploadConsoleFileName);
					if(!logFile1.exists()) {
						try {
							boolean isNewFile = logFile1.createNewFile();
							if(isNewFile) {
								// 文件创建成功, 直接写入文件内容
								XinydFileUtils.writeContentToFile(logFile, newMessage + "\n", false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 文件存在,直接写入
						XinydFileUtils.writeContentToFile(logFile, newMessage + "\n", false);
					}
				}
			} else {
				// Under the size cap the message is appended.
				XinydFileUtils.writeContentToFile(logFile, newMessage + "\n", true);
			}
		}
	}
	
	public static void openBrowser(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String url = json_object.optString("url", "");
			XinydUtils.logE("url: " + url);
			Uri uri = Uri.parse(url);
			// An empty or unhandled URL makes startActivity throw, for example with no app to view
			// it; the catch swallows this and nothing opens.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
			Constant.activity.startActivity(myIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getAppBasicInfo() {
		writeLogToFile("----get app basic info success------");
		if(Constant.isFirstInstall) {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// The tracking event is sent only on a first install, before the reply is built.
			XinydAFTracking.tracking("af_get_app_basic_info", parameters);
		}
		// 调用JS方法, 传递值
		try {
			Context context = Constant.activity.getApplicationContext();
			PackageManager manager;
			PackageInfo info = null;
			manager = context.getPackageManager();
			// Flag 0 asks for basic package data only; versionCode is the integer build number
			// sent as "version".
			info = manager.getPackageInfo(Constant.activity.getPackageName(), 0);
			int versionCode = info.versionCode;
			
			JSONObject app_info = new JSONObject();
			app_info.put("osType", "android");
			app_info.put("version", versionCode);
			
			// getUserLanguage may write the language file as a side effect when no stored value
			// exists.
			String userLanguage = getUserLanguage();
			app_info.put("lang", userLanguage);
			app_info.put("is_new", Constant.isFirstInstall);
			
			// 获取到用户上次使用的note, 如果没有note就为"0"
			String userNote = HtmlGameVersionManager.getVersionByGameId(Constant.activity);
			if(TextUtils.isEmpty(userNote)) {
				app_info.put("note", "0");
			}else {
				app_info.put("note", userNote);
			}
			
			JSONObject object = new JSONObject();
			object.put("errorCode", 0);
			object.put("errorMsg", "");
			object.put("appInfo", app_info);
			
			nativeCallJS("getAppBasicInfo", object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showPayView(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("showPayView json: " + json_object.toString());
			
			String serverId = json_object.optString("server_id", "");
			String buyId = json_object.optString("giftbag_id", "");
			String buyName = json_object.optString("giftbag_name", "");
			String defaultRMB = json_object.optString("default_price", "");
			String defaultUSD = json_object.optString("google_currency", "");
			String USDPrice = json_object.optString("google_price", "");
			String channelID = json_object.optString("channel_id", "");
			String extraInfo = json_object.optString("extra", "");
			int currencyAmount = json_object.optInt("currency_amount", 0);
			String currencyUnit = json_object.optString("currency_unit", "");
			
			// Both server_id and giftbag_id must be non-empty or no payment starts; there is no
			// reply to the page either way. currency_amount defaults to 0.
			if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(buyId)) {
				Xinyd.pay(false, "google", serverId, buyId, buyName, defaultRMB, 
						defaultUSD, USDPrice, true, currencyAmount, currencyUnit, channelID, extraInfo);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void exitGame() {
		// Ends the process at once; activity lifecycle callbacks are not run as part of this call.
		System.exit(0);
	}
	
	@SuppressWarnings("unchecked")
	public static void afTracking(String json) {
		XinydUtils.logE("af tracking: " + json);
		try {
			JSONObject json_object = new JSONObject(json);
			String eventName = json_object.optString("event_name", "");
			
			// params is read with optString, so a JSON object or array given there reaches
			// tracking as its JSON text.
			XinydAFTracking.tracking(eventName, json_object.optString("params", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void copyToClipboard(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			String text = json_object.optString("text", "");
			ClipboardManager myClipboard;
			myClipboard = (ClipboardManager)Constant.activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Places plain text on the clipboard through the android.content ClipboardManager; a
			// missing "text" key copies an empty string.
			myClipboard.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks in internal storage first, then external storage, then falls back to
	 * Locale.getDefault().toString(), for example "en_US". The fallback is saved through
	 * setUserLanguage, so the next call finds a file. A null external root gives the path
	 * "/downloads/<package>/device".
	 */
	public static String getUserLanguage() {
		XinydUtils.logE("==getUserLanguage==");
		File rootFilePath = Environment.getExternalStorageDirectory();
		String deviceIdLogExternalFilePath = (rootFilePath == null ? "" : rootFilePath.getPath()) + "/" + 
				"downloads" + "/" + Constant.packageName + "/device";
		
		File WithoutPermissionFilePath = Constant.activity.getFilesDir();
		String deviceIdLogWithoutPermissionFilePath = WithoutPermissionFilePath == null ? "" : WithoutPermissionFilePath.getAbsolutePath();
		
		XinydUtils.logE("deviceIdLogExternalFilePath: " + deviceIdLogExternalFilePath);
		XinydUtils.logE("deviceIdLogWithoutPermissionFilePath: " + deviceIdLogWithoutPermissionFilePath);
		
		String userLanguage = "";
		// 首先在没有权限的目录下, 查找文件
		userLanguage = checkUserLanguage(deviceIdLogWithoutPermissionFilePath);
		if(TextUtils.isEmpty(userLanguage)) {
			userLanguage = checkUserLanguage(deviceIdLogExternalFilePath);
			if(TextUtils.isEmpty(userLanguage)) {
				userLanguage = Locale.getDefault().toString();
				setUserLanguage(userLanguage);
			} 
		}
		
		return userLanguage;
	}
	
	/**
	 * Keeps at most one copy of the language file. With the write permission it writes externally
	 * and deletes the internal copy, because reads check internal storage first and a leftover
	 * internal file would hide the new value. Without the permission it writes only internally.
	 */
	public static void setUserLanguage(String userLanguage) {
		// 在有权限的目录下,将用户语言写入到文件
		XinydUtils.logE("setUserLanguage: " + userLanguage);
		String deviceIdLogExternalFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + 
				"downloads" + "/" + Constant.packageName + "/device" ;
		
		String deviceIdLogWithoutPermissionFilePath = Constant.activity.getFilesDir().getAbsolutePath();
		
		try {
			boolean has_permission = XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(has_permission) {
				File userLangFile = new File(deviceIdLogExternalFilePath + "/" + userLanguageTXT);
				if(userLangFile.exists()) {
					userLangFile.delete();
				}
				XinydFileUtils.writeContentToFile(userLangFile, userLanguage, false);
				File internalLangFile = new File(deviceIdLogWithoutPermissionFilePath + "/" + userLanguageTXT);
				if(internalLangFile.exists()) {
					internalLangFile.delete();
				}
			} else{
				File userLangFile = new File(deviceIdLogWithoutPermissionFilePath + "/" + userLanguageTXT);
				if(userLangFile.exists()) {
					userLangFile.delete();
				}
				XinydFileUtils.writeContentToFile(userLangFile, userLanguage, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the file's content as read, or "" when the file is absent, is a directory or cannot
	 * be read; callers treat "" as not found.
	 */
	private static String checkUserLanguage(String path) {
		XinydUtils.logE("==checkUserLanguage==");
		String result = "";
		try {
			File userInfoFile = new File(path + "/" + userLanguageTXT);
			XinydUtils.logE("==checkUserLanguage path==" + userInfoFile.getAbsolutePath());
			if(userInfoFile.exists() && !userInfoFile.isDirectory()) {
				result = XinydFileUtils.readContentFromFile(userInfoFile);
				XinydUtils.logE("==checkUserLanguage result==" + result);
				return result;
			}
		} catch (Exception e) {
			XinydUtils.logE("==checkUserLanguage Exception==" + e.getMessage());
			e.printStackTrace();
		}
		XinydUtils.logE("path: " + path);
		XinydUtils.logE("result: " + result);
		return result;
	}
	
	/**
	 * Same two-step lookup as getUserLanguage, but with no fallback: "" when neither file has
	 * content, and nothing is written.
	 */
	public static String getNewNote() {
		File rootFilePath = Environment.getExternalStorageDirectory();
		String deviceIdLogExternalFilePath = (rootFilePath == null ? "" : rootFilePath.getPath()) + "/" + 
				"downloads" + "/" + Constant.packageName + "/device";
		
		File WithoutPermissionFilePath = Constant.activity.getFilesDir();
		String deviceIdLogWithoutPermissionFilePath = WithoutPermissionFilePath == null ? "" : WithoutPermissionFilePath.getAbsolutePath();
		
		XinydUtils.logE("deviceIdLogExternalFilePath: " + deviceIdLogExternalFilePath);
		XinydUtils.logE("deviceIdLogWithoutPermissionFilePath: " + deviceIdLogWithoutPermissionFilePath);
		
		String userNote = "";
		// 首先在没有权限的目录下, 查找文件
		userNote = checkNewNote(deviceIdLogWithoutPermissionFilePath);
		if(TextUtils.isEmpty(userNote)) {
			userNote = checkNewNote(deviceIdLogExternalFilePath);
		}
		
		return userNote;
	}
	
	/**
	 * Same placement rule as setUserLanguage. With permission the internal copy is deleted whether
	 * or not it exists; delete only returns false when it is missing.
	 */
	public static void setNewNote(String newNote) {
		XinydUtils.logE("setNewNote: " + newNote);
		String deviceIdLogExternalFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + 
				"downloads" + "/" + Constant.packageName + "/device" ;
		
		String deviceIdLogWithoutPermissionFilePath = Constant.activity.getFilesDir().getAbsolutePath();
		
		try {
			boolean has_permission = XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(has_permission) {
				File newNoteFile = new File(deviceIdLogExternalFilePath + "/" + newNoteText);
				if(newNoteFile.exists()) {
					newNoteFile.delete();
				}
				XinydFileUtils.writeContentToFile(newNoteFile, newNote, false);
				new File(deviceIdLogWithoutPermissionFilePath + "/" + newNoteText).delete();
			} else{
				File newNoteFile = new File(deviceIdLogWithoutPermissionFilePath + "/" + newNoteText);
				if(newNoteFile.exists()) {
					newNoteFile.delete();
				}
				XinydFileUtils.writeContentToFile(newNoteFile, newNote, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like checkUserLanguage: "" for a missing file, a directory or a read error.
	 */
	private static String checkNewNote(String path) {
		String result = "";
		try {
			File newNoteFile = new File(path + "/" + newNoteText);
			if(newNoteFile.exists() && !newNoteFile.isDirectory()) {
				result = XinydFileUtils.readContentFromFile(newNoteFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void MicroEndOnPause() {
		JSONObject object = new JSONObject();
		// Sends "onPause" with empty params so the page can react to the app going to the
		// background.
		nativeCallJS("onPause", object);
	}
	
	public static void MicroEndOnRestart() {
		JSONObject object = new JSONObject();
		// Sends "onRestart" with empty params when the app comes back.
		nativeCallJS("onRestart", object);
	}
	
	public static void getCurrentVolume() {
		AudioManager audio_manager = (AudioManager)Constant.activity.getSystemService(Context.AUDIO_SERVICE);
		float streamMaxVolume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float streamVolume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
	    XinydUtils.logE("音量值：" + streamMaxVolume+"-"+streamVolume);
	    // Volume is the music stream level as a fraction of its maximum, e.g. 6 of 15 gives 0.4.
	    // With a maximum of 0 the result is not a finite number, put throws, and the empty catch
	    // sends no reply.
	    float current_volume = streamVolume / streamMaxVolume;
	    XinydUtils.logE("音量值：" + current_volume);
	    
	    boolean isMute = false;
	    int mode = audio_manager.getRingerMode();
	    // Only silent ringer mode counts as mute. Vibrate mode or a music volume of 0 still report
	    // "0", sent as a string rather than a boolean.
	    if (mode == AudioManager.RINGER_MODE_SILENT) {
	    	isMute = true;
	    }
	    
	    try {
	    	JSONObject object = new JSONObject();
			object.put("errorCode", 0);
			object.put("errorMsg", "");
			object.put("isMute", isMute?"1":"0");
			object.put("volume", current_volume);
			nativeCallJS("getCurrentVolume", object);
		} catch (Exception e) {
			
		}
	}
	
	public static void clearCacheFile() {
		// The cache folder is the WebView cache under the app's external Download files directory
		// and is only deleted when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			File files = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);// 获取程序外部下载目录
			File file = new File(files.getAbsolutePath() + "/webview/cache/");
			deleteFile(file);
		}
		if (MicroEnd.gameWebView != null) {
			// clearCache(true) also clears the WebView's disk cache, not only memory.
			MicroEnd.gameWebView.clearCache(true);
		}
	}
	
	// 递归删除文件
	private static void deleteFile(File f) {
		// Children are removed first because a directory can be deleted only once it is empty.
		// listFiles returns null for an unreadable directory, and delete results are not checked,
		// so anything that cannot be removed is skipped silently.
		if (f.isDirectory()) {// 判断是否是文件夹
			File[] files = f.listFiles();
			if(files != null) {
				for (File childrenfile : files) {// 循环
					deleteFile(childrenfile);// 递归删除
				}
			}
			f.delete();// 删除文件夹
		} else {// 不是文件夹
			f.delete();// 删除文件
		}
	}
	
	// 订阅支付
	public static void buySubscription(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("buySubscription json: " + json_object.toString());
			String serverId = json_object.optString("server_id", "");
			String giftBagId = json_object.optString("giftbag_id", "");
			String channelId = json_object.optString("channel_id", "");
			String extra = json_object.optString("extra", "");
			// Unlike showPayView, empty ids are passed on without a check, and no reply is sent to
			// the page.
			Xinyd.buySubscription(serverId, giftBagId, channelId, extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void pingURLs(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("pingURLs json: " + json_object.toString());
			// optJSONArray returns null when "urls" is missing or not an array; length() then
			// throws, the outer catch swallows it, and no ping or reply happens.
			JSONArray jsonArray = json_object.optJSONArray("urls");
			final String[] backUpPlatformURLs = new String[jsonArray.length()];
			
			for (int i = 0; i < jsonArray.length(); i++) {
				backUpPlatformURLs[i] = jsonArray.getString(i);
			}
			
			PingUtils.reportMessageToBackupPlatformWithPingAddress("", backUpPlatformURLs, false, new onReportPingResultListener() {
				
				@Override
				public void onComplete(JSONArray results) {
					try {
						JSONObject object = new JSONObject();
						// A null result list gives errorCode -1, and pingResults is then the
						// string "[]" rather than an array, so the page must accept both types.
						object.put("errorCode", (results == null ? -1 : 0));
						object.put("errorMsg", "");
						if (results == null) {
							object.put("pingResults", new JSONArray().toString());
						} else {
							JSONArray js = new JSONArray();
							for (int i = 0; i < results.length(); i++) {
								String string = results.getString(i); 
								// Each result element is expected to be JSON object text; if one
								// is not, the empty catch below drops the whole reply.
								JSONObject new_json_object = new JSONObject(string);
								js.put(new_json_object);
							}
							object.put("pingResults", js);
						}
						
						nativeCallJS("pingURLs", object);
					} catch (Exception e) {
						
					}
					
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onKeyboardHeightChanged(int keyboardHeight, int screenHeight) {
		try {
			JSONObject object = new JSONObject();
			object.put("keyboard_height", keyboardHeight);
			object.put("screen_height", screenHeight);
			// Sent under "getKeyboardHeight", not this method's name, with both heights forwarded
			// as given.
			nativeCallJS("getKeyboardHeight", object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateLoadingText(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("updateLoadingText json: " + json_object.toString());
			String loading_text = json_object.optString("loading_text", "");
			// An empty or missing loading_text leaves the current loading text unchanged.
			if (!TextUtils.isEmpty(loading_text)) {
				LoadingTextView.changeTextContent(loading_text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void trackStart(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("trackStart json: " + json_object.toString());
			String playerId = json_object.optString("player_id", "");
			// Starts tracking for the given player; a missing player_id is passed as an empty
			// string.
			Track.start(Constant.activity, playerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logEvents(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("logEvents json: " + json_object.toString());
			String eventsJsonString = json_object.optString("events", "");
			// events is read with optString, so an array sent by the page reaches Track.logEvent
			// as its JSON text.
			Track.logEvent(eventsJsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void registerAccount(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			// Only the account name is logged here; the password fields are read but not logged.
			XinydUtils.logE("registerAccount account: " + json_object.optString("account", ""));
			String account = json_object.optString("account", "");
			String password = json_object.optString("password", "");
			String repassword = json_object.optString("repassword", "");
			
			// Registers and signs in, replying under "registerAccount" with the same shape, codes
			// and afterLogin step as the other login methods.
			Xinyd.registerAccount(account, password, repassword, new XinydInterface.onXinydLoginListener() {
				
				@Override
				public void onSuccessed(XinydUser user) {
					try {
						JSONObject userObject = new JSONObject();
						userObject.put("uid", user.getUserID());
						userObject.put("username", new JSONObject(user.getUserTpData()).optString("nickname", ""));
						userObject.put("tpCode", user.getUserTpType());
						userObject.put("token", user.getUserSession().getToken());
						userObject.put("sid", user.getUserSession().getSID());
						
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						object.put("currentUser", userObject);
						
						nativeCallJS("registerAccount", object);
						if (Constant.mode == "mode_cn") {
							// 微信登陆完成
							Xinyd.afterLogin("wechat");
						} else {
							Xinyd.afterLogin("google");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(String errorMsg) {
					try {
						JSONObject userObject = new JSONObject();
						
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", errorMsg);
						object.put("currentUser", userObject);
						
						nativeCallJS("registerAccount", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCanceled() {
					try {
						JSONObject userObject = new JSONObject();
						
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", XinydUtils.getMessage("cut_cancel"));
						object.put("currentUser", userObject);
						
						nativeCallJS("registerAccount", object);
					} catch (Exception e) {
						
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void bindRealName(String json) {
		try {
			JSONObject json_object = new JSONObject(json);
			XinydUtils.logE("bindRealName json: " + json_object);
			String real_name = json_object.optString("real_name", "");
			String id_number = json_object.optString("id_number", "");
			
			Xinyd.bindRealName(real_name, id_number, new XinydInterface.onBindRealNameListener() {
				
				@Override
				public void onSuccessed(int age) {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", 0);
						object.put("errorMsg", "");
						// On success errorNums is always 0 and the age from the SDK is added. On
						// failure the SDK's errorNums is forwarded and the age key is left out.
						object.put("errorNums", 0);
						object.put("age", age);
						nativeCallJS("bindRealName", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(String errorMsg, int errorNums) {
					try {
						JSONObject object = new JSONObject();
						object.put("errorCode", -1);
						object.put("errorMsg", errorMsg);
						object.put("errorNums", errorNums);
						nativeCallJS("bindRealName", object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
