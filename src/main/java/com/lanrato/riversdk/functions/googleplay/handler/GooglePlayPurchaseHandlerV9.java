/*
 * Connects the SDK's store-neutral purchase interface to Google Play Billing through a
 * BillingManager, and converts between SDK models (StorePurchaseData, PurchaseProductDetails,
 * ActionResult) and billing library types (Purchase, SkuDetails, BillingError). Each public
 * operation forwards to the manager with an anonymous callback. That callback passes cancel,
 * failure and error through unchanged and converts only the success payload. All calls share one
 * BillingManager held in a field, which the getter creates lazily if it is null. startSetup hands
 * the manager the configured API key. Library objects are rebuilt from the original JSON (and
 * signature) that the SDK models keep, so those fields must survive round trips.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import billing.v3.BillingError;
import billing.v3.BillingManager;

/**
 * The route path names this handler for the SDK's router annotation, so callers that refer to the
 * path must change with it.
 */
@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {

    /**
     * Tag used for every LogHelper call in this class.
     */
    private static final String logTag = "GooglePlayPurchaseHandlerV9";

    /**
     * The one manager instance shared by all operations; the constructor creates it, and
     * getBillingHelper recreates it only when it is null.
     */
    private BillingManager billingHelper;

    public GooglePlayPurchaseHandlerV9() {
        super();
        billingHelper = new BillingManager();
    }

    @Override
    public String getName() {
        // Reports a fixed name that is unrelated to the class name, so anything matching on this
        // string must use it exactly.
        return "GooglePlayPurchase3.0.0";
    }

    /**
     * Nothing to prepare here; the billing connection starts in startSetup.
     */
    @Override
    public void init(Context context) {
    }


    /**
     * Left empty because purchase results come back through the callback given to
     * BillingManager.launchPurchaseFlow, not through activity results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
    }

    @Override
    public void startSetup(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        LogHelper.i(logTag, "PlatformConfig : " + StringUtils.toJson(config));
        // With a null config nothing is forwarded, so the callback is never invoked and the caller
        // gets no answer at all.
        if (config != null) {
            // The config's API key is passed to the manager as its public key.
            String publicKey = config.getApiKey();
            getBillingHelper().startSetup(context, publicKey, callback);
        }
    }

    @Override
    public void querySubsSupport(Context context, final PurchaseCallback<Integer> callback) {
        // Assigning through the getter guarantees a non-null instance before use.
        billingHelper = getBillingHelper();
        if (billingHelper != null) {
            billingHelper.querySubsSupport(context, callback);
        }
    }

    /**
     * Lazy accessor used by every operation, so none of them works with a null manager; it returns
     * the existing instance whenever the field is set.
     */
    private BillingManager getBillingHelper() {
        if (null == billingHelper) {
            billingHelper = new BillingManager();
        }
        return billingHelper;
    }

    @Override
    public void queryPurchases(Context context, String itemType, final PurchaseCallback<List<StorePurchaseData>> callback) {
        // The itemType argument is not forwarded; only in-app purchases are queried here.
        getBillingHelper().queryInAppPurchases(context, new PurchaseCallback<List<Purchase>>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                // The result is never null: a null or empty purchase list produces an empty list.
                List<StorePurchaseData> platPurchaseList = new ArrayList<>();
                if (purchaseList != null && purchaseList.size() > 0) {
                    for (Purchase purchase : purchaseList) {
                        LogHelper.e(logTag, "queryPurchases :" + purchase.toString());
                        platPurchaseList.add(toStorePurchaseData(purchase));
                    }
                }
                callback.onSuccess(platPurchaseList);
            }

            @Override
            public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                callback.onError(errorCode, errorDesc, extras);
            }
        });
    }

    @Override
    public void queryProductDetailsByType(Context context, int productType, List<String> productIds, final PurchaseCallback<List<PurchaseProductDetails>> callback) {
        Context appContext = context.getApplicationContext();


        // product type 2 is a subscription, anything else an in-app product
        String type = productType == 2 ? "subs" : "inapp";
        getBillingHelper().queryProductList(context, type, productIds, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // toProductDetailsList turns a null list into an empty one, so callers always
                // receive a list.
                callback.onSuccess(toProductDetailsList(skuDetailsList));
            }

            @Override
            public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                callback.onError(errorCode, errorDesc, extras);
            }
        });


    }

    @Override
    public void queryInAppProductDetails(Context context, String productId, final PurchaseCallback<PurchaseProductDetails> callback) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        getBillingHelper().queryInAppSkuDetails(context, skuList, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // The manager returns a list even for a single id, so this picks the first entry
                // whose SKU equals the requested productId.
                SkuDetails finalDetails = null;
                for (SkuDetails details : skuDetailsList) {
                    if (productId.equals(details.getSku())) {
                        finalDetails = details;
                        break;
                    }
                }

                if (null != finalDetails) {
                    callback.onSuccess(toProductDetails(finalDetails));
                } else {
                    PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
                    callback.onSuccess(productDetails);
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                callback.onError(errorCode, errorDesc, extras);
            }
        });

    }

    @Override
    public void queryInAppProductDetailsList(Context context, List<String> productIds, final PurchaseCallback<List<PurchaseProductDetails>> callback) {
        // Delegates with type 1, which queryProductDetailsByType maps to "inapp".
        queryProductDetailsByType(context, 1, productIds, callback);
    }

    @Override
    public void querySubsProductDetails(Context context, final String productId, final PurchaseCallback<PurchaseProductDetails> callback) {
        // Same flow as queryInAppProductDetails, but it asks the manager for subscription SKU
        // details.
        billingHelper = getBillingHelper();
        if (billingHelper != null) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            billingHelper.querySubsSkuDetails(context, skuList, new PurchaseCallback<List<SkuDetails>>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(List<SkuDetails> skuDetailsList) {
                    // Uses the same first-match-by-SKU rule, with the same blank-details fallback
                    // when no SKU matches.
                    SkuDetails finalDetails = null;
                    for (SkuDetails details : skuDetailsList) {
                        if (productId.equals(details.getSku())) {
                            finalDetails = details;
                            break;
                        }
                    }

                    if (null != finalDetails) {
                        callback.onSuccess(toProductDetails(finalDetails));
                    } else {
                        PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
                        callback.onSuccess(productDetails);
                    }
                }

                @Override
                public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                    callback.onError(errorCode, errorDesc, extras);
                }
            });
        }
    }

    @Override
    public void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) {

        // The SkuDetails is rebuilt from the JSON stored in the order's product details. If that
        // JSON is missing or invalid, toSkuDetails yields null and that null is what the manager
        // receives.
        getBillingHelper().launchPurchaseFlow(activity, toSkuDetails(orderInfo.getProductDetails()),
                orderInfo.getTransId(), orderInfo.getUserId(), new PurchaseCallback<Purchase>() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onFailure(errorCode, errorMsg);
                    }

                    @Override
                    public void onSuccess(Purchase purchase) {
                        callback.onSuccess(toStorePurchaseData(purchase));
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                        callback.onError(errorCode, errorDesc, extras);
                    }
                });
    }

    @Override
    public void startPurchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        // Alias for launchPurchaseFlow, so both entry points behave identically.
        launchPurchaseFlow(activity, orderInfo, callback);
    }

    /**
     * Consuming needs a library Purchase, rebuilt from the stored original JSON and signature. A
     * parse failure makes toPurchase return null, and that null is passed straight to the manager.
     */
    @Override
    public void consumePurchase(Context context, StorePurchaseData purchaseData, final PurchaseCallback<StorePurchaseData> callback) {

        //先转换插件层的purchase
        getBillingHelper().consumePurchase(context, toPurchase(purchaseData), new PurchaseCallback<Purchase>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Purchase result) {
                callback.onSuccess(toStorePurchaseData(result));
            }

            @Override
            public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                callback.onError(errorCode, errorDesc, extras);
            }
        });

    }

    @Override
    public void consumePurchases(Context context, List<StorePurchaseData> storePurchaseList, final PurchaseCallback<Map<String, Object>> callback) {
        // Each stored purchase is converted separately, so any entry whose JSON fails to parse
        // becomes a null element in the list handed to the manager.
        getBillingHelper().consumePurchases(context, toPurchaseList(storePurchaseList), new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> consumeResult) {
                // The manager's raw result map is converted to SDK models before the caller sees
                // it.
                buildConsumeResult(consumeResult, callback);
            }

            @Override
            public void onError(int errorCode, String errorDesc, Map<String, Object> extras) {
                callback.onError(errorCode, errorDesc, extras);
            }
        });
    }

    /**
     * Re-keys the manager's result map into SDK terms. Failures keyed by Purchase become
     * CONSUME_FAIL_MAP keyed by StorePurchaseData with ActionResult values, and successes become
     * CONSUME_SUCCESS_LIST. For example, one failed purchase and two consumed ones yield a map of
     * size one and a list of size two.
     */
    private void buildConsumeResult(Map<String, Object> consumeResult, PurchaseCallback<Map<String, Object>> callback) {
        Map<String, Object> resultMap = new HashMap<>();

        // Unchecked cast: the key strings and value types must match what BillingManager puts into
        // its result map, or this cast or the later iteration fails at runtime.
        Map<Purchase, BillingError> consumeFailMap = (Map<Purchase, BillingError>) consumeResult.get("consume_fail_map");
        Map<StorePurchaseData, ActionResult> storeConsumeFailMap = new HashMap<>();
        storeConsumeFailMap.putAll(toPurchaseDataMap(consumeFailMap));
        resultMap.put("CONSUME_FAIL_MAP", storeConsumeFailMap);


        // A missing success list is tolerated, because toStorePurchaseList turns null into an
        // empty list.
        List<Purchase> consumeSuccList = (List<Purchase>) consumeResult.get("consume_succ_list");
        List<StorePurchaseData> storeConsumeSuccList = new ArrayList<>();
        storeConsumeSuccList.addAll(toStorePurchaseList(consumeSuccList));
        resultMap.put("CONSUME_SUCCESS_LIST", storeConsumeSuccList);

        callback.onSuccess(resultMap);
    }

    @Override
    public void destroy(Context context) {
        // The field is not reset to null, so getBillingHelper keeps returning this same instance
        // afterwards rather than creating a new one.
        if (billingHelper != null) {
            billingHelper.destroy();
        }
    }

    /*******************数据转换**************************************/


    public Map<StorePurchaseData, ActionResult> toPurchaseDataMap(Map<Purchase, BillingError> consumeFailMap){
        // Every failed Purchase becomes a new StorePurchaseData key paired with its converted
        // error. A null error still gets an empty ActionResult.
        Map<StorePurchaseData, ActionResult> failedMap = new HashMap<>();

        for (Map.Entry<Purchase, BillingError> entry : consumeFailMap.entrySet()) {
            Purchase key = entry.getKey();
            BillingError value = entry.getValue();

            failedMap.put(toStorePurchaseData(key), toActionResult(value));
        }

        return failedMap;
    }

    public ActionResult toActionResult(BillingError billError) {
        ActionResult actionResult = new ActionResult();
        // A null error yields an ActionResult with only its default values, never null.
        if (null != billError) {
            actionResult.setCode(billError.getCode());
            actionResult.setMessage(billError.getMessage());
            actionResult.setData(billError.getData());
        }
        return actionResult;
    }

    public List<Purchase> toPurchaseList(List<StorePurchaseData> platPurchaseList) {
        // A null or empty input gives an empty list; otherwise the output has one element per
        // input, including nulls for entries that fail to parse.
        List<Purchase> purchaseList = new ArrayList<>();

        if (null != platPurchaseList && platPurchaseList.size() > 0) {
            for (StorePurchaseData platPurchase : platPurchaseList) {
                purchaseList.add(toPurchase(platPurchase));
            }
        }

        return purchaseList;
    }

    public List<StorePurchaseData> toStorePurchaseList(List<Purchase> purchaseList) {

        // A null or empty input gives an empty list, and the order of purchases is kept.
        List<StorePurchaseData> platPurchaseList = new ArrayList<>();

        if (null != purchaseList && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                platPurchaseList.add(toStorePurchaseData(purchase));
            }
        }
        return platPurchaseList;
    }

    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> platProductDetailsList) {
        // Entries whose stored JSON cannot be parsed become null elements rather than being
        // dropped.
        List<SkuDetails> skuDetailsList = new ArrayList<>();

        if (null != platProductDetailsList && platProductDetailsList.size() > 0) {
            for (PurchaseProductDetails productDetails : platProductDetailsList) {
                skuDetailsList.add(toSkuDetails(productDetails));
            }
        }
        return skuDetailsList;
    }

    public List<PurchaseProductDetails> toProductDetailsList(List<SkuDetails> skuDetailsList) {
        List<PurchaseProductDetails> productDetailsList = new ArrayList<>();

        // Each SkuDetails maps to one PurchaseProductDetails in the same order; a null input
        // yields an empty list.
        if (null != skuDetailsList && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                productDetailsList.add(toProductDetails(skuDetails));
            }
        }

        return productDetailsList;
    }


    ///////////模型类的转换////////////////////

    public StorePurchaseData toStorePurchaseData(Purchase purchase) {
        // The result is always non-null and tagged GOOGLEPLAY; a null purchase leaves every other
        // field unset.
        StorePurchaseData platPurchase = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (purchase != null) {
            platPurchase.setOrderId(purchase.getOrderId());
            platPurchase.setPackageName(purchase.getPackageName());
            // getSku gives the purchase's single product id, which becomes the SDK productId.
            platPurchase.setProductId(purchase.getSku());
            // The millisecond timestamp is stored as text, for example 1234L becomes "1234".
            platPurchase.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            platPurchase.setPurchaseState(purchase.getPurchaseState());
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            String payload = accountIdentifiers == null ? "": accountIdentifiers.getObfuscatedProfileId();
            platPurchase.setDeveloperPayload(payload);
            platPurchase.setPurchaseToken(purchase.getPurchaseToken());
            platPurchase.setSignature(purchase.getSignature());
            // The original JSON and the signature set above are exactly what toPurchase needs to
            // rebuild this Purchase later.
            platPurchase.setOriginPurchaseData(purchase.getOriginalJson());
        }

        return platPurchase;
    }


    public Purchase toPurchase(StorePurchaseData platPurchase) {
        try {
            if (platPurchase != null) {
                // The Purchase constructor parses the JSON and throws JSONException on bad input.
                // That case is logged and returns null, as does a null input.
                return new Purchase(platPurchase.getOriginPurchaseData(), platPurchase.getSignature());
            }
        } catch (JSONException e) {
            LogHelper.e(logTag, "toPlatPurchase storePurchaseData:" + StringUtils.toJson(platPurchase));
            e.printStackTrace();
        }
        return null;
    }


    public SkuDetails toSkuDetails(PurchaseProductDetails productDetails) {

        if (null != productDetails) {
            try {
                // Rebuilds from the JSON that toProductDetails stored, so a details object built
                // any other way may lack it. A parse error or a null input returns null.
                return new SkuDetails(productDetails.getJsonData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public PurchaseProductDetails toProductDetails(SkuDetails skuDetails) {
        PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (null != skuDetails) {
            // Item type and type both get the library's type string, for example "inapp" or
            // "subs".
            productDetails.setItemType(skuDetails.getType());
            productDetails.setProductId(skuDetails.getSku());
            productDetails.setType(skuDetails.getType());
            productDetails.setPrice(skuDetails.getPrice());
            productDetails.setTitle(skuDetails.getTitle());
            productDetails.setDescription(skuDetails.getDescription());
            // The original JSON is kept so toSkuDetails can rebuild the SkuDetails when a purchase
            // is launched.
            productDetails.setJsonData(skuDetails.getOriginalJson());
            productDetails.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Price micros are millionths of the currency unit, so a price of 0.99 arrives as
            // 990000 and is stored as "990000".
            productDetails.setPriceMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
        }

        return productDetails;
    }

}
