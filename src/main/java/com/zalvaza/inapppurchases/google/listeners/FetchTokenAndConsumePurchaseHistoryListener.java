/*
 * Finds a purchase token for one product in the purchase history and starts a consume with it, so
 * a consume can be requested by product id alone. Every failure path ends in ConsumeFailed, and
 * the success path hands off to InAppPurchases.consume.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

import java.util.List;

public class FetchTokenAndConsumePurchaseHistoryListener implements com.android.billingclient.api.PurchaseHistoryResponseListener {
    private final InAppPurchases inAppPurchases;
    private final String productId;

    public FetchTokenAndConsumePurchaseHistoryListener(InAppPurchases inAppPurchases, String productId) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryList) {
        int responseCode = billingResult.getResponseCode();
        Log.d("InAppPurchases", String.format("FetchTokenAndConsumePurchaseHistoryListener::onPurchaseHistoryResponse responseCode: %s productId: %s", InAppPurchases.getBillingResponse(responseCode), productId));

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, InAppPurchases.getBillingResponse(responseCode));
        } else if (purchasesHistoryList == null || purchasesHistoryList.isEmpty()) {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, "No purchases found for given productId");
        } else {
            for (PurchaseHistoryRecord purchase : purchasesHistoryList) {
                // Each record is stored as a restored purchase before its id is checked. As a
                // result, records up to and including the first match are stored, and any after it
                // are not.
                inAppPurchases.putPurchase(new Purchase(billingResult, purchase, true));
                // Only each record's first product id is compared. The first match returns at
                // once, so the failure report below runs only when no record matches.
                if (productId.equals(purchase.getProducts().get(0))) {
                    inAppPurchases.consume(productId, purchase.getPurchaseToken());
                    return;
                }
            }
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, "No purchases found for given productId");
        }
    }
}
