// Stand-in for Google Play's billing client (Play Billing Library 3, com.android.billingclient.api): the listener of the connection to Play's billing service.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
