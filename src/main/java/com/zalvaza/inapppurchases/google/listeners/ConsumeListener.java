/*
 * Callback for one consume request that reports success or failure, for the product id given at
 * creation, to the Unity proxy listener of the shared InAppPurchases.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.zalvaza.inapppurchases.google.InAppPurchases;

public class ConsumeListener implements ConsumeResponseListener {
    private final InAppPurchases inAppPurchases;
    private final String productId;

    public ConsumeListener(InAppPurchases inAppPurchases, String productId) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String token) {
        int responseCode = billingResult.getResponseCode();
        // This listener logs at info level, where the other listeners log at debug.
        Log.i("InAppPurchases", String.format("ConsumeListener::onConsumeResponse responseCode: %s productId: %s", InAppPurchases.getBillingResponse(responseCode), productId));

        // Unlike acknowledging, the token comes from the response itself rather than being stored
        // in this listener.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().ConsumeSucceeded(productId, token);
        } else {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, InAppPurchases.getBillingResponse(responseCode));
        }
    }
}
