/*
 * Turns one billing-library ProductDetails into a flat record holding the id, type, display price,
 * numeric price and currency, plus the raw JSON when it can be read. The constructor works in a
 * fixed order: it copies the id, reads the JSON, decides the type, and then picks the price
 * source, which depends on that type. ProductDetailsResponseListener builds these records and
 * stores them through InAppPurchases.putProduct.
 */
package com.zalvaza.inapppurchases.google.data;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.lang.reflect.Field;

public final class Product {
    /**
     * These are string constants rather than an enum, and type always holds one of these two
     * values.
     */
    public @interface Type {
        String IAP = "IAP";
        String SUBSCRIPTION = "SUBSCRIPTION";
    }

    public ProductDetails productDetails;

    public String productId;

    public String price;

    /**
     * The price in major currency units, derived from the library's micros value.
     */
    public double priceAmount;

    public String currencyCode;

    public String originalJson;

    public String type;

    public Product(ProductDetails productDetails) {
        this.productDetails = productDetails;
        this.productId = productDetails.getProductId();

        // Attempt to copy the originalJson field if possible
        try {
            // This reads a private field by reflection. Any failure, such as a missing field,
            // leaves originalJson as an empty string instead of null.
            Field originalJson = productDetails.getClass().getDeclaredField("mOriginalJson");
            originalJson.setAccessible(true);
            this.originalJson = (String) originalJson.get(productDetails);
        } catch (Exception ex) {
            this.originalJson = "";
        }

        // Only the product type "subs" counts as a subscription; every other type is treated as a
        // one-time product.
        this.type = productDetails.getProductType().equals(BillingClient.ProductType.SUBS)
                ? Product.Type.SUBSCRIPTION
                : Product.Type.IAP;

        if (this.type.equals(Product.Type.IAP)) {
            // One-time products should always contain oneTimePurchaseOfferDetails
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                this.price = offerDetails.getFormattedPrice();
                // Micros are divided by one million, so 1990000 micros gives 1.99.
                this.priceAmount = offerDetails.getPriceAmountMicros() / 1000000.0;
                this.currencyCode = offerDetails.getPriceCurrencyCode();
            } else {
                Log.e("InAppPurchases", "Product with ID " + productId + " and type IAP has null oneTimePurchaseOfferDetails. This should not be possible!");
            }
        } else if (productDetails.getSubscriptionOfferDetails() != null) {
            // Always go with the first subscription offer first phase
            ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            this.price = pricingPhase.getFormattedPrice();
            this.priceAmount = pricingPhase.getPriceAmountMicros() / 1000000.0;
            this.currencyCode = pricingPhase.getPriceCurrencyCode();
        } else {
            Log.e("InAppPurchases", "Product with ID " + productId + " and type SUBSCRIPTION has null subscriptionOfferDetailsList. This should not be possible!");
        }
    }
}
