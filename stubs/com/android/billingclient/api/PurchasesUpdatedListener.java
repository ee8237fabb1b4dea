// Stand-in for Google Play's billing client (Play Billing Library 3, com.android.billingclient.api): the listener of billing flow results.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
