// Stand-in for Google Play Billing: a store that answers unpaid; written for this project's build and tests.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
