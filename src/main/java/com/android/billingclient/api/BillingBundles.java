/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.android.billingclient.api;

public class BillingBundles {
}
