package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PurchaseListener {
    private Map<String, Object> extras;

    public static final PurchaseListener DEFAULT = new PurchaseListener() {};
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_CANCEL = "CANCEL";

    public PurchaseListener() {
        this.extras = new HashMap(4);
    }

    public Object getExt(String key, Object def) {
        return this.extras == null ? def : (this.extras.containsKey(key) ? this.extras.get(key) : def);
    }

    public void setExt(String key, Object value) {
        if (this.extras == null) {
            this.extras = new HashMap(4);
        }

        this.extras.put(key, value);
    }

    static ListenerFactory toFactory(final PurchaseListener listener) {
        return new ListenerFactory() {
            public PurchaseListener create() {
                return listener;
            }
        };
    }

    public void initStart(PurchaseInfo purchaseInfo) {
    }

    public void initEnd(int resultCode, String errMsg, PurchaseInfo purchaseInfo) {
    }

    public void queryProductListStart(List<String> productIds) {
    }

    public void queryProductListEnd(int resultCode, String errMsg, List<PurchaseProductDetails> productDetails) {
    }

    public void queryProductStart(String productId) {
    }

    public void queryProductEnd(int resultCode, String errMsg, PurchaseProductDetails productDetail) {
    }

    public void getOrderIdStart(PurchaseInfo info, PurchaseProductDetails productDetails) {
    }

    public void getOrderIdEnd(int resultCode, String errMsg, OrderInfo orderInfo) {
    }

    public void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    public void inAppPurchaseEnd(int resultCode, String errMsg, StorePurchaseData data) {
    }

    public void consumeStart(StorePurchaseData data) {
    }

    public void consumeStart(List<StorePurchaseData> data) {
    }

    public void consumeEnd(int resultCode, String errMsg, StorePurchaseData data) {
    }

    public void consumeEnd(int resultCode, String errMsg, List<StorePurchaseData> data, Map<StorePurchaseData, ActionResult> failedMap) {
    }

    public void deliverStart(StorePurchaseData data) {
    }

    public void deliverEnd(int resultCode, String errMsg, StorePurchaseData data) {
    }

    public void resupplyStart(StorePurchaseData data) {
    }

    public void resupplyEnd(int resultCode, String errMsg, StorePurchaseData data) {
    }

    public void queryPurchaseStart(PurchaseInfo info) {
    }

    public void queryPurchaseEnd(int resultCode, String errMsg, List<StorePurchaseData> data) {
    }

    public interface ListenerFactory {
        PurchaseListener create();
    }
}
