package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 应用商店购买插件的基类, 每个商店平台一个实现
 */
public abstract class PurchaseHandler {

    public PurchaseHandler() {
    }

    public abstract String getName();

    public abstract void init(Context context);

    public abstract void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data);

    public abstract void startSetup(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback);

    public abstract void querySubsSupport(Context context, PurchaseCallback<Integer> callback);

    public abstract void queryPurchases(Context context, String itemType, PurchaseCallback<List<StorePurchaseData>> callback);

    /**
     * @param productType 1 应用内商品, 2 订阅
     */
    public abstract void queryProductDetailsByType(Context context, int productType, List<String> productIds, PurchaseCallback<List<PurchaseProductDetails>> callback);

    public abstract void queryInAppProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    public abstract void queryInAppProductDetailsList(Context context, List<String> productIds, PurchaseCallback<List<PurchaseProductDetails>> callback);

    public abstract void querySubsProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    public abstract void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback);

    public abstract void startPurchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback);

    public abstract void consumePurchase(Context context, StorePurchaseData purchaseData, PurchaseCallback<StorePurchaseData> callback);

    /**
     * 成功时返回 CONSUME_SUCCESS_LIST (List&lt;StorePurchaseData&gt;) 和 CONSUME_FAIL_MAP (Map&lt;StorePurchaseData, ActionResult&gt;)
     */
    public abstract void consumePurchases(Context context, List<StorePurchaseData> purchaseList, PurchaseCallback<Map<String, Object>> callback);

    public abstract void destroy(Context context);
}
