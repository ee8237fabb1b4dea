package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 支付时与游戏服务器相关的操作: 下单和发货
 */
public interface PurchaseBusiness {

    void getOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> callback);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, PurchaseCallback<PurchaseResult> callback);
}
