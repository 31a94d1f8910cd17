/*
 * Wraps Login with Amazon sign-in for an Activity and reports each outcome to one of three
 * listeners, chosen by the loginMode field. getInstance keeps one shared instance and replaces it
 * whenever a different Activity is passed. initAmazon creates the RequestContext and registers the
 * authorization listener. login then records the mode and the login listener and starts
 * authorization, and the registered listener routes the asynchronous result by loginMode. login
 * and amazonResume both use requestContext, so initAmazon has to run first on the current
 * instance.
 */
package com.bravalio.platform.android.amazon;

import android.app.Activity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class AmazonFunction {
	/**
	 * Values stored in loginMode; the callbacks compare against them to decide which listener gets
	 * a result.
	 */
	public class AmazonLoginMode {
		public final static int LOGIN_MODE_NOMAL = 0;
		public final static int LOGIN_MODE_BIND = 1;
		public final static int LOGIN_MODE_CHECK_INFO = 2;
	}
	private RequestContext requestContext;
	private static AmazonFunction mAmazonFunction;
	private Xinyd.XydLoginListener onAmazonLoginListener;
	private Xinyd.TpBindListener onAmazonBindListener;
	private Xinyd.GetTpUserGameInfoListener onAmazonCheckInfoListener;
	/**
	 * -1 matches none of the modes, so a callback that arrives before login has set a mode
	 * notifies no listener.
	 */
	private int loginMode = -1;
	private String serverId = "";
	private Activity mActivity;

	/**
	 * 获取Activity
	 */
	private Activity getActivity() {
		return mActivity;
	}

	/**
	 * 构造方法
	 */
	public AmazonFunction(Activity act) {
		mActivity = act;
	}

	/**
	 * 获取类实例
	 */
	public static AmazonFunction getInstance(Activity act) {
		if (mAmazonFunction == null) {
			mAmazonFunction = new AmazonFunction(act);
		} else {
			// The instance is reused only when the same Activity (by equals) is passed. Otherwise
			// a fresh instance replaces it, and that instance has no requestContext until
			// initAmazon is called on it.
			if (act.equals(mAmazonFunction.getActivity())) {
			} else {
				mAmazonFunction = null;
				mAmazonFunction = new AmazonFunction(act);
			}
		}
		return mAmazonFunction;
	}

	public void initAmazon() {
		// Each call creates a new context with its own registered listener, so the listener below
		// serves only authorizations started through this context.
		requestContext = RequestContext.create(mActivity);
		requestContext.registerListener(new AuthorizeListener() {

			/**
			 * Authorization was completed successfully.
			 * 
			 * @param result
			 */
			@Override
			public void onSuccess(AuthorizeResult result) {
				// Only the normal mode with a login listener leads anywhere: the Amazon user id
				// and a JSON payload with the nickname go to tpLogin. The bind and check-info
				// modes get no success callback here.
				final User user = result.getUser();
				final String id = user.getUserId();
				final String name = user.getUserName();
				final String email = user.getUserEmail();
				XinydUtils.logE("id: " + id);
				XinydUtils.logE("name: " + name);
				XinydUtils.logE("email: " + email);
				if (loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL && onAmazonLoginListener != null) {
					// JSONObject.quote escapes the name into a JSON string literal, so a name like
					// Ann "B" yields {"nickname":"Ann \"B\""}.
					XinydUtils.tpLogin("amazon", "{\"nickname\":" + JSONObject.quote(name) + "}", id, null, onAmazonLoginListener);
				}
			}

			/**
			 * There was an error during the attempt to authorize the application.
			 * 
			 * @param ae
			 */
			@Override
			public void onError(AuthError ae) {
				// Errors carry code -233 and the library message, and go only to the listener that
				// matches the current loginMode.
				XinydUtils.logE("amazon login onError: " + ae.getMessage());
				if (loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL) {
					if (onAmazonLoginListener != null) {
						onAmazonLoginListener.onFail(-233, ae.getMessage());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_BIND) {
					if (onAmazonBindListener != null) {
						onAmazonBindListener.onFailed(-233, ae.getMessage());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_CHECK_INFO) {
					if (onAmazonCheckInfoListener != null) {
						onAmazonCheckInfoListener.onFailed(null, -233, ae.getMessage());
					}
				}
			}

			@Override
			public void onCancel(AuthCancellation ac) {
				// Cancellation uses code -5001 with the cancellation description, routed the same
				// way as errors.
				XinydUtils.logE("amazon login onCancel");
				if (loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL) {
					if (onAmazonLoginListener != null) {
						onAmazonLoginListener.onFail(-5001, ac.getDescription());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_BIND) {
					if (onAmazonBindListener != null) {
						onAmazonBindListener.onFailed(-5001, ac.getDescription());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_CHECK_INFO) {
					if (onAmazonCheckInfoListener != null) {
						onAmazonCheckInfoListener.onFailed(null, -5001, ac.getDescription());
					}
				}
			}

		});
	}

	private void amazonLogin() {
		// Only the postal code profile scope is requested; the result arrives later in the
		// listener registered by initAmazon.
		AuthorizationManager
				.authorize(new AuthorizeRequest.Builder(requestContext).addScopes(ProfileScope.postalCode()).build());
	}

	/**
	 * Fetch user profile information on behalf of the current user.
	 *
	 * Prerequisite: A user must be signed in before calling this method.
	 */
	private void fetchUserProfile() {
		// Success only logs the profile fields. A failure is reported to the listener for the
		// current loginMode, with describeContents passed as the code.
		User.fetch(mActivity, new Listener<User, AuthError>() {

			/* fetch completed successfully. */
			@Override
			public void onSuccess(User user) {
				final String name = user.getUserName();
				final String email = user.getUserEmail();
				final String tpUserId = user.getUserId();
				XinydUtils.logE("tpUserId: " + tpUserId);
				XinydUtils.logE("name: " + name);
				XinydUtils.logE("email: " + email);
			}

			/* There was an error during the attempt to get the profile. */
			@Override
			public void onError(AuthError ae) {
				if (loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL) {
					if (onAmazonLoginListener != null) {
						onAmazonLoginListener.onFail(ae.describeContents(), ae.getMessage());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_BIND) {
					if (onAmazonBindListener != null) {
						onAmazonBindListener.onFailed(ae.describeContents(), ae.getMessage());
					}
				}
				if (loginMode == AmazonLoginMode.LOGIN_MODE_CHECK_INFO) {
					if (onAmazonCheckInfoListener != null) {
						onAmazonCheckInfoListener.onFailed(null, ae.describeContents(), ae.getMessage());
					}
				}
			}

		});
	}

	public void login(int login_mode, Xinyd.XydLoginListener xydLoginlistener) {
		// The mode is stored before authorizing because the asynchronous callbacks read it to pick
		// a listener. This method sets only the login listener.
		loginMode = login_mode;
		this.onAmazonLoginListener = xydLoginlistener;
		amazonLogin();
	}

	public void amazonResume() {
		XinydUtils.logE("amazon resume");
		// Needs requestContext from a prior initAmazon call on this same instance, or this call
		// throws.
		requestContext.onResume();
	}

}
