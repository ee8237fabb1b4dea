/*
 * Order data supplied from outside for one purchase: role, server, account and product fields,
 * plus the ids that identify the order, the sign, currency and money tags, and the chosen store
 * platform. Identity depends only on cpOrderId and transId. equals and hashCode both use that pair
 * and ignore every other field, so an instance should act as a map key or set member only while
 * those two ids stay unchanged. compareTo sorts by the timestamp string, largest first, and places
 * orders without a timestamp last.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.util.Objects;

/**
 * 外部传入的订单信息
 *
 */
public class OrderInfo implements Comparable<OrderInfo> {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String cpOrderId;
    private String remark;
    /**
     * Defaults to 1 until setPurchaseType is called.
     */
    private int purchaseType = 1;
    private String loginAccount;
    private String userId;
    private String gpId;

    /**
     * orderId, transId and the product and tag strings start as empty strings, while cpOrderId and
     * the role fields start as null.
     */
    private String orderId = "";
    private String productId;
    private String sign;//签名

    private String merchantName;
    private String timestamp;
    private String ext;
    private String transId = "";
    private String cpProductId = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private PurchaseProductDetails productDetails;
    /**
     * Reward flag kept as a string, "0" by default.
     */
    private String isReward = "0";
    /**
     * Volatile so a status written on one thread is visible to readers on others; -1 until
     * setStatus is called.
     */
    private volatile int status = -1;
    private String purchaseMode;
    private PlatformInfo.Platform platform;//应用商店平台

    /**
     * Fixed results that compareTo returns for the null and missing-timestamp cases.
     */
    public static final int LESS = -1;
    public static final int EQUAL = 0;
    public static final int GREATER = 1;
    public static final int NONE = 2;

    public String getExt() {
        return ext;
    }

    public String getGpId() {
        return gpId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof OrderInfo)) {
            // Null and objects of other types fall back to Object.equals, which returns false for
            // them.
            return super.equals(o);
        }
        OrderInfo info = (OrderInfo) o;
        String transId = info.getTransId();
        String cpOrderId = info.getCpOrderId();
        // First match: both transIds are non-empty and equal, and the cpOrderIds are equal, where
        // two nulls count as equal; for example transId "T1" with cpOrderId null on both sides
        // matches.
        if(StringUtils.isNotEmpty(transId) && StringUtils.isNotEmpty(this.transId) && this.transId.equals(transId)
                && Objects.equals(this.cpOrderId, cpOrderId)) {
            return true;
        }

        // Second match: both cpOrderIds are non-empty and equal, and the transIds are equal,
        // including both at their empty default; for example cpOrderId "C1" on both sides with no
        // transId set. When neither id is set, the result is false even for the same instance.
        if(StringUtils.isNotEmpty(cpOrderId) && StringUtils.isNotEmpty(this.cpOrderId) && this.cpOrderId.equals(cpOrderId)
                && Objects.equals(this.transId, transId)) {
            return true;
        }
        return false;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 只按cpOrderId和transId计算哈希值
     * @return
     */
    @Override
    public int hashCode() {
        int result = 1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hashes the same pair that equals compares, so equal orders get equal hashes.
            result = Objects.hash(cpOrderId, transId);
        } else {
            // String concatenation turns a null cpOrderId into "null", and the combined text is
            // passed through EncryptUtils.encode before hashing, so this branch gives different
            // numbers than the newer one.
            String cpOrderAndTransId = cpOrderId + transId;
            String encoded = EncryptUtils.encode(cpOrderAndTransId);
            result = encoded.hashCode();
        }
        return result;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public void setReward(String isReward) {
        this.isReward = isReward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }


    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", gpId='" + gpId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", sign='" + sign + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + isReward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform=" + platform +
                '}';
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setLoginAccount(String account) {
        this.loginAccount = account;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public String getIsReward() {
        return isReward;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int compareTo(OrderInfo another) {
        // Treats a null argument as smaller than this order.
        if(another == null) {
            return GREATER;
        }

        if(StringUtils.isNotEmpty(this.timestamp) && StringUtils.isNotEmpty(another.getTimestamp())) {
            // The reversed string comparison puts larger timestamps first: this "200" against
            // another "100" returns a negative value, so "200" sorts ahead. The result is the raw
            // String difference, not one of the constants.
            return another.getTimestamp().compareTo(this.timestamp);
        } else if(StringUtils.isNotEmpty(this.timestamp)) {
            // An order with a timestamp comes before one without.
            return LESS;
        } else {
            // Two orders without timestamps are EQUAL; an order lacking one sorts after an order
            // that has one.
            return StringUtils.isNotEmpty(another.getTimestamp()) ? GREATER : EQUAL;
        }
    }

}
