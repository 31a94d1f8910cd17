// Stand-in for Login with Amazon, not served here; only the called members.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
