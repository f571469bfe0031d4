/*
 * Stand-in for the billing library's callback of the same name (see README).
 */
package com.pellevik.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
