// Stand-in for Login with Amazon, not served here; only the called members. It keeps the sign-in
// page's answer until the app resumes, then hands it to the registered listener.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;

public class RequestContext {
    private final Activity activity;
    private AuthorizeListener listener;
    private Uri answer;

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** The sign-in page's redirect, from WorkflowActivity. */
    public void onAnswer(Uri answer) {
        this.answer = answer;
    }

    public void onResume() {
        Uri uri = answer;
        answer = null;
        if (uri == null || listener == null) {
            return;
        }
        String error = uri.getQueryParameter("error");
        if ("access_denied".equals(error)) {
            listener.onCancel(new AuthCancellation(uri.getQueryParameter("error_description")));
        } else if (!TextUtils.isEmpty(error)) {
            listener.onError(new AuthError(uri.getQueryParameter("error_description")));
        } else {
            listener.onSuccess(new AuthorizeResult(new User(uri.getQueryParameter("user_id"),
                    uri.getQueryParameter("name"), uri.getQueryParameter("email"))));
        }
    }
}
