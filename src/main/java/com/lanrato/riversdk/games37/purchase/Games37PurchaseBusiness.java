package com.lanrato.riversdk.games37.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.business.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * games37的支付: 下单和发货经PurchaseRequestUtils请求游戏服务器, 支付页面为Games37PurchaseView
 */
public class Games37PurchaseBusiness extends BasePurchaseBusiness {

    private static volatile Games37PurchaseBusiness instance;

    private final PurchaseRequestUtils requestUtils = new PurchaseRequestUtils(purchaseDao);

    private Games37PurchaseBusiness() {
    }

    public static Games37PurchaseBusiness getInstance() {
        if (instance == null) {
            synchronized (Games37PurchaseBusiness.class) {
                if (instance == null) {
                    instance = new Games37PurchaseBusiness();
                }
            }
        }
        return instance;
    }

    @Override
    public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        saveOrderBundle(activity, purchaseInfo);
        openPurchaseActivity(activity, purchaseInfo);
    }

    @Override
    public String getViewClassPath() {
        return "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView";
    }

    @Override
    public void getOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> callback) {
        requestUtils.getSDKOrderId(activity, purchaseInfo, productDetails, null, new OrderIdCallback(purchaseInfo, productDetails, callback));
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, PurchaseCallback<PurchaseResult> callback) {
        requestUtils.requestServerDeliver(activity, purchaseInfo, purchaseData, null, new PurchaseDataCallback(callback));
    }
}
