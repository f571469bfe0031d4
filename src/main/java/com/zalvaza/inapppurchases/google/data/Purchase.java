/*
 * A flat purchase record handed to Unity, built from one of four sources: a BillingResult plus a
 * live purchase, a BillingResult plus a history record, a BillingResult plus a product id, or a
 * raw error code. Every constructor that takes a BillingResult runs the private one first, so
 * billingResponseCode, billingResponse and debugMessage are set before the purchase fields. Fields
 * a source does not supply keep their defaults. For example, orderId stays null for history
 * records, and purchaseTime stays 0 for the id-only and error forms.
 */
package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;

public final class Purchase {
    public String productId;

    // Always required, nullable
    public String billingResponse;

    // Always required, nullable
    public String debugMessage;

    public int state;

    // Always required, nullable
    public String signature;

    // Always required, nullable
    public String orderId;

    // Always required, nullable
    public String originalJson;

    // Always required, nullable
    public String purchaseToken;

    // Indicates purchase restoration from a purchase query rather than a new purchase flow
    public boolean restored;

    // Always required, nullable
    public String oldPurchaseToken;

    public long purchaseTime;

    public int billingResponseCode;

    /**
     * This is the shared start of every BillingResult-based constructor, and billingResponse is
     * the readable name of the same code.
     */
    private Purchase(BillingResult result) {
        this.billingResponseCode = result.getResponseCode();
        this.billingResponse = InAppPurchases.getBillingResponse(billingResponseCode);
        this.debugMessage = result.getDebugMessage();
    }

    /* For Purchase and SKU transfer to Unity */
    public Purchase(BillingResult result,
                    com.android.billingclient.api.Purchase purchase) {
        this(result, purchase, false);
    }

    /**
     * state is copied from the purchase only when the response code is 0; otherwise it is -1. The
     * other purchase fields are copied either way.
     */
    public Purchase(BillingResult result, com.android.billingclient.api.Purchase purchase, boolean restored) {
        this(result);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.state = purchase.getPurchaseState();
        } else {
            this.state = -1;
        }
        // Only the first product id is kept, so a purchase covering several products is recorded
        // under its first one.
        this.productId = purchase.getProducts().get(0);
        this.purchaseToken = purchase.getPurchaseToken();
        this.purchaseTime = purchase.getPurchaseTime();
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
        this.orderId = purchase.getOrderId();
        this.restored = restored;
    }

    /* For PurchaseHistory restoration */
    public Purchase(BillingResult result,
                    PurchaseHistoryRecord purchaseHistoryRecord) {
        this(result, purchaseHistoryRecord, false);
    }

    public Purchase(BillingResult result,
                    PurchaseHistoryRecord purchaseHistoryRecord, boolean restored) {
        this(result);
        // History records supply no state here, so it is fixed at 1.
        this.state = 1;
        this.productId = purchaseHistoryRecord.getProducts().get(0);
        this.purchaseToken = purchaseHistoryRecord.getPurchaseToken();
        this.purchaseTime = purchaseHistoryRecord.getPurchaseTime();
        this.originalJson = purchaseHistoryRecord.getOriginalJson();
        this.signature = purchaseHistoryRecord.getSignature();
        this.restored = restored;
    }

    /* For Product transfer to Unity */
    public Purchase(BillingResult result,
                    String productId) {
        this(result);
        this.state = -1;
        this.productId =  productId;
    }

    /* For error reporting to Unity */
    public Purchase(String productId,
                    int billingResponseCode,
                    String debugMessage) {
        // This mirrors the private constructor but takes the code and message directly, with no
        // BillingResult.
        this.billingResponseCode = billingResponseCode;
        this.billingResponse = InAppPurchases.getBillingResponse(billingResponseCode);
        this.debugMessage = debugMessage;
        this.state = -1;
        this.productId =  productId;
    }
}
