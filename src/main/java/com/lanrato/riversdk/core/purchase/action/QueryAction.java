package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 查询购买信息中商品的详情, 把详情交给下一步
 */
public class QueryAction extends PurchaseAction<Object, ActionResult<PurchaseProductDetails>> {

    public QueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback, Object params) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        final String productId = actionChain.purchaseInfo.getProductId();
        if (listener != null) {
            listener.queryProductStart(productId);
        }

        actionChain.purchaseHelper.queryInAppProductDetails(actionChain.getContext(), productId, new PurchaseCallback<PurchaseProductDetails>() {
            @Override
            public void onSuccess(PurchaseProductDetails productDetails) {
                LogHelper.i(actionName, "query product success! productId=" + productId);
                if (listener != null) {
                    listener.queryProductEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", productDetails);
                }
                setPurchaseResult(new ActionResult<PurchaseProductDetails>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, productDetails));
                actionChain.proceed(productDetails);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "query product failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.queryProductEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "query product error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.queryProductEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_ERROR, errorCode, errorMsg, extras);
            }

            @Override
            public void onCancel() {
                actionChain.finished(actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
            }
        });
    }
}
