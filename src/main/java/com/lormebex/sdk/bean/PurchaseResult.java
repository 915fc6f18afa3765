/*
 * Declares an empty result class with no fields or methods, so its instances carry no data.
 */
package com.lormebex.sdk.bean;

public class PurchaseResult {
}
