package com.lanrato.riversdk.core.purchase.business;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * 由服务器订单号生成订单
 */
public interface PurchaseOrderCreator {

    OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);
}
