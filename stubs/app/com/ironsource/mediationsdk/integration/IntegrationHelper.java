// Stand-in for the IronSource ads SDK (not served by Maven Central): only the members this game calls.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    /**
     * Checks and logs nothing here.
     */
    public static void validateIntegration(Activity activity) {
    }
}
