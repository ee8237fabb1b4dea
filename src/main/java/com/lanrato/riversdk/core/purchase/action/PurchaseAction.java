/*
 * Base class for one step of a purchase chain: start stores the input and calls the subclass's
 * run, which does the work and ends by calling back into the Callback2 it was given, which the
 * consume actions cast to ActionChain. Shared helpers turn network errors, unknown errors and
 * exceptions into a finished call with the matching result code and message. A static table maps
 * step names to numeric error codes. A subclass that succeeds can store its output with
 * setPurchaseResult so it can be read through getPurchaseResult.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.HashMap;
import java.util.Map;

/**
 * Action基类
 *
 * @param <IN>  输入数据
 * @param <OUT> 输出数据
 */
public abstract class PurchaseAction<IN, OUT extends ActionResult> {
    /**
     * Result codes passed as the code argument of Callback2.finished: success is 1, cancellation
     * -1, failure 0 and error 2.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = -1;
    public static final int RESULT_FAILURE = 0;
    public static final int RESULT_ERROR = 2;

    /**
     * Maps step names to error codes and is filled once when the class loads; names not listed
     * fall back to 10000 in getErrorCodeByStep.
     */
    private static final Map<String, Integer> ERROR_CODES = new HashMap<>();
    static {
        // 初始化
        ERROR_CODES.put("InitAction", 20000);
        ERROR_CODES.put("SubsInitAction", 20000);
        
        // 订阅查询，订阅购买
        ERROR_CODES.put("SubsQueryAction", 20011);
        ERROR_CODES.put("SubsPurchaseAction", 20031);
        
        // 下单
        ERROR_CODES.put("GetOrderIdAction", 20021);
        ERROR_CODES.put("GetOrderIdAsyncAction", 20021);
        
        // 发起购买
        ERROR_CODES.put("InAppPurchaseAction", 20030);
        
        // 查询商品信息
        ERROR_CODES.put("QueryAction", 20010);
        ERROR_CODES.put("QueryProductListAction", 20010);
        
        // 查询购买记录
        ERROR_CODES.put("QueryPurchasesAction", 20009);
        ERROR_CODES.put("QueryPurchases2Action", 20009);
        
        // 消耗
        ERROR_CODES.put(ConsumeAction.CONSUME_ACTION_NAME, 20040);
        
        // 重新消耗
        ERROR_CODES.put(ConsumeAction.RE_CONSUME_ACTION_NAME, 20041);
        
        // 重新消耗多个
        ERROR_CODES.put(ConsumeListAction.CONSUME_LIST_ACTION_NAME, 20041);
        
        // 发放道具
        ERROR_CODES.put("DeliverAction", 20051);
        ERROR_CODES.put("DeliverAsyncAction", 20051);
    }
    
    /**
     * step 名称，便于抛出异常时能准确定位
     */
    public final String actionName;

    /**
     * Public and writable directly as well as through setActionCancelable; true unless a subclass
     * turns it off.
     */
    public boolean cancelable = true;
    private IN params;
    private OUT purchaseResult;//action执行结果

    public PurchaseAction(String actionName) {
        this.actionName = actionName;
    }
    
    /**
     *     根据出异常的step取得错误码
     * 
     * @param actionName
     * @return
     */
    public static int getErrorCodeByStep(String actionName) {
        // Null or empty names and unlisted names both yield 10000; for example "QueryAction" gives
        // 20010 and "NoSuchAction" gives 10000.
        if(TextUtils.isEmpty(actionName)) {
            return 10000;
        }
        if(ERROR_CODES.containsKey(actionName)) {
            return ERROR_CODES.get(actionName);
        } else {
            return 10000;
        }
    }

    public void exceptionCallback(final Context context, final ActionChain actionChain, final String actionName, final int errCode
            , Exception e) {
        // Form without extras; the full version then creates a new map to carry EXT_MSG.
        exceptionCallback(context, actionChain, actionName, errCode, e, null);
    }
    
    public IN getParams() {
        return params;
    }

    public OUT getPurchaseResult() {
        return purchaseResult;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void netErrorCallback(final Context context, final ActionChain actionChain, final String actionName, final int errCode
            , String msg, final Map<String, Object> extras ) {
        // An empty message is replaced by the localized r1_network_error string, and every message
        // gets the [10001] prefix, so "timeout" becomes "[10001]timeout".
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtils.getString(context, "r1_network_error");
        }
        msg = "[10001]" + msg;
        actionChain.finished(actionName, RESULT_ERROR, errCode, msg, extras);
    }

    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 设置结果
     *
     * @param purchaseResult
     */
    public void setPurchaseResult(OUT purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    /**
     * @param params
     * @param callback
     */
    public void start(Callback2 callback, IN params) {
        // params is stored before run, so getParams already returns this input while run and its
        // callbacks execute.
        this.params = params;
        run(callback, params);
    }

    public void unKnownErrorCallback(final ActionChain actionChain, final String actionName, final int errCode
            , final Map<String, Object> extras) {
        // Fixed English message, reported as RESULT_FAILURE rather than RESULT_ERROR.
        String msg = "Error during purchase.";
        actionChain.finished(actionName, RESULT_FAILURE, errCode, msg, extras);
    }

    /**
     * 异常回调，附带异常信息
     *
     * @param context
     * @param actionChain
     * @param actionName
     * @param errCode
     * @param e
     * @param extras
     */
    public void exceptionCallback(final Context context, final ActionChain actionChain, final String actionName, final int errCode
            , Exception e, Map<String, Object> extras) {
        // Logs under this instance's name, while the finished call below uses the actionName
        // argument, which may differ.
        LogHelper.exception(this.actionName, e);

        String msg = "Error during purchase.";
        if(context != null) {
            // Without a context the English fallback message is kept.
            msg = ResourceUtils.getString(context, "r1_gp_purchase_error");
        }
        StringBuilder otherMsg = new StringBuilder();
        otherMsg.append(e.toString());
        StackTraceElement[] elements = e.getStackTrace();
        // A stack trace can be empty, so the top frame is appended only when one exists; EXT_MSG
        // then holds the exception text with the first frame on the next line.
        if (elements.length >= 1) {
            otherMsg.append(System.getProperty("line.separator"));
            otherMsg.append(elements[0].toString());
        }

        // A map passed in by the caller is written into directly, so any value it already had
        // under EXT_MSG is replaced.
        if (extras == null) {
            extras = new HashMap<String, Object>(4);
        }
        extras.put("EXT_MSG", otherMsg.toString());
        actionChain.finished(actionName, RESULT_ERROR, errCode, msg, extras);
    }

    /**
     * @param callback
     * @param params
     */
    public abstract void run(Callback2 callback, IN params);

    /**
     * Completion channel handed to run: finished ends the step with a result code and message,
     * while the two proceed methods pass an output on to the next step.
     */
    public interface Callback2 {

        /**
         * 动作结束
         *
         * @param actionName
         * @param code
         * @see PurchaseAction#RESULT_CANCEL
         * @see PurchaseAction#RESULT_FAILURE
         * @see PurchaseAction#RESULT_SUCCESS
         */
        void finished(String actionName, int code, int errCode, String msg, Map<String, Object> extras);

        /**
         * 进入下一步
         *
         * @param result
         * @see #proceed(Object, int)
         */
        void proceed(Object result);

        /**
         * 进入下一步
         *
         * @param result
         * @param code
         * @see PurchaseAction#RESULT_CANCEL
         * @see PurchaseAction#RESULT_FAILURE
         * @see PurchaseAction#RESULT_SUCCESS
         */
        void proceed(Object result, int code);
    }
}
