/*
 * Stand-in for the store's billing client (see README): plain, and it answers unpaid. The store's
 * listing is the JSON file stubs/billing-catalogue.json, or the one that the system property
 * billing.catalogue names; a listing that can't be read leaves billing unavailable. The store holds
 * no paid purchase: histories are empty, consume and acknowledge answer ITEM_NOT_OWNED, and every
 * billing flow ends as canceled by the user. Each answer is posted to the main looper, as the
 * library's are.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String TAG = "BillingClient";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private JSONArray catalogue;
    private boolean ready;

    /**
     * The context is ignored in this stub; the library's builder keeps it for binding to the
     * store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final BillingClient client = new BillingClient();

        /**
         * Does nothing in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Returns the client even when no listener was set, where the library's build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return client;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            try {
                String listing = new String(Files.readAllBytes(Paths.get(System.getProperty("billing.catalogue", "stubs/billing-catalogue.json"))), StandardCharsets.UTF_8);
                catalogue = new JSONArray(listing);
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "store listing unreadable: " + e);
                listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE));
            }
        });
    }

    /**
     * Only clears ready in this stub; the library also drops its connection to the store.
     */
    public void endConnection() {
        ready = false;
    }

    /**
     * Does not check ready, unlike the library, which answers SERVICE_DISCONNECTED when the client
     * is not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        mainHandler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject listed = catalogue.optJSONObject(i);
                for (QueryProductDetailsParams.Product asked : params.productList) {
                    if (asked.productId.equals(listed.optString("productId")) && asked.productType.equals(listed.optString("type"))) {
                        found.add(new ProductDetails(listed));
                    }
                }
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Collections.emptyList()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams product = params.productDetailsParamsList.get(0);
        Log.i(TAG, "launchBillingFlow productId: " + product.productDetails.getProductId() + " offerToken: " + product.offerToken
                + " oldPurchaseToken: " + (params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken));
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
