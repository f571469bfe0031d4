/*
 * Stand-in for the billing library's purchase (see README), made from its JSON and signature. Its
 * state is the JSON's "purchaseState" (1 purchased, 2 pending).
 */
package com.android.billingclient.api;

import org.json.JSONException;

public final class Purchase extends PurchaseRecord {
    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getOrderId() {
        return json.optString("orderId", null);
    }
}
