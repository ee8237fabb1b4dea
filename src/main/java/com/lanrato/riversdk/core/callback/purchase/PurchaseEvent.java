package com.lanrato.riversdk.core.callback.purchase;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * 一次支付的结果事件
 */
public class PurchaseEvent {

    private final EventData eventData;

    public PurchaseEvent(EventData eventData) {
        this.eventData = eventData;
    }

    public EventData getEventData() {
        return eventData;
    }

    public static class EventData {
        private final int statusCode;//1 成功, -1 取消, 其他 失败
        private final Map<String, String> params;
        private final PurchaseInfo purchaseInfo;

        public EventData(int statusCode, Map<String, String> params, PurchaseInfo purchaseInfo) {
            this.statusCode = statusCode;
            this.params = params;
            this.purchaseInfo = purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }
    }
}
