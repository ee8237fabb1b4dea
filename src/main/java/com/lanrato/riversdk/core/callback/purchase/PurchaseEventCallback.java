package com.lanrato.riversdk.core.callback.purchase;

import android.app.Activity;

/**
 * 支付结果事件的处理者, 处理后交给下一个处理者
 */
public class PurchaseEventCallback {

    protected final Activity activity;
    private final PurchaseEventCallback callback;

    public PurchaseEventCallback(Activity activity, PurchaseEventCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public int onEvent(PurchaseEvent event) {
        return handleEvent(event);
    }

    /**
     * @return 事件的状态码
     */
    protected int handleEvent(PurchaseEvent event) {
        if (callback != null) {
            return callback.handleEvent(event);
        }
        return event.getEventData().getStatusCode();
    }
}
