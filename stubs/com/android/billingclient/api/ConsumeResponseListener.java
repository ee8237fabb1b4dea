// Stand-in for Google Play's billing client (Play Billing Library 3, com.android.billingclient.api): the listener of a consume call.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
