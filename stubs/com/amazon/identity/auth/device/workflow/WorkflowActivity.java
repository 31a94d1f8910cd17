// Stand-in for Login with Amazon, not served here: the activity that takes the sign-in page's
// redirect (amzn://<package>?...) and hands it to the pending request's context.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class WorkflowActivity extends Activity {
    public static RequestContext pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pending != null && getIntent().getData() != null) {
            pending.onAnswer(getIntent().getData());
        }
        finish();
    }
}
