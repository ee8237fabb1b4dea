package com.lanrato.riversdk.games37.purchase.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.monitor.PurchaseFailureCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.result.PurchaseResultDispatcher;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.games37.purchase.Games37PurchaseBusiness;

import java.util.HashMap;
import java.util.Map;

/**
 * GooglePlayV3Activity中显示的支付页面: 执行支付, 把结果交给游戏的PURCHASE回调, 失败时提示
 */
public class Games37PurchaseView extends FrameLayout {

    private static final String TAG = "Games37PurchaseView";

    /**
     * 支付流程的键 -> 支付结果事件的键, 流程没有给出的键为空串
     */
    private static final String[][] EXT_KEYS = {
            {"PURCHASE_STEP", "purchaseStep"},
            {"SDK_ORDER_ID", "sdkOrderId"},
            {"SDK_TRANS_ID", "sdkTransId"},
            {"CO_ORDER_ID", "coOrderId"},
            {"PRODUCT_ID", "productId"},
            {"EXT_MSG", "ext"},
    };

    private final Activity activity;
    private final PurchaseInfo purchaseInfo;

    public Games37PurchaseView(Activity activity, Bundle bundle) {
        super(activity);
        this.activity = activity;
        this.purchaseInfo = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        Platform platform = (Platform) bundle.getSerializable("PURCHASE_PLATFORM");
        LogHelper.i(TAG, "start purchase platform=" + platform + " productId=" + purchaseInfo.getProductId());

        Games37PurchaseBusiness.getInstance().startPurchase(activity, platform, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                Map<String, String> params = new HashMap<String, String>();
                for (String key : data.keySet()) {
                    params.put(key, data.getString(key));
                }
                onPurchaseEnd(1, params);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onError(errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errorCode", String.valueOf(errorCode));
                params.put("errorMsg", errorMsg);
                for (String[] keys : EXT_KEYS) {
                    Object value = extras == null ? null : extras.get(keys[0]);
                    params.put(keys[1], value == null ? "" : String.valueOf(value));
                }
                onPurchaseEnd(errorCode == -1 ? -1 : 0, params);
            }

            @Override
            public void onCancel() {
                onError(-1, "CANCEL", null);
            }
        });
    }

    private void onPurchaseEnd(int statusCode, Map<String, String> params) {
        LogHelper.i(TAG, "purchase end statusCode=" + statusCode + " params=" + params);
        SDKCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        PurchaseEvent event = new PurchaseEvent(new PurchaseEvent.EventData(statusCode, params, purchaseInfo));
        new PurchaseFailureCallback(activity, PurchaseResultDispatcher.toEventCallback(activity, sdkCallback)).onEvent(event);

        if (statusCode == 0) {
            showErrorTip(params.get("errorCode"), params.get("errorMsg"));
        } else {
            activity.finish();
        }
    }

    private void showErrorTip(String errorCode, String errorMsg) {
        PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(activity, 0, PurchaseErrorTipDialog.Type.GENGERAL)
                .setTitle(ResourceUtils.getString(activity, "r1_gp_purchase_error"))
                .setText(errorMsg + " [" + errorCode + "]")
                .setButtonText(activity.getString(android.R.string.ok));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
