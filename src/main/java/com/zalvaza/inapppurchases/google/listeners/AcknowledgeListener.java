/*
 * Callback for one acknowledge request. It keeps the product id and token given at creation and
 * reports the outcome to the Unity proxy listener of the shared InAppPurchases.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    private final InAppPurchases inAppPurchases;
    private final String productId;
    /**
     * The acknowledge response carries no token, so it is captured here for the success report.
     */
    private final String token;

    public AcknowledgeListener(InAppPurchases inAppPurchases, String productId, String token) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.token = token;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("InAppPurchases", String.format("AcknowledgeListener::onAcknowledgePurchaseResponse responseCode: %s", InAppPurchases.getBillingResponse(responseCode)));

        // On success the stored token is passed back; on failure the readable response name is
        // sent instead of the numeric code.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().AcknowledgeSucceeded(productId, token);
        } else {
            inAppPurchases.getUnityProxyListener().AcknowledgeFailed(productId, InAppPurchases.getBillingResponse(responseCode));
        }
    }
}
