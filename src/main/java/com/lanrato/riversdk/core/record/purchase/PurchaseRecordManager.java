package com.lanrato.riversdk.core.record.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录商店查到的订单以及是否已消耗, 按购买凭证区分
 */
public class PurchaseRecordManager {

    private static final String TAG = "PurchaseRecordManager";

    private static volatile PurchaseRecordManager instance;

    private final Map<String, Boolean> consumed = new LinkedHashMap<String, Boolean>();

    private PurchaseRecordManager() {
    }

    public static PurchaseRecordManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseRecordManager.class) {
                if (instance == null) {
                    instance = new PurchaseRecordManager();
                }
            }
        }
        return instance;
    }

    public synchronized void recordPurchases(List<StorePurchaseData> purchaseList, boolean isConsumed) {
        LogHelper.d(TAG, "recordPurchases size=" + (purchaseList == null ? 0 : purchaseList.size()) + " consumed=" + isConsumed);
        if (purchaseList == null) {
            return;
        }
        for (StorePurchaseData data : purchaseList) {
            String key = data.getPurchaseToken();
            if (isConsumed || !consumed.containsKey(key)) {
                consumed.put(key, isConsumed);
            }
        }
    }

    public void recordConsumed(List<StorePurchaseData> purchaseList) {
        recordPurchases(purchaseList, true);
    }

    public synchronized boolean isConsumed(String purchaseToken) {
        return Boolean.TRUE.equals(consumed.get(purchaseToken));
    }
}
