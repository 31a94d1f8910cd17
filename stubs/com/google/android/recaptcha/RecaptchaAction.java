// Stand-in for reCAPTCHA's action (not served here): a named action.
package com.google.android.recaptcha;

public class RecaptchaAction {
    final String action;

    private RecaptchaAction(String action) {
        this.action = action;
    }

    public static RecaptchaAction custom(String action) {
        return new RecaptchaAction(action);
    }
}
