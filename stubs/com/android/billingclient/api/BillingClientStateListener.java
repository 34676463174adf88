// Stand-in for Google Play Billing: a store that answers unpaid; written for this project's build and tests.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
