// Stand-in for Login with Amazon, not served here; only the called members.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeRequest {
    final RequestContext context;
    final List<String> scopes = new ArrayList<>();

    private AuthorizeRequest(RequestContext context) {
        this.context = context;
    }

    public static class Builder {
        private final AuthorizeRequest request;

        public Builder(RequestContext context) {
            request = new AuthorizeRequest(context);
        }

        public Builder addScopes(ProfileScope... scopes) {
            for (ProfileScope scope : scopes) {
                request.scopes.add("profile:" + scope.getName());
            }
            return this;
        }

        public AuthorizeRequest build() {
            return request;
        }
    }
}
