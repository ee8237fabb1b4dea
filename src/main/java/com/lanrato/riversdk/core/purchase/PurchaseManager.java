package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.business.PurchaseOrderCreator;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallbackWrapper;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.limit.OpenLimitedOptions;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.pur.chain.PurchaseActionChain;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 支付入口: 为每个流程组装action链并执行, 按平台找到商店的PurchaseHandler
 */
public class PurchaseManager {

    private static final String TAG = "PurchaseManager";

    /**
     * 各平台PurchaseHandler的路由路径
     */
    private static final Map<Platform, String> HANDLER_ROUTES = new EnumMap<Platform, String>(Platform.class);
    static {
        HANDLER_ROUTES.put(Platform.GOOGLEPLAY, "/googleplay/purchasev9");
    }

    /**
     * 带@RiverRoute的PurchaseHandler实现
     */
    private static final String[] HANDLER_CLASSES = {
            "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9"
    };

    private static volatile PurchaseManager instance;

    private final Map<Platform, PurchaseHandler> handlers = new EnumMap<Platform, PurchaseHandler>(Platform.class);
    private Context appContext;
    private ActionChain purchaseChain;

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用内购买: 下单和发货交给business (下单结果由它的OrderIdCallback经orderCreator生成订单),
     * 支付页面(flowListener的页面)已由调用方打开
     */
    public void startPurchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseBusiness business,
                              PurchaseFlow.PurchaseFlowListener flowListener, OpenLimitedOptions options,
                              PurchaseCallback<Bundle> callback, PurchaseOrderCreator orderCreator) {
        LogHelper.i(TAG, "startPurchase platform=" + platform + " productId=" + purchaseInfo.getProductId());
        if (options != null && !options.tryOpen()) {
            LogHelper.w(TAG, "startPurchase limited, opened too often");
            callback.onFailure(PurchaseAction.getErrorCodeByStep(null), "Purchase opened too often, please try again later.");
            return;
        }
        PurchaseHandler handler = getHandler(activity, platform);
        if (handler == null) {
            callback.onFailure(PurchaseAction.getErrorCodeByStep("InitAction"), "No purchase handler for " + platform);
            return;
        }
        reset();
        ActionChain chain = new PurchaseActionChain(activity, PurchaseFlow.inAppPurchase(platform, business), 0, handler, this, "purchase");
        chain.purchaseInfo = purchaseInfo;
        chain.listener = PurchaseListener.DEFAULT;
        chain.setCallback(new PurchaseCallbackWrapper(this, chain, callback));
        purchaseChain = chain;
        chain.start(purchaseInfo);
    }

    /**
     * 发放预注册奖励: 交付商店中的预注册订单, 成功后记下已领取
     */
    public void startPreRegisterPurchase(final Activity activity, Platform platform, PurchaseInfo purchaseInfo,
                                         PurchaseListener.ListenerFactory listenerFactory, PurchaseBusiness business,
                                         PurchaseOrderCreator orderCreator, final PurchaseCallback<Bundle> callback) {
        StorePurchaseData preRegisterPurchase = AnalyticsManager.getInstance().getPreRegisterPurchase();
        LogHelper.i(TAG, "startPreRegisterPurchase platform=" + platform + " purchase=" + preRegisterPurchase);
        if (preRegisterPurchase == null) {
            callback.onFailure(PurchaseAction.getErrorCodeByStep("QueryPurchasesAction"), "No pre-register purchase found");
            return;
        }
        PurchaseHandler handler = getHandler(activity, platform);
        if (handler == null) {
            callback.onFailure(PurchaseAction.getErrorCodeByStep("InitAction"), "No purchase handler for " + platform);
            return;
        }
        ActionChain chain = new PurchaseActionChain(activity, PurchaseFlow.preRegisterPurchase(platform, business), 0, handler, this, "preRegister");
        chain.purchaseInfo = purchaseInfo;
        chain.listener = listenerFactory != null ? listenerFactory.create() : null;
        chain.setCallback(new PurchaseCallbackWrapper(chain, new Forward(callback) {
            @Override
            public void onSuccess(Bundle data) {
                new PurchaseDao().setGotPreRegisterReward(activity);
                callback.onSuccess(data);
            }

        }));
        chain.start(preRegisterPurchase);
    }

    /**
     * 查询商店中未消耗的订单并消耗, 成功时返回查到的订单
     */
    public void queryPurchase(Context context, PurchaseInfo purchaseInfo, Platform platform, PurchaseListener listener,
                              final PurchaseCallback<List<StorePurchaseData>> callback) {
        LogHelper.i(TAG, "queryPurchase platform=" + platform);
        PurchaseHandler handler = getHandler(context, platform);
        if (handler == null) {
            callback.onFailure(PurchaseAction.getErrorCodeByStep("InitAction"), "No purchase handler for " + platform);
            return;
        }
        final List<PurchaseAction> actions = PurchaseFlow.queryPurchases(platform);
        final PurchaseAction queryAction = actions.get(actions.size() - 1);
        ActionChain chain = new PurchaseActionChain(context, actions, 0, handler, this, "queryPurchase");
        chain.purchaseInfo = purchaseInfo;
        chain.listener = listener;
        chain.setCallback(new PurchaseCallbackWrapper(chain, new Forward(callback) {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(queryAction.getPurchaseResult() == null
                        ? null : (List<StorePurchaseData>) queryAction.getPurchaseResult().getData());
            }

        }));
        chain.start(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (PurchaseHandler handler : handlers.values()) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 支付页面关闭时, 若当前步骤可取消则取消支付
     */
    public void onActivityDestroy(Activity activity) {
        ActionChain chain = purchaseChain;
        if (chain != null && chain.getContext() == activity) {
            LogHelper.i(TAG, "onActivityDestroy cancel=" + chain.cancel());
        }
    }

    /**
     * 结束当前的支付流程
     */
    public void reset() {
        ActionChain chain = purchaseChain;
        purchaseChain = null;
        if (chain != null) {
            chain.clear();
        }
    }

    public void release() {
        reset();
        for (PurchaseHandler handler : handlers.values()) {
            handler.destroy(appContext);
        }
        handlers.clear();
    }

    /**
     * 按平台的路由路径找到带@RiverRoute的PurchaseHandler
     */
    private synchronized PurchaseHandler getHandler(Context context, Platform platform) {
        PurchaseHandler handler = handlers.get(platform);
        if (handler != null) {
            return handler;
        }
        String path = HANDLER_ROUTES.get(platform);
        for (String className : HANDLER_CLASSES) {
            try {
                Class<?> clazz = Class.forName(className);
                RiverRoute route = clazz.getAnnotation(RiverRoute.class);
                if (route != null && route.path().equals(path)) {
                    handler = (PurchaseHandler) clazz.getDeclaredConstructor().newInstance();
                    appContext = context.getApplicationContext();
                    handler.init(appContext);
                    handlers.put(platform, handler);
                    return handler;
                }
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
            }
        }
        LogHelper.e(TAG, "no purchase handler for platform=" + platform + " path=" + path);
        return null;
    }

    /**
     * 把失败, 出错和取消原样转给调用方的回调, 成功由子类处理
     */
    private abstract static class Forward implements PurchaseCallback<Bundle> {
        private final PurchaseCallback<?> callback;

        Forward(PurchaseCallback<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            callback.onFailure(errorCode, errorMsg);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
            callback.onError(errorCode, errorMsg, extras);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
