package com.lanrato.riversdk.core.purchase.business;

/**
 * 游戏自定义的订单生成方式
 */
public interface CustomPurchaseBusiness extends PurchaseOrderCreator {
}
