// Stand-in for Google Play's billing client (Play Billing Library 3, com.android.billingclient.api) and
// for the Play billing service behind it. It answers unpaid: it connects, its catalogue and the owned
// purchases are empty, and a billing flow ends USER_CANCELED. Listeners are called on the main thread,
// as the real client calls them; queryPurchases and isFeatureSupported answer synchronously.
//
// Only a test's own call changes that, through these static hooks:
//   BillingClient.addProduct(skuDetailsJson)   adds a product to the catalogue, e.g.
//       {"productId":"gem_1","type":"inapp","price":"$0.99","price_amount_micros":990000,
//        "price_currency_code":"USD","title":"Gem","description":"One gem"}
//   BillingClient.payNextFlow(privateKey, productId)   the next billing flow ends OK with a purchase of
//       productId (null: the flow's product), signed (SHA1withRSA, base64) with the test's RSA private key;
//       the purchase json holds orderId, packageName, productId, purchaseTime, purchaseState,
//       purchaseToken, obfuscatedAccountId and obfuscatedProfileId (the flow's), and becomes owned.
//   BillingClient.addOwnedPurchase(context, productId, privateKey)   adds an owned, signed purchase and
//       returns it.
//   BillingClient.answerNextCalls(responseCode, times)   the next `times` service calls (isFeatureSupported,
//       querySkuDetailsAsync, launchBillingFlow, queryPurchases, consumeAsync) answer responseCode;
//       SERVICE_DISCONNECTED also drops the connection.
//   BillingClient.reset()   empties catalogue and owned purchases and clears the hooks.
//   BillingClient.isOwned(productId)   whether a purchase of productId is owned (not consumed).
// A flow for a product not in the catalogue ends ITEM_UNAVAILABLE, for an owned product
// ITEM_ALREADY_OWNED; consume removes the owned purchase with the token, an unknown token is ITEM_NOT_OWNED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    // ---- the Play billing service: one per process, shared by every client ----
    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    /** owned purchases by sku type */
    private static final Map<String, List<Purchase>> OWNED = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static PrivateKey payKey;
    private static String payProductId;
    private static int answerCode;
    private static int answerTimes;

    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        CATALOGUE.put(details.getSku(), details);
    }

    public static synchronized void payNextFlow(PrivateKey signingKey, String productId) {
        payKey = signingKey;
        payProductId = productId;
    }

    public static synchronized Purchase addOwnedPurchase(Context context, String productId, PrivateKey signingKey) {
        SkuDetails details = CATALOGUE.get(productId);
        String type = details == null ? SkuType.INAPP : details.getType();
        return own(type, signedPurchase(context.getPackageName(), productId, null, null, signingKey));
    }

    public static synchronized void answerNextCalls(int responseCode, int times) {
        answerCode = responseCode;
        answerTimes = times;
    }

    public static synchronized void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        payKey = null;
        payProductId = null;
        answerTimes = 0;
    }

    private static Purchase own(String type, Purchase purchase) {
        List<Purchase> owned = OWNED.get(type);
        if (owned == null) {
            owned = new ArrayList<>();
            OWNED.put(type, owned);
        }
        owned.add(purchase);
        return purchase;
    }

    public static synchronized boolean isOwned(String sku) {
        for (List<Purchase> owned : OWNED.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Purchase signedPurchase(String packageName, String sku, String accountId, String profileId,
                                           PrivateKey key) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String originalJson = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(originalJson.getBytes());
            return new Purchase(originalJson, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code a hooked call answers, or OK when no hook is left. */
    private static synchronized int nextAnswer() {
        if (answerTimes > 0) {
            answerTimes--;
            return answerCode;
        }
        return BillingResponseCode.OK;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    // ---- the client ----
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("Please provide a valid Context and PurchasesUpdatedListener.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        if (ready) {
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
        stateListener = null;
    }

    /** The answer of a service call: a hooked code, SERVICE_DISCONNECTED when not connected, else OK. */
    private int serviceAnswer() {
        int code = ready ? nextAnswer() : BillingResponseCode.SERVICE_DISCONNECTED;
        if (code == BillingResponseCode.SERVICE_DISCONNECTED && ready) {
            ready = false;
            final BillingClientStateListener listener = stateListener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBillingServiceDisconnected();
                    }
                });
            }
        }
        return code;
    }

    public BillingResult isFeatureSupported(String feature) {
        int code = serviceAnswer();
        if (code == BillingResponseCode.OK && !FeatureType.SUBSCRIPTIONS.equals(feature)) {
            code = BillingResponseCode.FEATURE_NOT_SUPPORTED;
        }
        return result(code);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = serviceAnswer();
        final List<SkuDetails> found = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (String sku : params.skusList) {
                    SkuDetails details = CATALOGUE.get(sku);
                    if (details != null && details.getType().equals(params.skuType)) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(code), code == BillingResponseCode.OK ? found : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = serviceAnswer();
        if (code != BillingResponseCode.OK) {
            return result(code);
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final int flowCode;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            String sku = params.skuDetails.getSku();
            if (!CATALOGUE.containsKey(sku)) {
                flowCode = BillingResponseCode.ITEM_UNAVAILABLE;
            } else if (isOwned(sku)) {
                flowCode = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (payKey != null) {
                String paidSku = payProductId == null ? sku : payProductId;
                purchases.add(own(params.skuDetails.getType(), signedPurchase(context.getPackageName(), paidSku,
                        params.obfuscatedAccountId, params.obfuscatedProfileId, payKey)));
                payKey = null;
                payProductId = null;
                flowCode = BillingResponseCode.OK;
            } else {
                flowCode = BillingResponseCode.USER_CANCELED;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result(flowCode),
                        flowCode == BillingResponseCode.OK ? purchases : null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        int code = serviceAnswer();
        if (code != BillingResponseCode.OK) {
            return new Purchase.PurchasesResult(result(code), null);
        }
        synchronized (BillingClient.class) {
            List<Purchase> owned = OWNED.get(skuType);
            return new Purchase.PurchasesResult(result(code),
                    owned == null ? Collections.<Purchase>emptyList() : new ArrayList<>(owned));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = serviceAnswer();
        if (code == BillingResponseCode.OK) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (BillingClient.class) {
                for (List<Purchase> owned : OWNED.values()) {
                    for (Purchase purchase : owned) {
                        if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                            owned.remove(purchase);
                            code = BillingResponseCode.OK;
                            break;
                        }
                    }
                }
            }
        }
        final int consumeCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(consumeCode), params.purchaseToken);
            }
        });
    }
}
