package com.lanrato.riversdk.core.purchase.business;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.UUID;

public class PurchaseUtils {

    /**
     * 配置中预注册商品id的key
     */
    public static final String PRE_REGISTER_PRODUCT_ID_KEY = "GOOGLE_PRE_REGISTER_PRODUCTID";

    /**
     * 补全购买信息: 平台, 当前登录用户, sdk交易号
     */
    public static void fillPurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo.getPlatform() == null) {
            purchaseInfo.setPlatform(getPurchasePlatform());
        }
        if (StringUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(AnalyticsManager.getInstance().getUserId());
        }
        if (StringUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(AnalyticsManager.getInstance().getLoginAccount());
        }
        if (StringUtils.isEmpty(purchaseInfo.getTransId())) {
            purchaseInfo.setTransId(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    public static String getPreRegisterProductId(Context context) {
        return ConfigManager.getInstance().getPlatformConfig().getStringData(PRE_REGISTER_PRODUCT_ID_KEY);
    }

    /**
     * 由发布平台(RiverSDK.PublishPlatform)得到购买平台
     */
    public static Platform getPurchasePlatform() {
        String publishPlatform = ConfigManager.getInstance().getSdkConfig().getStringData("RiverSDK.PublishPlatform");
        if ("huawei".equalsIgnoreCase(publishPlatform)) {
            return Platform.HUAWEI;
        }
        if ("onestore".equalsIgnoreCase(publishPlatform)) {
            return Platform.ONESTORE;
        }
        return Platform.GOOGLEPLAY;
    }

    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setServerId(orderInfo.getServerId());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setProductId(orderInfo.getProductId());
        purchaseInfo.setTransId(orderInfo.getTransId());
        purchaseInfo.setPlatform(orderInfo.getPlatform());
        return purchaseInfo;
    }

    /**
     * 由服务器返回的订单号和购买信息生成订单
     */
    public static OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
        orderInfo.setUserId(purchaseInfo.getUserId());
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setTransId(purchaseInfo.getTransId());
        orderInfo.setPlatform(purchaseInfo.getPlatform());
        orderInfo.setProductDetails(productDetails);
        if (productDetails != null) {
            orderInfo.setTagCurrency(productDetails.getCurrencyCode());
            orderInfo.setTagMoney(productDetails.getPriceMicros());
            orderInfo.setProductDesc(productDetails.getDescription());
        }
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return orderInfo;
    }
}
