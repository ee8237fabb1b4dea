package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 在应用商店发起购买, 得到商店订单
 */
public class InAppPurchaseAction extends PurchaseAction<OrderInfo, ActionResult<StorePurchaseData>> {

    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback, OrderInfo orderInfo) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        if (listener != null) {
            listener.inAppPurchaseStart(orderInfo);
        }

        actionChain.purchaseHelper.startPurchase((Activity) actionChain.getContext(), orderInfo, new PurchaseCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(StorePurchaseData data) {
                LogHelper.i(actionName, "in-app purchase success! orderId=" + data.getOrderId());
                if (listener != null) {
                    listener.inAppPurchaseEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", data);
                }
                setPurchaseResult(new ActionResult<StorePurchaseData>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, data));
                actionChain.finished(actionName, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "in-app purchase failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.inAppPurchaseEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "in-app purchase error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.inAppPurchaseEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_ERROR, errorCode, errorMsg, extras);
            }

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "in-app purchase cancel!");
                if (listener != null) {
                    listener.inAppPurchaseEnd(PurchaseAction.RESULT_CANCEL, "CANCEL", null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
            }
        });
    }
}
