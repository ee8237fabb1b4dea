package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 向游戏服务器下单, 得到订单
 */
public class GetOrderIdAction extends PurchaseAction<PurchaseProductDetails, ActionResult<OrderInfo>> {

    private final PurchaseBusiness business;

    public GetOrderIdAction(String actionName, PurchaseBusiness business) {
        super(actionName);
        this.business = business;
    }

    @Override
    public void run(Callback2 callback, PurchaseProductDetails productDetails) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        if (listener != null) {
            listener.getOrderIdStart(actionChain.purchaseInfo, productDetails);
        }

        business.getOrderId((Activity) actionChain.getContext(), actionChain.purchaseInfo, productDetails, new PurchaseCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(actionName, "get orderId success! orderId=" + orderInfo.getOrderId());
                if (listener != null) {
                    listener.getOrderIdEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", orderInfo);
                }
                setPurchaseResult(new ActionResult<OrderInfo>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, orderInfo));
                actionChain.finished(actionName, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "get orderId failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.getOrderIdEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "get orderId error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.getOrderIdEnd(errorCode, errorMsg, null);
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
