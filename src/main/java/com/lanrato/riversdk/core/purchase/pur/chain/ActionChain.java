package com.lanrato.riversdk.core.purchase.pur.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.List;
import java.util.Map;

/**
 * 按顺序执行一组action: 每个action结束后根据结果进入下一步, 或以成功/失败/取消结束整个流程
 */
public abstract class ActionChain implements PurchaseAction.Callback2 {

    private static final String TAG = "ActionChain";

    private final Context context;
    protected final PurchaseManager manager;
    protected final String reason;

    public List<PurchaseAction> actions;
    /**
     * 已开始的action数, 当前action为 actions.get(step - 1)
     */
    public int step;
    public PurchaseHandler purchaseHelper;
    public PurchaseListener listener;
    public PurchaseInfo purchaseInfo;

    private PurchaseCallback callback;
    private volatile boolean cleared;

    public ActionChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager) {
        this(context, actions, step, purchaseHandler, manager, null);
    }

    public ActionChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager, String reason) {
        this.context = context;
        this.actions = actions;
        this.step = step;
        this.purchaseHelper = purchaseHandler;
        this.manager = manager;
        this.reason = reason;
    }

    protected abstract ActionChain createChain(Context context, List<PurchaseAction> actions, int step, PurchaseHandler purchaseHandler, PurchaseManager manager, String reason);

    protected abstract void handleAction(String actionName, ActionResult actionResult, Object params);

    public Context getContext() {
        return context;
    }

    /**
     * 流程结束时的回调
     */
    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    public void start(Object params) {
        LogHelper.d(TAG, "start reason=" + reason + " actions=" + actions.size());
        proceed(params);
    }

    public void addAction(int index, PurchaseAction action) {
        actions.add(index, action);
    }

    @Override
    public void proceed(Object result) {
        proceed(result, PurchaseAction.RESULT_SUCCESS);
    }

    @Override
    public void proceed(Object result, int code) {
        if (cleared) {
            LogHelper.w(TAG, "proceed after the chain ended, ignored");
            return;
        }
        if (step >= actions.size()) {
            handleSuccess(result);
            return;
        }
        PurchaseAction action = actions.get(step);
        step++;
        LogHelper.d(TAG, "proceed step=" + step + " action=" + action.actionName + " code=" + code);
        try {
            action.start(this, result);
        } catch (Exception e) {
            action.exceptionCallback(context, this, action.actionName, PurchaseAction.getErrorCodeByStep(action.actionName), e);
        }
    }

    @Override
    public void finished(String actionName, int code, int errCode, String msg, Map<String, Object> extras) {
        if (cleared) {
            LogHelper.w(TAG, "finished after the chain ended, ignored. action=" + actionName);
            return;
        }
        LogHelper.d(TAG, "finished action=" + actionName + " code=" + code + " errCode=" + errCode + " msg=" + msg);
        switch (code) {
            case PurchaseAction.RESULT_SUCCESS:
                PurchaseAction action = actions.get(step - 1);
                handleAction(actionName, action.getPurchaseResult(), action.getParams());
                break;
            case PurchaseAction.RESULT_CANCEL:
                handleCallbackCancel(actionName, errCode, msg, extras);
                break;
            case PurchaseAction.RESULT_FAILURE:
                handleCallbackFailed(actionName, errCode, msg, extras);
                break;
            default:
                handleCallbackError(actionName, errCode, msg, extras);
                break;
        }
    }

    protected void handleCallbackError(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        handleFailure(errorCode, errorMsg, extDataMap);
    }

    protected void handleCallbackFailed(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        handleFailure(errorCode, errorMsg, extDataMap);
    }

    protected void handleCallbackCancel(String step, int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        if (callback != null) {
            callback.onCancel();
        }
        clear();
    }

    /**
     * 当前action可取消时取消整个流程
     *
     * @return 是否已取消
     */
    public boolean cancel() {
        if (cleared || step <= 0 || step > actions.size() || !actions.get(step - 1).isCancelable()) {
            return false;
        }
        finished(actions.get(step - 1).actionName, PurchaseAction.RESULT_CANCEL, PurchaseAction.RESULT_CANCEL, "CANCEL", null);
        return true;
    }

    public void clear() {
        cleared = true;
    }

    public void handleFailure(int errorCode, String errorMsg, Map<String, Object> extDataMap) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg, extDataMap);
        }
        clear();
    }

    public void handleFailure(int errorCode, String errorMsg) {
        handleFailure(errorCode, errorMsg, null);
    }

    public void handleSuccess(Object data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
        clear();
    }
}
