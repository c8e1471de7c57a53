// Stand-in for the IronSource ads SDK (not served by Maven Central): only the members this game calls.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    /**
     * Stores nothing here, unlike the SDK.
     */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
