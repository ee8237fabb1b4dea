/*
 * Specialises the purchase action chain. After an action reports success, handleAction picks by
 * action name whether to store its result, pass the step's original input onward, insert a consume
 * step, or end the chain with success. Two static concurrent maps keyed by PurchaseInfo are shared
 * by every chain instance. They hold order info from GetOrderIdAction and store data from the
 * purchase actions until handleSuccess or handleFailure removes them to report their order ids, or
 * clear drops them. The callback error, failure and cancel overrides let some consume, query and
 * deliver steps continue the chain instead of ending it.
 */
package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import aop.aspect.runtime.annotation.track.ClickTracked;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseActionChain extends ActionChain {

    private static final String TAG = "PurchaseActionChain";

    /**
     * Static, so records outlive any single chain instance; an entry lives from the step that puts
     * it until clear, handleSuccess or handleFailure removes it for the same purchaseInfo.
     */
    protected static final Map<PurchaseInfo, OrderInfo> purchaseRecords = new ConcurrentHashMap<>();
    protected static final Map<PurchaseInfo, StorePurchaseData> storePurchaseData = new ConcurrentHashMap<PurchaseInfo, StorePurchaseData>();

    public PurchaseActionChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager) {
        super(context, actions, step, purchaseHandler, manager);
    }

    @Override
    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager, String reason){
        // Returns a PurchaseActionChain, so chains created from this one keep the overrides below.
        return new PurchaseActionChain(getContext(), actions, step, purchaseHandler, manager, reason);
    }

    public PurchaseActionChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager, String reason){
        super(context, actions, step, purchaseHandler, manager, reason);
    }

    @Override
    protected void handleAction(String actionName, ActionResult actionResult, Object params) {
        switch (actionName) {
            case "InAppPurchaseAction":
                // The purchase result must be a StorePurchaseData, which is stored and passed on
                // through proceed. If the cast fails, the chain fails with 20030 here, or with
                // 20031 in the subscription case.
                handleErrorResult(actionResult, 20030);
                break;

            case "ConsumeAction":
            case "ConsumeListAction":
                try {
                    // Consume results are not passed on: proceed gets the same params the consume
                    // action was given, looked up at index step - 1.
                    Object oriParams = this.actions.get(step - 1).getParams();
                    proceed(oriParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case "GetOrderIdAction":
                handleResult(actionResult);
                break;
            case "SubsPurchaseAction":
                handleErrorResult(actionResult, 20031);
                break;
            case "QueryPurchasesAction":
                List<StorePurchaseData> needConsumeList = (List<StorePurchaseData>) actionResult.getData();
                proceedConsumeList(this, needConsumeList, params);
                break;
            default:
                handleSuccess(actionResult.getData());
                break;
        }
    }

    /**
     * Stores the OrderInfo under this chain's purchaseInfo so the success or failure report can
     * include its order id, then passes it to proceed. A result of another type fails the chain
     * with 20021.
     */
    private void handleResult(ActionResult actionResult) {
        try {
            OrderInfo data = (OrderInfo) actionResult.getData();
            PurchaseActionChain.purchaseRecords.put(purchaseInfo, data);
            proceed(data);
        } catch (ClassCastException e) {
            e.printStackTrace();
            handleFailure(20021, "Error during purchase.", null);
        }
    }

    protected void handleErrorResult(ActionResult actionResult, int defaultErrorCode) {
        try {
            StorePurchaseData data = (StorePurchaseData) actionResult.getData();
            PurchaseActionChain.storePurchaseData.put(purchaseInfo, data);
            proceed(data);
        } catch (ClassCastException e) {
            e.printStackTrace();
            handleFailure(defaultErrorCode, "Error during purchase.", null);
        }
    }


    protected void proceedConsumeList(ActionChain chain, List<StorePurchaseData> needConsumeList, Object params) {
        // A null or empty list continues with the caller's params unchanged. Otherwise a new
        // ConsumeListAction is added at position chain.step, the slot right after the running
        // action at index step - 1, and proceed receives the list. Example: with Query at index 2
        // (step 3) of [A, B, Query, C], the chain becomes [A, B, Query, ConsumeList, C].
        if (needConsumeList == null || needConsumeList.size() == 0) {
            chain.proceed(params);
        } else {
            ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            chain.addAction(chain.step, consumeListAction);
            chain.proceed(needConsumeList);
        }
    }

    @Override
    @ClickTracked
    protected void handleCallbackError(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + extDataMap);
        // Errors in the listed steps do not end the purchase: proceed is called with the step's
        // original params. Every other step, or a ClassCastException while doing this, goes to the
        // base handling.
        switch (step) {
            // 以下步骤出错直接进入下一步
            case "ConsumeAction":
            case "ConsumeListAction":
            case "QueryPurchasesAction":
            case "DeliverAction":
                try {
                    Object oriParams = this.actions.get(this.step - 1).getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.toJson(oriParams));
                    proceed(oriParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackError(step, errorCode, errorMsg, extDataMap);
                }
                break;
            default:
                super.handleCallbackError(step, errorCode, errorMsg, extDataMap);
                break;
        }
    }

    @Override
    protected void handleCallbackFailed(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        // Same continue rule as handleCallbackError, but DeliverAction is not listed here, so a
        // delivery failure goes to the base handler while a delivery error continues.
        switch (step) {
            case "QueryPurchasesAction":
            case "ConsumeAction":
            case "ConsumeListAction":
                try {
                    Object oriParams = this.actions.get(this.step - 1).getParams();
                    LogHelper.d(TAG, "handleCallbackFailed continue next step. params:" + StringUtils.toJson(oriParams));
                    proceed(oriParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackFailed(step, errorCode, errorMsg, extDataMap);
                }
                break;
            default:
                super.handleCallbackFailed(step, errorCode, errorMsg, extDataMap);
                break;
        }
    }

    @Override
    protected void handleCallbackCancel(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        // Only a cancel of ConsumeListAction continues the chain; cancelling any other step,
        // ConsumeAction included, uses the base handling.
        if (!step.equals("ConsumeListAction")) {
            super.handleCallbackCancel(step, errorCode, errorMsg, extDataMap);
        } else {
            // 取消消耗列表时直接进入下一步
            try {
                Object oriParams = this.actions.get(this.step - 1).getParams();
                LogHelper.d(TAG, "handleCallbackCancel continue next step. params:" + StringUtils.toJson(oriParams));
                proceed(oriParams);
            } catch (ClassCastException e) {
                e.printStackTrace();
                super.handleCallbackCancel(step, errorCode, errorMsg, extDataMap);
            }
        }
    }

    @Override
    public void clear() {
        // Drops this purchase's records from the static maps before the base clear runs.
        purchaseRecords.remove(purchaseInfo);
        storePurchaseData.remove(purchaseInfo);
        super.clear();
    }

    @Override
    public void handleFailure(int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        // Both records are removed before reporting, so a later success or failure for the same
        // purchaseInfo finds none. Missing records become empty strings. The step name comes from
        // index step - 1, so step must be at least 1 here. A map passed in is filled in place.
        OrderInfo orderInfo = purchaseRecords.remove(purchaseInfo);
        StorePurchaseData storeData = storePurchaseData.remove(purchaseInfo);
        if (extDataMap == null) {
            extDataMap = new HashMap<>();
        }
        String productId = purchaseInfo.getProductId();
        String transId = purchaseInfo.getTransId();
        String step = actions.get(this.step - 1).actionName;

        String orderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storeData != null ? storeData.getOrderId() : "";

        // orderId,transId,step
        extDataMap.put("PRODUCT_ID", productId);
        extDataMap.put("SDK_TRANS_ID", transId);
        extDataMap.put("SDK_ORDER_ID", orderId);
        extDataMap.put("CO_ORDER_ID", coOrderId);
        extDataMap.put("PURCHASE_STEP", step);

        super.handleFailure(errorCode, errorMsg, extDataMap);
    }

    @Override
    public void handleFailure(int errorCode, String errorMsg) {
        // Routes through the three-argument form so the ids are added even when no ext map is
        // given.
        handleFailure(errorCode, errorMsg, null);
    }

    @Override
    public void handleSuccess(Object data) {
        // The base handler receives only this Bundle of ids, built like the failure ext data; the
        // data argument itself is not forwarded.
        OrderInfo orderInfo = purchaseRecords.remove(purchaseInfo);
        StorePurchaseData storeData = storePurchaseData.remove(purchaseInfo);
        Bundle reBackPoData = new Bundle();
        String productId = purchaseInfo.getProductId();
        String transId = purchaseInfo.getTransId();

        String orderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storeData != null ? storeData.getOrderId() : "";

        reBackPoData.putString("PRODUCT_ID", productId);
        reBackPoData.putString("SDK_TRANS_ID", transId);
        reBackPoData.putString("SDK_ORDER_ID", orderId);
        reBackPoData.putString("CO_ORDER_ID", coOrderId);

        super.handleSuccess(reBackPoData);
    }
}
