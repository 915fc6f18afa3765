// Stand-in for the in-app billing helper (a billing service): the purchases that are owned.
package com.inapp.billing.helper.util;

import java.util.ArrayList;
import java.util.List;

public class BillingInventory {
    private final List<BillingPurchase> purchases;

    BillingInventory(List<BillingPurchase> purchases) {
        this.purchases = new ArrayList<BillingPurchase>(purchases);
    }

    public List<BillingPurchase> getAllPurchases() {
        return purchases;
    }
}
