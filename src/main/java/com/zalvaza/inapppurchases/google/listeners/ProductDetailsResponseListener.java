/*
 * Collects product details from one or more queries and reports a single inventory result to
 * Unity. Callers register how many responses to expect with waitForResponse or waitForResponses
 * before any arrive. Each successful response stores its products and lowers the count, and
 * QueryInventorySucceeded fires when the count reaches zero.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Product;

import java.util.List;

public final class ProductDetailsResponseListener implements com.android.billingclient.api.ProductDetailsResponseListener {
    /**
     * The number of outstanding responses; zero means no query is in progress.
     */
    private int pendingResponses = 0;
    private final InAppPurchases inAppPurchases;

    public ProductDetailsResponseListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    ProductDetailsResponseListener waitForResponse() {
        pendingResponses++;
        return this;
    }

    public ProductDetailsResponseListener waitForResponses(int count) {
        pendingResponses += count;
        return this;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
        int responseCode = result.getResponseCode();
        Log.d("InAppPurchases", String.format("ProductDetailsResponseListener::onProductDetailsResponse responseCode: %s productDetails: %d",InAppPurchases.getBillingResponse(responseCode), productDetailsList.size()));

        // Responses that arrive with nothing pending are dropped without storing products,
        // including any that arrive after a failure reset.
        if (pendingResponses == 0) {
            Log.d("InAppPurchases","ProductDetailsResponseListener::onProductDetailsResponse Received response when none required, ignoring");
            return;
        }

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().QueryInventoryFailed(InAppPurchases.getBillingResponse(responseCode));
            // One failure ends the whole batch. The count is cleared so later responses from the
            // same batch are ignored and no success report follows.
            pendingResponses = 0;
            return;
        }

        for (ProductDetails productDetails : productDetailsList) {
            inAppPurchases.putProduct(new Product(productDetails));
        }

        pendingResponses--;

        // For example, after waitForResponses(2), the first success leaves 1 and the second leaves
        // 0, which triggers the success report.
        if (pendingResponses == 0) {
            Log.d("InAppPurchases","ProductDetailsResponseListener::onProductDetailsResponse Received all responses");
            inAppPurchases.getUnityProxyListener().QueryInventorySucceeded();
        }
    }
}
