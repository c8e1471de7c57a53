// Stand-in for Google sign-in (Play services, not served by Maven Central): only the members this game calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
