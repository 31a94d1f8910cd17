// Stand-in for Login with Amazon, not served here; only the called members. The user is the one
// the sign-in page answered with (user_id, name, email).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class User {
    private static User signedIn;
    private final String userId;
    private final String userName;
    private final String userEmail;

    public User(String userId, String userName, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        signedIn = this;
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if (signedIn == null) {
            listener.onError(new AuthError("no user signed in"));
        } else {
            listener.onSuccess(signedIn);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
