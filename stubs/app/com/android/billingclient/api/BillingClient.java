// Stand-in for Google Play Billing (not served by Maven Central): only the members this game calls.
// It connects at once, answers unpaid unless a test's own call sets a purchase, and keeps what it
// acknowledged and consumed for tests to read.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** Set only by a test's own call. */
    public static final Map<String, String> testPrices = new HashMap<>();
    /** The purchase the next billing flow returns, set only by a test's own call; none means unpaid. */
    public static Purchase testPurchase;
    /** What queryPurchases returns, set only by a test's own call. */
    public static final List<Purchase> testOwnedPurchases = new ArrayList<>();
    public static final List<String> acknowledgedTokens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects at once and always reports OK, whereas Play Billing binds to the Play service and
     * reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers at once on the caller's thread with a SkuDetails for every requested id, priced from
     * testPrices or null. Play Billing answers asynchronously with only the products it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, testPrices.get(sku)));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = testPurchase;
        testPurchase = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(testOwnedPurchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        acknowledgedTokens.add(params.purchaseToken);
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumedTokens.add(params.purchaseToken);
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, whereas in Play Billing build() fails unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
