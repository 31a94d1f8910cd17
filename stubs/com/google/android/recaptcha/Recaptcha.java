// Stand-in for Google's reCAPTCHA Enterprise client (not served here): only the called members.
// It issues a token that names the site key and the action; the platform stand-in scores it.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Recaptcha {
    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient(siteKey));
    }
}
