package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.List;
import java.util.Map;

/**
 * 查询商店中未消耗的应用内商品订单
 */
public class QueryPurchasesAction extends PurchaseAction<Object, ActionResult<List<StorePurchaseData>>> {

    public QueryPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback, Object params) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        if (listener != null) {
            listener.queryPurchaseStart(actionChain.purchaseInfo);
        }

        actionChain.purchaseHelper.queryPurchases(actionChain.getContext(), "inapp", new PurchaseCallback<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> purchases) {
                LogHelper.i(actionName, "query purchases success! size=" + purchases.size());
                if (listener != null) {
                    listener.queryPurchaseEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", purchases);
                }
                setPurchaseResult(new ActionResult<List<StorePurchaseData>>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, purchases));
                actionChain.finished(actionName, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "query purchases failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.queryPurchaseEnd(errorCode, errorMsg, null);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "query purchases error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.queryPurchaseEnd(errorCode, errorMsg, null);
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
