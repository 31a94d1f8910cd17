// Stand-in for reCAPTCHA's client (not served here): a token "<siteKey>|<action>|<random>".
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class RecaptchaTasksClient {
    private final String siteKey;

    RecaptchaTasksClient(String siteKey) {
        this.siteKey = siteKey;
    }

    public Task<String> executeTask(RecaptchaAction action) {
        return Tasks.forResult(siteKey + "|" + action.action + "|" + UUID.randomUUID());
    }
}
