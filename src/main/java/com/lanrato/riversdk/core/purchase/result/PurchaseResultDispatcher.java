package com.lanrato.riversdk.core.purchase.result;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEventCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 把支付结果交给游戏的回调
 */
public class PurchaseResultDispatcher {

    private static final String TAG = "PurchaseResultDispatcher";

    public static void dispatch(PurchaseInfo purchaseInfo, int statusCode, String msg, Map<String, String> params, SDKCallback callback) {
        LogHelper.d(TAG, "dispatch statusCode=" + statusCode + " msg=" + msg + " params=" + params + " purchaseInfo=" + purchaseInfo);
        if (callback == null) {
            LogHelper.w(TAG, "dispatch callback is null!");
            return;
        }
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            result.putAll(params);
        }
        if (msg != null) {
            result.put("msg", msg);
        }
        callback.onResult(statusCode, result);
    }

    /**
     * 事件链的最后一个处理者: 把事件交给游戏的回调
     */
    public static PurchaseEventCallback toEventCallback(Activity activity, final SDKCallback callback) {
        return new PurchaseEventCallback(activity, null) {
            @Override
            protected int handleEvent(PurchaseEvent event) {
                PurchaseEvent.EventData data = event.getEventData();
                dispatch(data.getPurchaseInfo(), data.getStatusCode(), data.getParams().get("errorMsg"), data.getParams(), callback);
                return super.handleEvent(event);
            }
        };
    }
}
