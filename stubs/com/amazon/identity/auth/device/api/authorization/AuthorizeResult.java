// Stand-in for Login with Amazon, not served here; only the called members.
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final User user;

    public AuthorizeResult(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
