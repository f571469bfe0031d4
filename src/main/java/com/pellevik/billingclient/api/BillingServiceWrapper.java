/*
 * Empty class that holds no state and defines no behavior.
 */
package com.pellevik.billingclient.api;

public class BillingServiceWrapper {
}
