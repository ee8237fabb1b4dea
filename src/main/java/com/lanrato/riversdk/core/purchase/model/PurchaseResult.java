package com.lanrato.riversdk.core.purchase.model;

/**
 * 发货结果
 */
public class PurchaseResult {
    private String productId;
    private StorePurchaseData purchaseData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
