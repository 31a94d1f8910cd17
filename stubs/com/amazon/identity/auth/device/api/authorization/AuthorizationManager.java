// Stand-in for Login with Amazon, not served here; only the called members. authorize opens
// Amazon's sign-in page in the browser; the page comes back to the app as amzn://<package>?...
// (WorkflowActivity), and the request's context hands the answer to its listener on resume.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.identity.auth.device.workflow.WorkflowActivity;

public class AuthorizationManager {
    public static void authorize(AuthorizeRequest request) {
        WorkflowActivity.pending = request.context;
        String page = "https://www.amazon.com/ap/oa?response_type=code&scope=" + Uri.encode(TextUtils.join(" ", request.scopes))
                + "&redirect_uri=" + Uri.encode("amzn://" + request.context.getActivity().getPackageName());
        request.context.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
    }
}
