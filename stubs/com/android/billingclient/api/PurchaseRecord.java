/*
 * Part of the billing stand-in (see README): what Purchase and PurchaseHistoryRecord share, read
 * from the purchase's JSON ("productIds", "purchaseToken", "purchaseTime") and kept with its
 * signature.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

abstract class PurchaseRecord {
    final JSONObject json;
    private final String originalJson;
    private final String signature;

    PurchaseRecord(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
