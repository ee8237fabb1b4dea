package com.lanrato.riversdk.core.purchase.request;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付订单相关的网络请求: 下单, 发货, 第三方支付状态
 */
public abstract class BasePurchaseRequestUtils {

    protected final PurchaseDao purchaseDao;

    public BasePurchaseRequestUtils(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * 请求前补全购买信息中的用户和平台
     */
    public void checkPurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            throw new IllegalArgumentException("purchaseInfo is null");
        }
        PurchaseUtils.fillPurchaseInfo(purchaseInfo);
    }

    public abstract Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback<JSONObject> callback);

    public abstract Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, ResultCallback<String> callback);

    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext, ResultCallback<StorePurchaseData> callback);

    public abstract String getDeliverURL(PlatformInfo.Platform platform);

    public abstract String getSubmitURL(PlatformInfo.Platform platform);
}
