/*
 * Consumes one store purchase through the chain's purchase helper and reports the outcome twice:
 * first to the chain's optional PurchaseListener through consumeEnd, then to the chain through
 * finished. run casts its callback to ActionChain and reads the listener, helper and context from
 * it. It announces consumeStart before doing any checks. A null purchase finishes at once as a
 * failure; otherwise the helper's asynchronous callback picks the result code. On success the
 * consumed purchase is marked with consume status 1 and stored as this action's result, and
 * exceptions thrown while starting the consume go through the base exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 消耗单个商店订单
 *
 */
public class ConsumeAction extends PurchaseAction<StorePurchaseData, ActionResult<StorePurchaseData>> {
    
    /**
     * Step names; PurchaseAction maps the first to error code 20040 and the second to 20041,
     * though run below passes the literal 20040 whichever name the instance was built with.
     */
    public final static String CONSUME_ACTION_NAME = "ConsumeAction";
    public final static String RE_CONSUME_ACTION_NAME = "ReConsumeAction";
    
    public ConsumeAction(String actionName) {
        super(actionName);
        // Once started, consumption cannot be cancelled; the base class default is cancelable.
        setActionCancelable(false);
    }

    @Override
    public void run(Callback2 callback, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "comsumeAsyn purchase=" + StringUtils.toJson(purchase));
        // The callback must be an ActionChain; any other implementation throws ClassCastException
        // here, before any listener is told.
        final ActionChain actionChain = (ActionChain) callback;

        PurchaseListener listener = actionChain.listener;
        if(listener != null) {
            // consumeStart fires before the null check, so a listener can see consumeStart(null)
            // followed at once by consumeEnd with 20040.
            listener.consumeStart(purchase);
        }

        if(purchase == null){
            LogHelper.w(actionName, "comsumeAsyn error! the purchase is null!");
            PurchaseListener consumeListener = actionChain.listener;
            if(consumeListener != null) {
                consumeListener.consumeEnd(20040, "comsumeAsyn error! the purchase is null!", null);
            }
            // Returns right after finishing so the helper is never called with a null purchase.
            actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, 20040, "comsumeAsyn error! the purchase is null!", null);
            return;
        }

        try{
            actionChain.purchaseHelper.consumePurchase(actionChain.getContext(), purchase, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onCancel() {
                    LogHelper.w(actionName, "comsumeAsyn cancel!");
                    // The listener is read again inside each callback, so whichever listener the
                    // chain holds when the consume completes is the one told.
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        consumeListener.consumeEnd(20040, "CANCEL", purchase);
                    }
                    // Cancel reports RESULT_CANCEL (-1) both as the result and as the error code,
                    // and no result is stored.
                    actionChain.finished(actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> extras) {
                    LogHelper.w(actionName, "comsumeAsyn error! code=" + code +" errorMsg=" + errorMsg);
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        consumeListener.consumeEnd(20040, errorMsg, purchase);
                    }
                    // Only the error path forwards the helper's extras map to the chain.
                    actionChain.finished(actionName, PurchaseAction.RESULT_ERROR, code, errorMsg, extras);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogHelper.w(actionName, "comsumeAsyn error! code=" + errorCode +" errorMsg=" + errorMessage);
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        consumeListener.consumeEnd(20040, errorMessage, purchase);
                    }
                    actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMessage, null);
                }

                @Override
                public void onSuccess(StorePurchaseData consumedPurchase) {
                    LogHelper.i(actionName, "consume success!!");
                    LogHelper.i(actionName, consumedPurchase);
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        // The listener receives the purchase that was passed in, while the stored
                        // result below carries the helper's consumedPurchase, which may be null.
                        consumeListener.consumeEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", purchase);
                    }
                    if(consumedPurchase != null) {
                        consumedPurchase.setConsumeStatus(1);
                    }
                    // Stored before finished, so the result is already in place when the chain is
                    // told the step succeeded.
                    setPurchaseResult(new ActionResult<StorePurchaseData>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, consumedPurchase));
                    actionChain.finished(actionName, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            PurchaseListener consumeListener = actionChain.listener;
            if(consumeListener != null) {
                consumeListener.consumeEnd(20040, e.toString(), purchase);
            }
            // Finishes through the base handler with RESULT_ERROR, a localized message and the
            // exception text under EXT_MSG.
            exceptionCallback(actionChain.getContext(), actionChain, actionName, 20040, e);
        }
    }
}
