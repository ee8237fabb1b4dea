/*
 * A deprecated web view activity that hands an Intent's PurchaseInfo extra to the page's bridge
 * when that bridge is a Games37JSMethod. Pressing back closes it directly.
 */
package com.lanrato.riversdk.games37.webview;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

@Deprecated
public class ThirdPayWebiewActivity extends WebViewActivity {

    public static final String PURCHASE_INFO = "purchase_info";
    private PurchaseInfo purchaseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        purchaseInfo = (PurchaseInfo) getIntent().getSerializableExtra(PURCHASE_INFO);
        SDKJSMethod sdkJSMethod = getContentView().getSdkJSMethod();
        // The bridge must be non-null and a Games37JSMethod; otherwise the purchase info is kept
        // only in the field.
        if (purchaseInfo != null && sdkJSMethod != null && (sdkJSMethod instanceof Games37JSMethod)) {
            ((Games37JSMethod) sdkJSMethod).setPurchaseInfo(purchaseInfo);
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
