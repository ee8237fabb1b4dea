/*
 * A deprecated activity form of the content-view behaviour. After the base WebViewActivity is
 * created, it passes an Intent's PurchaseInfo extra to a Games37JSMethod bridge. It then hides the
 * content view's extend view while the soft keyboard is open and shows it again once the keyboard
 * closes and the view is not visible.
 */
package com.lanrato.riversdk.games37.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanrato.riversdk.common.utils.KeyboardUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

@Deprecated
public class Games37WebviewActivity extends WebViewActivity {
    private boolean isScrollVisibilityChange;
    public static final String PURCHASE_INFO = "purchase_info";
    private PurchaseInfo purchaseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The purchase info is passed first; controlExtendView adds a layout listener only when
        // the content view has an extend view.
        initPurchaseInfo();
        controlExtendView();
    }

    private void controlExtendView() {
        if (getContentView().getExtendView() != null) {
            final View decorView = this.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    boolean isSoftShowing = KeyboardUtils.isSoftShowing(decorView);
                    if (isSoftShowing) {
                        isScrollVisibilityChange = false;
                        // The extend view is looked up through getContentView() on each layout
                        // pass rather than kept in a field.
                        if (getContentView().getExtendView().getVisibility() == View.VISIBLE && !isScrollVisibilityChange) {
                            getContentView().getExtendView().hide();
                        }

                    } else {
                        if (getContentView().getExtendView().getVisibility() != View.VISIBLE && !isScrollVisibilityChange) {
                            getContentView().getExtendView().show();
                        }
                    }
                }
            });
        }
    }

    private void initPurchaseInfo() {
        // The extra must be a PurchaseInfo or absent; any other Serializable type makes this cast
        // throw ClassCastException.
        purchaseInfo = (PurchaseInfo) getIntent().getSerializableExtra(PURCHASE_INFO);
        if (purchaseInfo != null && getContentView().getSdkJSMethod() instanceof Games37JSMethod) {
            ((Games37JSMethod) getContentView().getSdkJSMethod()).setPurchaseInfo(purchaseInfo);
        }

    }
}
