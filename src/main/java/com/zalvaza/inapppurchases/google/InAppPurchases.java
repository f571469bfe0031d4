/*
 * Singleton bridge between Unity and a BillingClient. Each public request is wrapped in a
 * BillingRunnable: run makes the billing call, and onRequestError reports a failure to the Unity
 * listener. executeBillingRequest runs a request at once when the client is ready; otherwise
 * startBillingServiceConnection connects first. Requests that arrive while a connection is in
 * progress are queued, and all of them are drained with either success or the setup error when
 * setup finishes. Results flow back through listener objects into putProduct and putPurchase,
 * which fill the maps read by getInventory and getPurchases. setUnityProxyListener must be called
 * before any request, since the callbacks use the listener without a null check.
 */
package com.zalvaza.inapppurchases.google;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.AcknowledgeListener;
import com.zalvaza.inapppurchases.google.listeners.ConsumeListener;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchaseHistoryListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class InAppPurchases {
    public static final String TAG = "InAppPurchases";

    /**
     * Created lazily by getInstance and reset to null by destroy. The next getInstance then builds
     * a fresh object with empty maps and no listener.
     */
    private static InAppPurchases instance = null;

    /**
     * Keyed by productId, so a product with an existing id replaces the earlier entry.
     */
    private final Map<String, Product> products = new HashMap<>();
    /**
     * Keyed by purchaseToken rather than productId, so several purchases of one product are kept
     * apart.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Requests that arrive while a connection attempt is running. They are drained in arrival
     * order when setup finishes.
     */
    private final Queue<BillingRunnable> runnablesQueue = new LinkedList<>();
    /**
     * Created once per instance, so every BillingClient built by initialize sends purchase updates
     * to this same listener object.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener(this);
    private BillingClient billingClient;
    private UnityProxyListener unityProxyListener;

    /**
     * A non-null value makes isOperationInProgress return true. It is set when a purchase flow
     * starts, and cleared when the flow ends or the purchase request fails.
     */
    private String currentlyProcessedProduct;
    /**
     * True from startConnection until the setup or disconnect callback. It stops a second
     * connection from starting while one is pending.
     */
    private boolean billingClientConnecting;

    private InAppPurchases() {
        // Exists only to defeat instantiation.
    }

    public static InAppPurchases getInstance() {
        synchronized (InAppPurchases.class) {
            if (instance == null) {
                instance = new InAppPurchases();
            }
            return instance;
        }
    }

    public void initialize() {
        Log.e(TAG, "InAppPurchases initialize");

        // A client that is already ready is reused, and success is reported immediately without
        // reconnecting.
        if (billingClient != null && billingClient.isReady()) {
            unityProxyListener.InitializeSucceeded();
            return;
        }

        // UnityPlayer.currentActivity is the context, so that activity must exist when initialize
        // runs.
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        startBillingServiceConnection(new BillingRunnable() {
            @Override
            public void run() {
                unityProxyListener.InitializeSucceeded();
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                unityProxyListener.InitializeFailed(debugMessage);
            }
        });
    }

    public void destroy() {
        Log.i(TAG, "InAppPurchases destroy");
        // billingClient must be non-null, so initialize must have run before destroy.
        billingClient.endConnection();
        instance = null;
    }

    public void queryInventory(final String[] inAppProductIds, final String[] subscriptionProductIds) {
        Log.e(TAG, "InAppPurchases queryInventory");
        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                // requiredResponses counts the non-empty product lists. For example, two in-app
                // ids and no subscription ids give 1, both lists filled give 2, and two empty
                // arrays give 0.
                int requiredResponses = 0;
                List<QueryProductDetailsParams.Product> inAppProductList = new ArrayList<>();
                // Both arrays must be non-null for the for-each loop. An empty array just adds
                // nothing.
                for (String inAppProductId : inAppProductIds) {
                    inAppProductList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(inAppProductId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                }
                if (inAppProductList.size() > 0) {
                    requiredResponses++;
                }

                List<QueryProductDetailsParams.Product> subscriptionProductList = new ArrayList<>();
                for (String subscriptionProductId : subscriptionProductIds) {
                    subscriptionProductList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(subscriptionProductId)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                }
                if (subscriptionProductList.size() > 0) {
                    requiredResponses++;
                }

                ProductDetailsResponseListener listener = new ProductDetailsResponseListener(InAppPurchases.this);
                listener.waitForResponses(requiredResponses);
                if (inAppProductList.size() > 0) {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(inAppProductList).build(), listener);
                }
                if (subscriptionProductList.size() > 0) {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(subscriptionProductList).build(), listener);
                }
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                // Reached only when connecting fails. debugMessage is the constant name from
                // getBillingResponse.
                unityProxyListener.QueryInventoryFailed(debugMessage);
            }
        });
    }

    public void queryPurchases() {
        Log.e(TAG, "InAppPurchases queryPurchases");
        // Sent before the readiness check, so Unity hears that the query started even when it
        // later ends in QueryPurchasesFailed.
        unityProxyListener.QueryPurchasesStarted();

        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener(InAppPurchases.this);
                // A fixed count of 2 is passed here, whereas queryInventory derives its count from
                // the non-empty lists.
                listener.waitForResponses(2);
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), listener);
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                unityProxyListener.QueryPurchasesFailed(debugMessage);
            }
        });
    }

    public void purchase(final String productId) {
        // A plain purchase with no earlier product or token being replaced.
        purchase(productId, null, null);
    }

    public void purchase(final String productId, final String oldProductId, final String oldPurchaseToken) {
        Log.e(TAG, "purchase productId: " + productId + " oldProductId: " + oldProductId + " oldPurchaseToken: " + oldPurchaseToken);

        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                currentlyProcessedProduct = productId;
                // Only a product that queryInventory stored can be bought.
                Product product = products.get(productId);
                if (product == null) {
                    onRequestError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, getBillingResponse(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE));
                    return;
                }

                BillingFlowParams.ProductDetailsParams.Builder productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product.productDetails);
                // A subscription is bought through its first offer, the one whose price Product shows.
                if (Product.Type.SUBSCRIPTION.equals(product.type)) {
                    productDetailsParams.setOfferToken(product.productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams.build()));
                if (oldPurchaseToken != null) {
                    billingFlowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchaseToken)
                            .build());
                }
                billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams.build());
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                // Clearing the product lets isOperationInProgress stop reporting busy. The failure
                // then reaches Unity as a Purchase built from the id, code and message.
                currentlyProcessedProduct = null;

                Purchase purchase = new Purchase(productId, responseCode, debugMessage);
                unityProxyListener.PurchaseUpdated(purchase);
            }
        });
    }

    public void consume(final String productId, final String purchaseToken) {
        Log.e(TAG, "consume productId: " + productId + " purchaseToken: " + purchaseToken);

        // A null or empty token goes to fetchTokenAndConsume instead of being sent to
        // consumeAsync.
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            fetchTokenAndConsume(productId);
            return;
        }

        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                // ConsumeListener gets the product id, so results can be reported per product.
                ConsumeListener consumeListener = new ConsumeListener(InAppPurchases.this, productId);
                billingClient.consumeAsync(consumeParams, consumeListener);
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                unityProxyListener.ConsumeFailed(productId, debugMessage);
            }
        });
    }

    public void fetchTokenAndConsume(final String productId) {
        Log.e(TAG, "fetchTokenAndConsume productId: " + productId);

        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                // The in-app history is searched for the product's token, and the consume starts from there.
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new FetchTokenAndConsumePurchaseHistoryListener(InAppPurchases.this, productId));
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                unityProxyListener.ConsumeFailed(productId, debugMessage);
            }
        });
    }

    public void acknowledge(final String productId, final String purchaseToken) {
        Log.e(TAG, "acknowledge productId: " + productId + " purchaseToken: " + purchaseToken);

        // Unlike consume, a missing token fails at once with a fixed message, and no billing call
        // is made.
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            unityProxyListener.AcknowledgeFailed(productId, "Token is empty");
            return;
        }

        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                // AcknowledgeListener gets both the id and the token of the purchase being
                // acknowledged.
                AcknowledgeListener acknowledgeListener = new AcknowledgeListener(InAppPurchases.this, productId, purchaseToken);
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }

            @Override
            public void onRequestError(int responseCode, String debugMessage) {
                unityProxyListener.AcknowledgeFailed(productId, debugMessage);
            }
        });
    }

    public List<Product> getInventory() {
        // Returns a new list, so later map changes do not affect it. Order follows the HashMap and
        // is unspecified.
        return new ArrayList<>(products.values());
    }

    public List<Purchase> getPurchases() {
        // Returns a copy in the same way as getInventory, holding one entry per distinct purchase
        // token.
        return new ArrayList<>(purchases.values());
    }

    public boolean isOperationInProgress() {
        Log.e(TAG, "isOperationInProgress");
        // True while a purchase is tracked or the client is not connected. It throws if initialize
        // never created billingClient.
        return currentlyProcessedProduct != null || !billingClient.isReady();
    }

    public void putProduct(Product product) {
        products.put(product.productId, product);
    }

    public void putPurchase(Purchase purchase) {
        purchases.put(purchase.purchaseToken, purchase);
    }

    public String getCurrentlyProcessedProduct() {
        return currentlyProcessedProduct;
    }

    public void setCurrentlyProcessedProduct(String productId) {
        currentlyProcessedProduct = productId;
    }

    public UnityProxyListener getUnityProxyListener() {
        return unityProxyListener;
    }

    public void setUnityProxyListener(UnityProxyListener unityProxyListener) {
        this.unityProxyListener = unityProxyListener;
    }

    /**
     * Turns a billing response code into its constant name for logs and error messages. An unknown
     * code such as 42 gives UNKNOWN(42), and Locale.US keeps the digits ASCII.
     */
    public static String getBillingResponse(int billingResponseCode) {
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return String.format(Locale.US, "UNKNOWN(%d)", billingResponseCode);
        }
    }

    private void startBillingServiceConnection(final BillingRunnable billingRunnable) {
        Log.e(TAG, "startBillingServiceConnection");
        // A request made during a pending connection waits in the queue and later gets the same
        // outcome as the request that started the connection.
        if (billingClientConnecting) {
            runnablesQueue.add(billingRunnable);
            return;
        }

        billingClientConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.e(TAG, "BillingClientStateListener::onBillingSetupFinished billingResponseCode: " + getBillingResponse(billingResponseCode));
                switch (billingResponseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (billingRunnable != null) {
                            // The runnable that started the connection runs first, before the
                            // queued ones.
                            billingRunnable.run();
                        }
                        // Everything queued during the attempt is drained here, so no request
                        // waits for another connection.
                        while (runnablesQueue.peek() != null) {
                            BillingRunnable runnable = runnablesQueue.remove();
                            runnable.run();
                        }
                        break;
                    default:
                        if (billingRunnable != null) {
                            // Any non-OK code fails every waiting request with the same code and
                            // name, for example BILLING_UNAVAILABLE.
                            billingRunnable.onRequestError(billingResponseCode, getBillingResponse(billingResponseCode));
                        }
                        while (runnablesQueue.peek() != null) {
                            BillingRunnable runnable = runnablesQueue.remove();
                            runnable.onRequestError(billingResponseCode, getBillingResponse(billingResponseCode));
                        }
                        break;
                }
                // Reset after draining, so a later request can start a new connection attempt.
                billingClientConnecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "BillingClientStateListener::onBillingServiceDisconnected");
                // Clearing the flag lets the next request that finds the client not ready start a
                // new connection instead of queueing.
                billingClientConnecting = false;
            }
        });
    }

    private void executeBillingRequest(BillingRunnable billingRunnable) {
        // Readiness is checked on every call, so a dropped connection is set up again before the
        // request runs.
        if (billingClient != null && billingClient.isReady()) {
            billingRunnable.run();
        } else {
            startBillingServiceConnection(billingRunnable);
        }
    }

    /**
     * Pairs the billing call in run with the failure path. onRequestError gets the setup response
     * code and its name from getBillingResponse.
     */
    public static interface BillingRunnable extends Runnable {
        void onRequestError(int responseCode, String debugMessage);
    }
}
