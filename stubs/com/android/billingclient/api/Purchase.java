// Stand-in for Google Play Billing: a store that answers unpaid; written for this project's build and tests.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the app reads it. This store never makes one (nothing is ever bought), so the
 * getters only give the type its shape and return empty values.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products = new ArrayList<>();

    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return "";
    }

    public String getOrderId() {
        return "";
    }

    public String getPackageName() {
        return "";
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOriginalJson() {
        return "{}";
    }

    public String getSignature() {
        return "";
    }

    /** No account is linked; the app only prints this. */
    public Object getAccountIdentifiers() {
        return null;
    }

    public long getPurchaseTime() {
        return 0L;
    }

    public int getQuantity() {
        return 1;
    }
}
