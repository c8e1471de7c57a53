// Stand-in for Google sign-in (Play services, not served by Maven Central): only the members this game calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /**
     * Records no request here, unlike Play services, which keeps each one.
     */
    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
