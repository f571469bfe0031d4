/*
 * What InAppPurchases reports to the game. Unity's scripts implement it and hand it in through
 * setUnityProxyListener; failures carry the billing response name or a short reason.
 */
package com.zalvaza.inapppurchases.google;

import com.zalvaza.inapppurchases.google.data.Purchase;

public interface UnityProxyListener {
    void InitializeSucceeded();

    void InitializeFailed(String error);

    void QueryInventorySucceeded();

    void QueryInventoryFailed(String error);

    void QueryPurchasesStarted();

    void QueryPurchasesSucceeded();

    void QueryPurchasesFailed(String error);

    void PurchaseUpdated(Purchase purchase);

    void ConsumeSucceeded(String productId, String purchaseToken);

    void ConsumeFailed(String productId, String error);

    void AcknowledgeSucceeded(String productId, String purchaseToken);

    void AcknowledgeFailed(String productId, String error);
}
