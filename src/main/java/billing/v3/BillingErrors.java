package billing.v3;

import com.android.billingclient.api.BillingClient;

/**
 * The billing layer's own errors.
 */
public final class BillingErrors {

    /** A purchase or consume that can not go on (no purchase, or a purchase of another product). */
    public static final BillingError PURCHASE_ERROR = new BillingError(BillingClient.BillingResponseCode.ERROR,
            "Error during purchase", "ERROR");

    private BillingErrors() {
    }
}
