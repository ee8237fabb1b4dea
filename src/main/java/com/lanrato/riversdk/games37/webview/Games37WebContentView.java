/*
 * A web content view that, once created, forwards a PurchaseInfo from its data bundle to the
 * page's JS bridge when that bridge is a Games37JSMethod. It also keeps the extend view in step
 * with the soft keyboard and with page scrolling. Scroll callbacks hide or show the view directly
 * and set isScrollVisibilityChange. A global layout listener hides the view while the keyboard is
 * open and shows it again afterwards, unless a scroll has set its visibility since.
 */
package com.lanrato.riversdk.games37.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanrato.riversdk.common.utils.KeyboardUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

import java.io.Serializable;

public class Games37WebContentView extends DefaultWebContentView {

    /**
     * True once a scroll has set the extend view's visibility; it is cleared each time the
     * keyboard is seen open. Example: scrolling down hides the view and sets the flag, and a later
     * layout pass with no keyboard leaves it hidden; when the keyboard opens (flag cleared, view
     * hidden) and then closes, the view is shown again.
     */
    private boolean isScrollVisibilityChange;
    public static final String PURCHASE_INFO = "purchase_info";

    private PurchaseInfo purchaseInfo;

    public Games37WebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Runs after super.onCreate; both helpers read inherited fields (dataBundle, sdkJSMethod,
        // extendView).
        initPurchaseInfo();
        controlExtendView();
    }

    private void controlExtendView() {
        // Without an extend view no layout listener is added.
        if (extendView != null) {
            final View decorView = this.getActivity().getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    boolean isSoftShowing = KeyboardUtils.isSoftShowing(decorView);
                    if (isSoftShowing) {
                        isScrollVisibilityChange = false;
                        if (extendView.getVisibility() == View.VISIBLE && !isScrollVisibilityChange) {
                            extendView.hide();
                        }

                    } else {
                        if (extendView.getVisibility() != View.VISIBLE && !isScrollVisibilityChange) {
                            extendView.show();
                        }
                    }
                }
            });
        }
    }

    private void initPurchaseInfo() {
        if (dataBundle != null) {
            // If nothing is stored under PURCHASE_INFO, or the stored value is not a PurchaseInfo,
            // purchaseInfo stays null and the bridge is untouched.
            Serializable serializableData = dataBundle.getSerializableData(PURCHASE_INFO);
            if (serializableData != null && serializableData instanceof PurchaseInfo) {
                purchaseInfo = (PurchaseInfo) serializableData;
                if (purchaseInfo != null && sdkJSMethod instanceof Games37JSMethod) {
                    ((Games37JSMethod) sdkJSMethod).setPurchaseInfo(purchaseInfo);
                }
            }
        }
    }

    @Override
    public void onScrollDown() {
        if (extendView != null) {
            extendView.hide();
        }
        isScrollVisibilityChange = true;
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.show();
        }
        isScrollVisibilityChange = true;
    }

}
