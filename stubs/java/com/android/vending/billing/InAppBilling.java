package com.android.vending.billing;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (it can't be had here). Nothing is paid
 * through it: every product is unowned, and the buy flow's answer is the user cancelling. Only a
 * test's own call to setOwnedForTest marks a product owned.
 */
public final class InAppBilling {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";

    private static final Set<String> owned = new HashSet<String>();

    private InAppBilling() {
    }

    public static boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    /**
     * The screen that would take the payment. Its result is the unpaid answer.
     */
    public static Intent getBuyIntent(String sku) {
        return new Intent(ACTION_BUY).putExtra("sku", sku);
    }

    public static Intent buyResult() {
        return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    public static void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
