/*
 * Consumes a batch of store purchases in one helper call and reports the outcome to the chain's
 * optional PurchaseListener and then to the chain, following the same pattern as the
 * single-purchase consume. The helper answers with a map holding a list of consumed purchases and
 * a map from failed purchases to their results. Consumed purchases get consume status 1, and
 * failures are only logged. Any reply through onSuccess counts as success for the whole batch,
 * even when some purchases failed, and the stored result is the input list. Unlike the single
 * consume, this action keeps the base default of being cancelable.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 批量消耗商店订单
 *
 */
public class ConsumeListAction extends PurchaseAction<List<StorePurchaseData>, ActionResult<List<StorePurchaseData>>> {
    
    /**
     * PurchaseAction maps this name to error code 20041.
     */
    public static final String CONSUME_LIST_ACTION_NAME = "ConsumeListAction";
    
    public ConsumeListAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback, final List<StorePurchaseData> purchases) {
        LogHelper.i(actionName, "comsumeLisyAsyn purchaseList=" + StringUtils.toJson(purchases));
        // The callback must be an ActionChain; any other implementation throws ClassCastException
        // here.
        final ActionChain actionChain = (ActionChain) callback;
        PurchaseListener listener = actionChain.listener;
        if(listener != null) {
            // Fired before validation, so a listener may see consumeStart with a null or empty
            // list.
            listener.consumeStart(purchases);
        }

        // Null and empty lists are both rejected before the helper is called; the listener is told
        // 20041 while the chain is finished with 20040.
        if(purchases == null || purchases.size() == 0){
            LogHelper.w(actionName, "comsumeLisyAsyn error! the purchases is empty!");
            PurchaseListener consumeListener = actionChain.listener;
            if(consumeListener != null) {
                consumeListener.consumeEnd(20041, "comsumeLisyAsyn error! the purchases is empty!", null, null);
            }
            actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, 20040, "comsumeLisyAsyn error! the purchases is empty!", null);
            return;
        }

        try{
            actionChain.purchaseHelper.consumePurchases(actionChain.getContext(), purchases, new PurchaseCallback<Map<String, Object>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(actionName, "comsumeLisyAsyn cancel!");
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        // Listener failure reports carry 20041 and neither a success list nor a
                        // fail map; the helper's real code goes only to the chain.
                        consumeListener.consumeEnd(20041, "CANCEL", null, null);
                    }
                    actionChain.finished(actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> extras) {
                    LogHelper.w(actionName, "comsumeLisyAsyn error! code=" + code +" errorMsg=" + errorMsg);
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        consumeListener.consumeEnd(20041, errorMsg, null, null);
                    }
                    actionChain.finished(actionName, PurchaseAction.RESULT_ERROR, code, errorMsg, extras);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogHelper.w(actionName, "comsumeLisyAsyn error! code=" + errorCode +" errorMsg=" + errorMessage);
                    PurchaseListener consumeListener = actionChain.listener;
                    if(consumeListener != null) {
                        consumeListener.consumeEnd(20041, errorMessage, null, null);
                    }
                    actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMessage, null);
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    LogHelper.i(actionName, "comsumeLisyAsyn success!!");
                    LogHelper.i(actionName, result);
                    if(result != null) {
                        
                        // Both values come from the helper's reply under fixed keys. A missing key
                        // yields null, which both helpers below treat as nothing to do. The casts
                        // check only the raw List and Map types, so elements of another type fail
                        // only when they are used.
                        List<StorePurchaseData> succList = (List<StorePurchaseData>) result.get("CONSUME_SUCCESS_LIST");
                        markConsumeSuccess(succList);

                        Map<StorePurchaseData, ActionResult> consumeFailMap = (Map<StorePurchaseData, ActionResult>) result.get("CONSUME_FAIL_MAP");
                        logConsumeFailed(consumeFailMap);

                        PurchaseListener consumeListener = actionChain.listener;
                        if(consumeListener != null) {
                            // Reported as success together with both partial results, so the
                            // listener must inspect the fail map itself to learn which purchases
                            // were not consumed.
                            consumeListener.consumeEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", succList, consumeFailMap);
                        }
                    } else if(actionChain.listener != null) {
                        actionChain.listener.consumeEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", null, null);
                    }

                    // The stored result holds the original input list, not just the consumed
                    // subset.
                    setPurchaseResult(new ActionResult<List<StorePurchaseData>>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, purchases));
                    // Finishes under the constant CONSUME_LIST_ACTION_NAME rather than actionName,
                    // so the chain sees that name even when the instance was built with another.
                    actionChain.finished(CONSUME_LIST_ACTION_NAME, PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", null);
                    
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            PurchaseListener consumeListener = actionChain.listener;
            if(consumeListener != null) {
                consumeListener.consumeEnd(20041, e.toString(), null, null);
            }
            // Exceptions thrown while starting the batch finish with RESULT_ERROR and code 20040
            // through the base handler.
            exceptionCallback(actionChain.getContext(), actionChain, actionName, 20040, e);
        }
    }
    
    /**
     *     记录消耗成功
     * 
     * @param succList
     */
    private void markConsumeSuccess(List<StorePurchaseData> succList) {
        // Sets consume status 1 on each purchase in succList; a null or empty list is only logged.
        // Each element is dereferenced, so the list must not contain nulls.
        LogHelper.i(CONSUME_LIST_ACTION_NAME, "consumeSucc succList:" + StringUtils.toJson(succList));
        if(succList == null || succList.size() == 0) {
            return;
        }

        for(StorePurchaseData succData : succList) {

            succData.setConsumeStatus(1);
        }

    }

    /**
     *      打印消耗失败的订单
     * 
     * @param consumeFailMap
     */
    private void logConsumeFailed(Map<StorePurchaseData, ActionResult> consumeFailMap) {
        // Only logs: each failed purchase and its ActionResult are written as JSON between start
        // and end markers, and nothing is changed.
        LogHelper.i(CONSUME_LIST_ACTION_NAME, "consumeFailed failMap:" + StringUtils.toJson(consumeFailMap));
        if(consumeFailMap == null || consumeFailMap.size() <= 0) {
            return;
        }

        // Entry order follows whatever map implementation the helper supplied.
        Iterator<Map.Entry<StorePurchaseData, ActionResult>> it = consumeFailMap.entrySet().iterator();
        Map.Entry<StorePurchaseData, ActionResult> tempEntry;
        StorePurchaseData purchaseData;
        ActionResult purchaseResult;
        LogHelper.w(CONSUME_LIST_ACTION_NAME, actionName + " consume Faild data start!");
        while(it.hasNext()) {
            tempEntry = it.next();
            purchaseData = tempEntry.getKey();
            purchaseResult = tempEntry.getValue();
            LogHelper.w(CONSUME_LIST_ACTION_NAME, "----------");
            LogHelper.w(CONSUME_LIST_ACTION_NAME, "StorePurchaseData = " + StringUtils.toJson(purchaseData));
            LogHelper.w(CONSUME_LIST_ACTION_NAME, "purchaseResult = " + StringUtils.toJson(purchaseResult));
        }
        LogHelper.w(CONSUME_LIST_ACTION_NAME, actionName + " consume Faild data end!");
    }

}
