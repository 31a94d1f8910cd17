// Stand-in for Login with Amazon, not served here; only the called members.
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static ProfileScope postalCode() {
        return new ProfileScope("postal_code");
    }

    public String getName() {
        return name;
    }
}
