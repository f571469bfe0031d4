/*
 * Stand-in for the billing library's purchase history record (see README), made from its JSON and
 * signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;

public final class PurchaseHistoryRecord extends PurchaseRecord {
    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }
}
