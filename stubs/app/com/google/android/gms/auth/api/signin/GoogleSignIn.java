// Stand-in for Google sign-in (Play services, not served by Maven Central): only the members this game calls.
// The sign-in screen comes back with no account unless the result intent, as a test delivers it
// playing the user, carries a server auth code (extra "serverAuthCode").
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    private GoogleSignIn() {
    }

    /**
     * Ignores the options here; in Play services they decide what sign-in requests, such as a
     * server auth code.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        if (code == null) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(code), null);
    }
}
