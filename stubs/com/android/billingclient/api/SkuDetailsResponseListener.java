// Stand-in for Google Play's billing client (Play Billing Library 3, com.android.billingclient.api): the listener of a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
