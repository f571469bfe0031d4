/*
 * Empty class that holds no state and defines no behavior.
 */
package com.android.billingclient.api;

public class ProductQueryItem {
}
