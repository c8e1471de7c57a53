/*
 * Connects Google Play Billing to the game server for one-time in-app products. querySkuDetails
 * fills a static map of product details asynchronously, and launchBilling and getSkuPrice find a
 * product only once that map holds it. When purchases arrive, payComplete sends their order ids,
 * product ids and tokens to the server as JSON. Only after the server reports success is each
 * completed purchase acknowledged if needed and then consumed.
 */
package mobi.melvanex.mafarm;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;

public class BillingUtil {
    /**
     * Keyed by SKU and written from the query callback. A successful query replaces the entries
     * for the returned SKUs, and nothing ever removes entries.
     */
    public static Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public static void querySkuDetails(BillingClient billingClient) {

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // Requests every SKU in GameConfig.skuList as an in-app product; the call returns at once
        // and the result arrives later in the listener.
        skuDetailsParamsBuilder.setSkusList(GameConfig.skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // On any other response code the map is left as it was, so earlier results
                        // stay usable.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });
    }

    public static void launchBilling(AndroidLauncher activity, BillingClient billingClient, String sku) {
        // If the SKU is not cached yet, because the query has not returned or did not include it,
        // no purchase flow is started and nothing reports it.
        if (skuDetailsMap.containsKey(sku)) {
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsMap.get(sku))
                            .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    public static void payComplete(final List<Purchase> purchases, final BillingClient billingClient, AndroidLauncher androidLauncher) {
        // A null or empty list does nothing.
        if (purchases != null && purchases.size() > 0) {
            List<GooglePurchase> convertedPurchases = convertPurchases(purchases);
            androidLauncher.buyRubiesRemoteCall(NetworkPacket.json.toJson(convertedPurchases), new NetworkCallback() {
                @Override
                public void response(NetworkPacket response) {
                    // Purchases are acknowledged and consumed only after the server accepts them;
                    // on failure they are left untouched in the billing client.
                    if (response.isSuccess()) {
                        acknowledgePurchases(purchases, billingClient);
                    }
                }
            });
        }
    }

    /**
     * The consume result is ignored; once it succeeds, the product can be bought again.
     */
    private static void consumePurchase(final Purchase purchase, final BillingClient billingClient) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        };
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    private static void acknowledgePurchases(final List<Purchase> purchases, final BillingClient billingClient) {
        for (final Purchase purchase : purchases) {

            // Purchases in any other state, such as pending, are skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                if (purchase.isAcknowledged()) {
                    consumePurchase(purchase, billingClient);
                } else {
                    // Acknowledge purchase, then consume it
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // Consumption starts in the callback whatever the acknowledge result
                            // code is.
                            consumePurchase(purchase, billingClient);
                        }
                    });
                }
            }
        }
    }

    public static List<Purchase> queryPurchases(BillingClient billingClient) {
        // Synchronous query of the in-app purchases the billing client knows about.
        Purchase.PurchasesResult pResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return pResult.getPurchasesList();
    }

    public static String getSkuPrice(String skuId) {
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        // Null when the SKU has not been fetched.
        return skuDetails == null ? null : skuDetails.getPrice();
    }

    public static List<GooglePurchase> convertPurchases(List<Purchase> purchases) {
        List<GooglePurchase> convertedPurchases = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                GooglePurchase googlePurchase = new GooglePurchase();
                googlePurchase.setOrderId(purchase.getOrderId());
                // Only the first SKU of each purchase is used as its product id.
                googlePurchase.setProductId(purchase.getSkus().get(0));
                googlePurchase.setToken(purchase.getPurchaseToken());
                convertedPurchases.add(googlePurchase);
            }
        }
        return convertedPurchases;
    }
}
