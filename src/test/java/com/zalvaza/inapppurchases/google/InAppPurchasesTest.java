/*
 * Exercises InAppPurchases against the billing client available to the tests, whose answers arrive
 * through the main looper, and feeds its response listeners directly with built BillingResults to
 * check how answers are counted and how failures end a batch. Each test starts the launcher
 * activity, takes the singleton, hands in a recording UnityCalls proxy and calls initialize, and
 * destroy afterwards makes the next getInstance build a fresh instance. Tests that care only about
 * later calls run connected() first, which lets the connection finish and then forgets
 * InitializeSucceeded. Results are read from the recorded listener calls, from getInventory and
 * getPurchases, and from lines logged under the BillingClient tag.
 */
package com.zalvaza.inapppurchases.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.ygamey.HomeBuilder3D.UnityPlayerActivity;
import com.zalvaza.UnityCalls;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchaseHistoryListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {
    private final UnityCalls unity = new UnityCalls();
    private InAppPurchases inAppPurchases;

    @Before
    public void startGameAndInitialize() {
        // Starting the activity first sets UnityPlayer.currentActivity to a running game, as
        // UnityApiTest shows the launch does.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        inAppPurchases = InAppPurchases.getInstance();
        // The listener goes in before initialize, because the connection's result is reported
        // through it.
        inAppPurchases.setUnityProxyListener(unity.proxy(UnityProxyListener.class));
        inAppPurchases.initialize();
    }

    @After
    public void destroy() {
        // Ending each test with destroy makes the next test's getInstance return a new instance.
        inAppPurchases.destroy();
    }

    /** Lets the billing client's answers, which wait on the main looper, arrive. */
    private static void answer() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connected() {
        answer();
        unity.calls.clear();
        // Both lists are cleared together so that an index into arguments still matches the same
        // call in calls, which lastPurchaseUpdate relies on.
        unity.arguments.clear();
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static String paidJson(String productId, String token) {
        // Builds a purchase JSON with purchaseState 1 and an orderId made from the token;
        // paidJson("coins_small", "token-7") gives orderId GPA.token-7.
        return "{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + token + "\",\"orderId\":\"GPA." + token + "\",\"purchaseState\":1,\"purchaseTime\":1765000000000}";
    }

    private static PurchaseHistoryRecord record(String productId, String token) throws JSONException {
        return new PurchaseHistoryRecord(paidJson(productId, token), "signature");
    }

    private Purchase lastPurchaseUpdate() {
        // Assumes the last recorded call is PurchaseUpdated; after any other call this throws
        // instead.
        return (Purchase) unity.arguments.get(unity.calls.size() - 1)[0];
    }

    private Map<String, Purchase> storedPurchases() {
        // Keyed by token, so purchases that share a token would collapse into one entry.
        Map<String, Purchase> byToken = new HashMap<>();
        for (Purchase purchase : inAppPurchases.getPurchases()) {
            byToken.put(purchase.purchaseToken, purchase);
        }
        return byToken;
    }

    @Test
    public void initializeConnectsBilling() {
        answer();

        assertEquals(Collections.singletonList("InitializeSucceeded"), unity.calls);
    }

    @Test
    public void queryInventoryStoresTheListedProducts() {
        connected();
        // not_listed is left out of the inventory, while the query still reports success.
        inAppPurchases.queryInventory(new String[]{"coins_small", "not_listed"}, new String[]{"vip_weekly"});
        answer();

        assertEquals(Collections.singletonList("QueryInventorySucceeded"), unity.calls);
        Map<String, Product> inventory = new HashMap<>();
        for (Product product : inAppPurchases.getInventory()) {
            inventory.put(product.productId, product);
        }
        assertEquals(new HashSet<>(Arrays.asList("coins_small", "vip_weekly")), inventory.keySet());

        Product coins = inventory.get("coins_small");
        assertEquals(Product.Type.IAP, coins.type);
        assertEquals("$1.99", coins.price);
        // Doubles are compared within 1e-9; priceAmount is the number behind the price text.
        assertEquals(1.99, coins.priceAmount, 1e-9);
        assertEquals("USD", coins.currencyCode);
        assertTrue(coins.originalJson.contains("\"Small coin pack\""));

        // A subscription shows its first offer's first pricing phase.
        Product vip = inventory.get("vip_weekly");
        assertEquals(Product.Type.SUBSCRIPTION, vip.type);
        assertEquals("$0.99", vip.price);
        assertEquals(0.99, vip.priceAmount, 1e-9);
        assertEquals("USD", vip.currencyCode);
    }

    @Test
    public void queryPurchasesAsksBothHistories() {
        connected();
        inAppPurchases.queryPurchases();
        answer();

        // QueryPurchasesStarted is reported when the query begins and QueryPurchasesSucceeded once
        // both histories have answered; the stub histories are empty, so nothing is stored.
        assertEquals(Arrays.asList("QueryPurchasesStarted", "QueryPurchasesSucceeded"), unity.calls);
        assertTrue(inAppPurchases.getPurchases().isEmpty());
    }

    @Test
    public void purchaseLaunchesTheFlowForAStoredProduct() {
        connected();
        inAppPurchases.queryInventory(new String[]{"coins_small"}, new String[0]);
        answer();

        inAppPurchases.purchase("coins_small");
        answer();
        // A one-time product launches with no offer token and, as a new purchase, no old token.
        assertTrue(UnityCalls.logged("BillingClient").contains("launchBillingFlow productId: coins_small offerToken: null oldPurchaseToken: null"));
        Purchase canceled = lastPurchaseUpdate();
        assertEquals("coins_small", canceled.productId);
        // The store answers this flow with USER_CANCELED, which reaches Unity as a PurchaseUpdated
        // carrying the response name.
        assertEquals("USER_CANCELED", canceled.billingResponse);

        // A product that queryInventory never stored can't be bought.
        inAppPurchases.purchase("no_ads");
        // No answer() is needed here, because the unavailable product is reported at once, with
        // ITEM_UNAVAILABLE as the numeric billingResponseCode.
        Purchase unavailable = lastPurchaseUpdate();
        assertEquals("no_ads", unavailable.productId);
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, unavailable.billingResponseCode);
    }

    @Test
    public void replacingPurchaseHandsTheOldTokenToTheFlow() {
        connected();
        inAppPurchases.queryInventory(new String[0], new String[]{"vip_weekly"});
        answer();

        inAppPurchases.purchase("vip_weekly", "vip_old", "old-token");
        answer();

        // The offer token in the logged line comes from the subscription details that
        // queryInventory stored, and old-token is passed through as given.
        assertTrue(UnityCalls.logged("BillingClient").contains("launchBillingFlow productId: vip_weekly offerToken: vip-weekly-trial oldPurchaseToken: old-token"));
        assertEquals("vip_weekly", lastPurchaseUpdate().productId);
    }

    @Test
    public void consumeReportsTheStoresAnswer() {
        connected();
        inAppPurchases.consume("coins_small", "token-1");
        answer();

        // The store holds no purchase for token-1 and answers ITEM_NOT_OWNED, which reaches Unity
        // by name together with the product id.
        assertEquals(Collections.singletonList("ConsumeFailed[coins_small, ITEM_NOT_OWNED]"), unity.calls);
    }

    @Test
    public void consumeByIdSearchesTheHistory() {
        connected();
        inAppPurchases.consume("coins_small", "");
        inAppPurchases.fetchTokenAndConsume("no_ads");
        answer();

        // An empty token and fetchTokenAndConsume both search the purchase history for the
        // product, which is empty, so both fail with the same reason, in call order.
        assertEquals(Arrays.asList("ConsumeFailed[coins_small, No purchases found for given productId]",
                "ConsumeFailed[no_ads, No purchases found for given productId]"), unity.calls);
    }

    @Test
    public void acknowledgeReportsTheStoresAnswer() {
        connected();
        inAppPurchases.acknowledge("vip_weekly", "token-2");
        inAppPurchases.acknowledge("vip_weekly", "");
        answer();

        // The empty-token acknowledge is refused without asking the store, so it is reported
        // before token-2's answer, which waits for answer() even though token-2 was sent first.
        assertEquals(Arrays.asList("AcknowledgeFailed[vip_weekly, Token is empty]", "AcknowledgeFailed[vip_weekly, ITEM_NOT_OWNED]"), unity.calls);
    }

    @Test
    public void operationInProgressWhileConnectingOrPurchasing() {
        // True straight after initialize, while the connection has not yet answered.
        assertTrue(inAppPurchases.isOperationInProgress());
        connected();
        assertFalse(inAppPurchases.isOperationInProgress());

        inAppPurchases.queryInventory(new String[]{"coins_small"}, new String[0]);
        answer();
        inAppPurchases.purchase("coins_small");
        // The purchase flow holds the flag until its answer is delivered.
        assertTrue(inAppPurchases.isOperationInProgress());
        answer();
        assertFalse(inAppPurchases.isOperationInProgress());
    }

    @Test
    public void destroyEndsTheConnection() {
        connected();
        inAppPurchases.destroy();

        // After destroy the flag reads true again, and getInstance gives a new instance.
        assertTrue(inAppPurchases.isOperationInProgress());
        assertNotSame(inAppPurchases, InAppPurchases.getInstance());
    }

    @Test
    public void requestsMadeWhileConnectingRunAfterSetup() {
        inAppPurchases.queryInventory(new String[]{"no_ads"}, new String[0]);
        inAppPurchases.acknowledge("no_ads", "token-3");
        answer();

        // Requests made before the connection answers are held and run after it, in the order they
        // were made, each reporting after InitializeSucceeded.
        assertEquals(Arrays.asList("InitializeSucceeded", "QueryInventorySucceeded", "AcknowledgeFailed[no_ads, ITEM_NOT_OWNED]"), unity.calls);
    }

    @Test
    public void requestsMadeWhileConnectingShareTheSetupError() {
        connected();
        inAppPurchases.destroy();
        // The property points the stub store at a missing catalogue, which makes setup fail with
        // BILLING_UNAVAILABLE; the finally block clears it so later tests get the default.
        System.setProperty("billing.catalogue", "stubs/missing-catalogue.json");
        try {
            inAppPurchases = InAppPurchases.getInstance();
            inAppPurchases.setUnityProxyListener(unity.proxy(UnityProxyListener.class));
            inAppPurchases.initialize();
            inAppPurchases.queryPurchases();
            inAppPurchases.consume("coins_small", "token-4");
            answer();
        } finally {
            System.clearProperty("billing.catalogue");
        }

        // QueryPurchasesStarted comes at once, before the connection answers; then
        // InitializeFailed, then each held request fails with the same setup error, in the order
        // made.
        assertEquals(Arrays.asList("QueryPurchasesStarted", "InitializeFailed[BILLING_UNAVAILABLE]",
                "QueryPurchasesFailed[BILLING_UNAVAILABLE]", "ConsumeFailed[coins_small, BILLING_UNAVAILABLE]"), unity.calls);
    }

    @Test
    public void productDetailsAnswersAreCountedAndOneFailureEndsTheBatch() {
        connected();
        // waitForResponses sets how many answers make up the batch and returns the listener, and
        // success is reported only when the second answer comes in.
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener(inAppPurchases).waitForResponses(2);
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), Collections.emptyList());
        assertTrue(unity.calls.isEmpty());
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), Collections.emptyList());
        assertEquals(Collections.singletonList("QueryInventorySucceeded"), unity.calls);

        // The same listener is reused for a second batch of two.
        listener.waitForResponses(2);
        listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), Collections.emptyList());
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), Collections.emptyList());
        // The first answer fails the batch and is reported by name; the OK that follows reports
        // nothing.
        assertEquals(Arrays.asList("QueryInventorySucceeded", "QueryInventoryFailed[SERVICE_UNAVAILABLE]"), unity.calls);
    }

    @Test
    public void historyAnswersAreCountedAndOneFailureEndsTheBatch() throws JSONException {
        connected();
        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener(inAppPurchases).waitForResponses(2);
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Collections.singletonList(record("no_ads", "token-5")));
        assertTrue(unity.calls.isEmpty());
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Collections.emptyList());
        assertEquals(Collections.singletonList("QueryPurchasesSucceeded"), unity.calls);
        Purchase restored = storedPurchases().get("token-5");
        assertEquals("no_ads", restored.productId);
        // A record from the history is stored as restored, with its token as key.
        assertTrue(restored.restored);

        listener.waitForResponses(2);
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.ERROR), null);
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Collections.singletonList(record("coins_small", "token-6")));
        assertEquals(Arrays.asList("QueryPurchasesSucceeded", "QueryPurchasesFailed[ERROR]"), unity.calls);
        // The ERROR ends the batch, so the record in the later OK answer is neither reported nor
        // stored.
        assertFalse(storedPurchases().containsKey("token-6"));
    }

    @Test
    public void purchaseUpdatesStorePaidPurchasesAndReportEmptyResults() throws JSONException {
        connected();
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener(inAppPurchases);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(new com.android.billingclient.api.Purchase(paidJson("coins_small", "token-7"), "signature")));
        Purchase paid = lastPurchaseUpdate();
        assertEquals(1, paid.state);
        assertEquals("GPA.token-7", paid.orderId);
        assertFalse(paid.restored);
        // An OK answer stores the purchase and reports the same Purchase, with state 1 from the
        // JSON and restored false.
        assertEquals(paid, storedPurchases().get("token-7"));

        // An answer other than OK is reported but not stored.
        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED),
                Collections.singletonList(new com.android.billingclient.api.Purchase(paidJson("no_ads", "token-8"), "signature")));
        // A non-OK answer reports the purchase with state -1 and leaves it out of getPurchases.
        assertEquals(-1, lastPurchaseUpdate().state);
        assertFalse(storedPurchases().containsKey("token-8"));

        inAppPurchases.setCurrentlyProcessedProduct("vip_weekly");
        // With no purchase list, the report is built from the currently processed product, which
        // is then cleared to null.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("vip_weekly", lastPurchaseUpdate().productId);
        assertEquals("USER_CANCELED", lastPurchaseUpdate().billingResponse);
        assertNull(inAppPurchases.getCurrentlyProcessedProduct());
    }

    @Test
    public void historySearchConsumesTheFirstMatchingToken() throws JSONException {
        connected();
        // History records are handled in order: token-9 is stored, token-10 is the first
        // coins_small match and is consumed, and token-11 comes after it.
        List<PurchaseHistoryRecord> history = Arrays.asList(record("no_ads", "token-9"), record("coins_small", "token-10"), record("coins_small", "token-11"));
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "coins_small").onPurchaseHistoryResponse(result(BillingResponseCode.OK), history);
        // The consume is answered through the main looper, so answer() runs before the check.
        answer();
        // The consume reached the store, which holds no paid purchase; records after the match aren't stored.
        assertEquals(Collections.singletonList("ConsumeFailed[coins_small, ITEM_NOT_OWNED]"), unity.calls);
        assertEquals(new HashSet<>(Arrays.asList("token-9", "token-10")), storedPurchases().keySet());

        // With no matching record the failure reason is fixed text, and with a non-OK history
        // answer it is the response name; both are reported without answer().
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "vip_weekly").onPurchaseHistoryResponse(result(BillingResponseCode.OK), history);
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "vip_weekly").onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_TIMEOUT), null);
        assertEquals(Arrays.asList("ConsumeFailed[coins_small, ITEM_NOT_OWNED]", "ConsumeFailed[vip_weekly, No purchases found for given productId]",
                "ConsumeFailed[vip_weekly, SERVICE_TIMEOUT]"), unity.calls);
    }
}
