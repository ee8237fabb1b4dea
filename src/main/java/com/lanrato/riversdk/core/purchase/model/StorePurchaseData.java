/*
 * Holds one purchase record as returned by an app store: store order id, product, purchase time,
 * state, token, signature, the raw purchase data and a local consume status. Two records match
 * when they share a non-empty orderId; otherwise they match only when they are the same object.
 * hashCode uses orderId alone, so records can serve as set members or map keys, as in the batch
 * consume's fail map. The class is Serializable with a fixed serialVersionUID, and the platform
 * can be set only through the constructor.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 应用商店返回的订单信息
 */
public class StorePurchaseData implements Serializable {
    /**
     * Fixed so that serialized records stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1389112381290388976L;
    /**
     * Set only by the constructor; there is no setter.
     */
    private PlatformInfo.Platform platform;
    private String orderId;//商店订单号
    private String packageName;//包名
    private String productId;//商品Id
    private String purchaseTime;//付款时间
    private String developerPayload;
    private String purchaseId;
    private int purchaseState;//购买状态
    private String signature;
    private int recurringState;//订阅状态
    private String originPurchaseData;
    /**
     * Item type kept as a string, "1" unless setItemType changes it.
     */
    private String itemType = String.valueOf(1);
    private String purchaseToken;
    private String timestamp;
    /**
     * 0 until a consume step marks the record consumed by setting it to 1.
     */
    private int consumeStatus = 0;//消耗状态

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof StorePurchaseData)) {
            // Null and other types fall back to Object.equals, which gives false.
            return super.equals(obj);
        }
        StorePurchaseData data = (StorePurchaseData) obj;
        // Records with the same non-empty orderId are equal even when every other field differs,
        // for example two copies of order "A1" with different tokens. With an empty or null
        // orderId, only the same object matches.
        if(StringUtils.isNotEmpty(orderId) && StringUtils.isNotEmpty(data.orderId) && orderId.equals(data.orderId)) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", recurringState=" + recurringState +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", itemType='" + itemType + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus='" + consumeStatus + '\'' +
                '}';
    }

    /**
     * 只按订单号计算哈希值
     * @return
     */
    @Override
    public int hashCode() {
        int result = 1;
        // Both branches hash orderId alone, which keeps hashCode consistent with equals, but they
        // give different numbers: a null orderId hashes to 31 through Objects.hash and to 0 in the
        // other branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = Objects.hash(orderId);
        } else {
            result = orderId == null ? 0 : orderId.hashCode();
        }
        return result;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getPackageName() {
        return packageName;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getRecurringState() {
        return recurringState;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Both consume actions set this to 1 on success; 0 means not yet marked.
     */
    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
