/*
 * Gathers purchases from one or more queries, stores them all as restored purchases, and reports a
 * single QueryPurchasesSucceeded or QueryPurchasesFailed to Unity. Outstanding responses are
 * counted as in the product details listener. The caller registers the expected number first, each
 * successful response lowers it, and the result is reported at zero.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

public final class PurchaseHistoryResponseListener implements com.android.billingclient.api.PurchaseHistoryResponseListener {
    /**
     * This must be raised with waitForResponse or waitForResponses before responses arrive;
     * otherwise every response is ignored.
     */
    private int pendingResponses = 0;
    private final InAppPurchases inAppPurchases;

    public PurchaseHistoryResponseListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    PurchaseHistoryResponseListener waitForResponse() {
        pendingResponses++;
        return this;
    }

    public PurchaseHistoryResponseListener waitForResponses(int count) {
        pendingResponses += count;
        return this;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesHistoryList) {
        // The library callback supplies only history records, so the live purchase list is null
        // here.
        processPurchaseHistoryResponse(result, purchasesHistoryList,null);
    }

    /**
     * This is public so callers can feed history records, live purchases or both through the same
     * counting logic. Either list may be null and then counts as empty.
     */
    public void processPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesHistoryList, List<Purchase> purchasesList) {
        int responseCode = result.getResponseCode();
        int totalPurchases = 0;
        if (purchasesHistoryList != null) {
            totalPurchases += purchasesHistoryList.size();
        }

        if (purchasesList != null) {
            totalPurchases += purchasesList.size();
        }
        Log.d("InAppPurchases", String.format("PurchaseHistoryResponseListener::processPurchaseHistoryResponse responseCode: %s purchases: %d",InAppPurchases.getBillingResponse(responseCode), totalPurchases));

        if (pendingResponses == 0) {
            Log.d("InAppPurchases","PurchaseHistoryResponseListener::processPurchaseHistoryResponse Received response when none required, ignoring");
            return;
        }

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().QueryPurchasesFailed(InAppPurchases.getBillingResponse(responseCode));
            // Any failure clears the count, so the rest of the batch is ignored and its success is
            // never reported.
            pendingResponses = 0;
            return;
        }

        if (purchasesHistoryList != null) {
            for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesHistoryList) {
                // The raw JSON is logged only when verbose logging is enabled for this tag.
                if (Log.isLoggable("InAppPurchases", Log.VERBOSE)) {
                    Log.v("InAppPurchases", purchaseHistoryRecord.getOriginalJson());
                }
                inAppPurchases.putPurchase(new com.zalvaza.inapppurchases.google.data.Purchase(result, purchaseHistoryRecord, true));
            }
        }

        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                if (Log.isLoggable("InAppPurchases", Log.VERBOSE)) {
                    Log.v("InAppPurchases", purchase.getOriginalJson());
                }
                // Live purchases are marked restored too. Their state comes from the library
                // because the response code is always 0 at this point.
                inAppPurchases.putPurchase(new com.zalvaza.inapppurchases.google.data.Purchase(result, purchase, true));
            }
        }

        pendingResponses--;

        if (pendingResponses == 0) {
            Log.d("InAppPurchases","PurchaseHistoryResponseListener::processPurchaseHistoryResponse Received all responses, sending message to Unity");
            inAppPurchases.getUnityProxyListener().QueryPurchasesSucceeded();
        }
    }
}
