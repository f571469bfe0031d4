/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.pellevik.billingclient.api;

public class BillingBundles {
}
