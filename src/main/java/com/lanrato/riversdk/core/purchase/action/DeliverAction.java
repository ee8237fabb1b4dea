package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 把商店订单交给游戏服务器发放道具
 */
public class DeliverAction extends PurchaseAction<StorePurchaseData, ActionResult<PurchaseResult>> {

    private final PurchaseBusiness business;

    public DeliverAction(String actionName, PurchaseBusiness business) {
        super(actionName);
        this.business = business;
        setActionCancelable(false);
    }

    @Override
    public void run(Callback2 callback, final StorePurchaseData purchaseData) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        if (listener != null) {
            listener.deliverStart(purchaseData);
        }

        business.deliver((Activity) actionChain.getContext(), actionChain.purchaseInfo, purchaseData, new PurchaseCallback<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult result) {
                LogHelper.i(actionName, "deliver success! productId=" + result.getProductId());
                if (listener != null) {
                    listener.deliverEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", purchaseData);
                }
                setPurchaseResult(new ActionResult<PurchaseResult>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, result));
                actionChain.finished(actionName, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "deliver failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.deliverEnd(errorCode, errorMsg, purchaseData);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "deliver error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.deliverEnd(errorCode, errorMsg, purchaseData);
                }
                netErrorCallback(actionChain.getContext(), actionChain, actionName, errorCode, errorMsg, extras);
            }

            @Override
            public void onCancel() {
                actionChain.finished(actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
            }
        });
    }
}
