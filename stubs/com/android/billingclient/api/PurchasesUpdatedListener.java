// Stand-in for Google Play Billing: a store that answers unpaid; written for this project's build and tests.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
