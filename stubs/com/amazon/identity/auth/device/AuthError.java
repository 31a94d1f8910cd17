// Stand-in for Login with Amazon, not served here; only the called members.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }

    public int describeContents() {
        return 0;
    }
}
