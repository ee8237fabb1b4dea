package com.lanrato.riversdk.games37.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * The games37 pages' sdkCtrl object: it holds the purchase the page was opened for.
 */
public class Games37JSMethod extends SDKJSMethod {
    private PurchaseInfo purchaseInfo;

    public Games37JSMethod() {
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * The purchase as JSON, for the page; empty when the page was not opened for a purchase.
     */
    @JavascriptInterface
    public String getPurchaseInfo() {
        return purchaseInfo == null ? "" : GsonUtils.getGson().toJson(purchaseInfo);
    }
}
