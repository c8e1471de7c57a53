// Stand-in for Google Play Billing (not served by Maven Central): only the members this game calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
