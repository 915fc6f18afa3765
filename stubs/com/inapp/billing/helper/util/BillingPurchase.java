// Stand-in for the in-app billing helper (a billing service): one purchase, as JSON data and its signature.
package com.inapp.billing.helper.util;

public class BillingPurchase {
    private final String purchaseData;
    private final String signature;

    BillingPurchase(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
