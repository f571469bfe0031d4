/*
 * Handles the results of a purchase flow. Each purchase in the result is converted, stored when
 * the response code is 0, and always forwarded to Unity through PurchaseUpdated.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

public class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener {
    private final InAppPurchases inAppPurchases;

    public PurchasesUpdatedListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        Log.d("InAppPurchases", String.format("PurchasesUpdatedListener::onPurchasesUpdated responseCode: %s purchases: %d", InAppPurchases.getBillingResponse(responseCode), purchases != null ? purchases.size() : 0));

        // When there are no purchases, Unity still gets one update, built from the result and the
        // product id that InAppPurchases marks as currently being processed, so every callback
        // produces at least one update.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (Log.isLoggable("InAppPurchases", Log.VERBOSE)) {
                    Log.v("InAppPurchases", purchase.getOriginalJson());
                }
                com.zalvaza.inapppurchases.google.data.Purchase p = new com.zalvaza.inapppurchases.google.data.Purchase(result, purchase);
                // Results with a non-zero code are still forwarded but never stored, and their
                // state is -1.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    inAppPurchases.putPurchase(p);
                }
                inAppPurchases.getUnityProxyListener().PurchaseUpdated(p);
            }
        } else {
            inAppPurchases.getUnityProxyListener().PurchaseUpdated(new com.zalvaza.inapppurchases.google.data.Purchase(result, inAppPurchases.getCurrentlyProcessedProduct()));
        }
        // The current product is cleared after every callback, so a later empty result never
        // carries a product id from an earlier flow.
        inAppPurchases.setCurrentlyProcessedProduct(null);
    }
}
