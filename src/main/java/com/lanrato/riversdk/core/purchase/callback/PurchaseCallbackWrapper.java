/*
 * Wraps a caller's PurchaseCallback so that every purchase outcome passes through this object
 * first. On error, failure or cancel, the error code is first rewritten according to the chain
 * action that was running. Then finish resets the PurchaseManager, and only after that is the
 * wrapped listener told. Success skips the mapping but still resets the manager before forwarding.
 * The chain is only read, through its step counter and action list, and the manager and listener
 * are each skipped when null.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PurchaseCallbackWrapper implements PurchaseCallback {

    protected PurchaseManager manager;
    protected ActionChain chain;
    protected PurchaseCallback listener;

    public PurchaseCallbackWrapper(PurchaseManager manager, ActionChain chain, PurchaseCallback listener){
        this.manager = manager;
        this.chain = chain;
        this.listener = listener;
    }

    /**
     * With this constructor manager stays null, so neither finish nor onSuccess resets anything
     * and only the listener is notified.
     */
    public PurchaseCallbackWrapper(ActionChain chain, PurchaseCallback listener){
        this.chain = chain;
        this.listener = listener;
    }

    /**
     * 映射错误码[20000, 20060], 供外部识别来自哪个模块错误
     * 已在[20000, 20060]区间内的错误码不做映射
     * @param errorCode          错误码
     * @param containsStoreCode  是否包含store的错误码(10001)
     */
    private int mapErrorCode(int errorCode, boolean containsStoreCode) {
        // chain.step is read as a 1-based position in actions, so the running action sits at index
        // step - 1. With no chain, or a step outside 1..size, there is no action to look up and
        // the code passes through unchanged.
        if (chain == null || chain.step <= 0 || chain.step > chain.actions.size()) {
            return errorCode;
        }
        if (20000 <= errorCode && errorCode <= 20060) {
            return errorCode;
        }
        // Action names not listed below fall to default and keep the incoming code. Example: an
        // error of 3 while GetOrderIdAction runs becomes 20020 when the message holds 10001, and
        // 20021 otherwise.
        String step = chain.actions.get(chain.step - 1).actionName;
        switch (step) {
            case "InitAction":
            case "SubsInitAction":
                errorCode = 20000;
                break;
            case "QueryAction":
            case "SubsQueryAction":
                errorCode = 20010;
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                errorCode = 20030;
                break;
            case "ConsumeAction":
            case "ConsumeListAction":
                errorCode = 20040;
                break;
            case "ReConsumeAction":
                errorCode = 20041;
                break;
            case "GetOrderIdAsyncAction":
            case "GetOrderIdAction":
                errorCode = containsStoreCode ? 20020 : 20021;
                break;
            case "DeliverAsyncAction":
            case "DeliverAction":
                errorCode = containsStoreCode ? 20050 : 20051;
                break;
            default:
                break;
        }
        return errorCode;
    }

    @Override
    public void onCancel() {
        // A cancel has no code of its own, so -1 is mapped. The listener still receives -1 and the
        // fixed message, with the mapped code carried in ext under EXT_MSG, e.g. 20030 if
        // cancelled during InAppPurchaseAction.
        int errorCode = mapErrorCode(-1, false);
        finish(errorCode, "取消", null);
        if (listener != null) {
            Map<String, Object> ext = new HashMap<>();
            ext.put("EXT_MSG", errorCode);
            listener.onError(-1, "Recharge canceled", ext);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map extDataMap) {
        // Any occurrence of the digits 10001 in the message, even inside a longer number, selects
        // the store variant of the order-id and deliver codes.
        boolean containsStoreCode = (errorMsg != null && errorMsg.contains(String.valueOf(10001)));
        errorCode = mapErrorCode(errorCode, containsStoreCode);
        // finish runs before the listener is called, so the manager is already reset when the
        // caller hears about the error.
        finish(errorCode, errorMsg, extDataMap);

        if (listener != null) {
            listener.onError(errorCode, errorMsg, extDataMap);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        boolean containsStoreCode = (errorMsg != null && errorMsg.contains(String.valueOf(10001)));
        errorCode = mapErrorCode(errorCode, containsStoreCode);
        finish(errorCode, errorMsg, null);

        if (listener != null) {
            listener.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // Success never maps a code; it resets the manager just as finish does and forwards the
        // data unchanged.
        if (manager != null) {
            manager.reset();
        }
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * Overridable end step for the error, failure and cancel paths, receiving the already mapped
     * code and message; here it only resets the manager when one was given.
     */
    protected void finish(int errorCode, String errorMsg, Map extDataMap) {
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * 通过反射调用 RiverDataMonitor#trackPurchaseFailed, 反射失败时只打印异常
     *
     * @param purchaseInfo
     * @param platform
     * @param errorCode
     * @param errorMsg
     */
    @Deprecated
    private final void reportFailure(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        try {
            Class<?> clazz = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                ReflectUtils.makeAccessible(getInstanceMethod);
                try {
                    Object obj = getInstanceMethod.invoke(null);
                    Method reportFailureMethod = clazz.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
                    ReflectUtils.makeAccessible(reportFailureMethod);
                    reportFailureMethod.invoke(obj, purchaseInfo, platform, errorCode, errorMsg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 若 extDataMap 中的 ext_msg 非空且与 errorMsg 不同, 将其追加到 errorMsg 后
     */
    @Deprecated
    private String appendExtMsg(String errorMsg, Map extDataMap) {
        if (extDataMap != null && extDataMap.containsKey("ext_msg")) {
            Object obj = extDataMap.get("ext_msg");
            String extmsg = (obj == null ? "" : obj.toString());
            if (!TextUtils.isEmpty(extmsg) && !extmsg.equals(errorMsg)) {
                return errorMsg + "-" +extmsg;
            }
        }
        return errorMsg;
    }
}
