package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

/**
 * 连接应用商店, 成功后把输入原样交给下一步
 */
public class InitAction extends PurchaseAction<Object, ActionResult<Integer>> {

    private final PlatformInfo.Platform platform;

    public InitAction(String actionName, PlatformInfo.Platform platform) {
        super(actionName);
        this.platform = platform;
    }

    @Override
    public void run(Callback2 callback, final Object params) {
        final ActionChain actionChain = (ActionChain) callback;
        final PurchaseListener listener = actionChain.listener;
        if (listener != null) {
            listener.initStart(actionChain.purchaseInfo);
        }

        PlatformInfo.PlatformConfig config = PlatformInfo.getPlatformConfig(platform);
        if (config == null) {
            LogHelper.w(actionName, "init error! no config for platform " + platform);
            if (listener != null) {
                listener.initEnd(20000, "no config for platform " + platform, actionChain.purchaseInfo);
            }
            actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, 20000, "no config for platform " + platform, null);
            return;
        }

        actionChain.purchaseHelper.startSetup(actionChain.getContext(), config, new PurchaseCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                LogHelper.i(actionName, "init success!");
                if (listener != null) {
                    listener.initEnd(PurchaseAction.RESULT_SUCCESS, "SUCCESS", actionChain.purchaseInfo);
                }
                setPurchaseResult(new ActionResult<Integer>(PurchaseAction.RESULT_SUCCESS, PurchaseAction.RESULT_SUCCESS, "SUCCESS", true, data));
                actionChain.proceed(params);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(actionName, "init failed! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.initEnd(errorCode, errorMsg, actionChain.purchaseInfo);
                }
                actionChain.finished(actionName, PurchaseAction.RESULT_FAILURE, errorCode, errorMsg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                LogHelper.w(actionName, "init error! code=" + errorCode + " msg=" + errorMsg);
                if (listener != null) {
                    listener.initEnd(errorCode, errorMsg, actionChain.purchaseInfo);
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
