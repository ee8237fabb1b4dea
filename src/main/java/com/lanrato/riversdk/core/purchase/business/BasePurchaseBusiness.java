package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.PurchaseActionCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.action.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.limit.OpenLimitedOptions;
import com.lanrato.riversdk.core.purchase.result.PurchaseResultDispatcher;
import com.lanrato.riversdk.core.record.purchase.PurchaseRecordManager;

import aop.aspect.runtime.annotation.track.ClickTracked;

import java.util.List;
import java.util.Map;

public abstract class BasePurchaseBusiness implements PurchaseBusiness, PurchaseFlow.PurchaseFlowListener,
        PurchaseOrderCreator {

    private static final String TAG = "BasePurchaseBusinessImp";
    protected final PurchaseDao purchaseDao = new PurchaseDao();
    protected CustomPurchaseBusiness customPurchaseBusiness;

    /**
     * 判断当前平台是否支持预注册谷歌奖励
     * @param context
     * @return 判断结果
     */
    private boolean isPreRegisterAvailable(Context context) {

        String curPlatform = ConfigManager.getInstance().getSdkConfig().getStringData("RiverSDK.PublishPlatform");
        if (!"googlePlay".equals(curPlatform)) {
            return false;
        }

        String preProductId = getPreRegisterProductId(context);
        return StringUtils.isNotEmpty(preProductId);
    }

    // 页面关闭后回调支付失败
    protected void showViewThenRetry(PurchaseInfo purchaseInfo, int statusCode, String errMsg, PurchaseActionCallback callback) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                notifyPurchaseFailure(purchaseInfo, statusCode, errMsg, null);
            }
        };

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    protected boolean isHuaweiPlatform(PurchaseInfo purchaseInfo) {
        return (purchaseInfo != null) && (purchaseInfo.getPlatform() == Platform.HUAWEI);
    }

    /**
     * 保存支付信息
     * @param activity
     * @param purchaseInfo
     */
    public void saveOrderBundle(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    protected void notifyFailure(int statusCode, String errMsg, PurchaseActionCallback callback) {
        showViewThenRetry(null, statusCode, errMsg, callback);
    }

    protected void notifyPurchaseFailure(PurchaseInfo purchaseInfo, int statusCode, String errMsg, PurchaseActionCallback callback) {
        SDKCallback sdkCallback  = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        PurchaseResultDispatcher.dispatch(purchaseInfo, statusCode, errMsg, null, sdkCallback);
    }

    public void startGooglePlayActivity(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }
        PurchaseUtils.fillPurchaseInfo(purchaseInfo);
        Platform purchasePlatform = purchaseInfo.getPlatform();
        switch (purchasePlatform) {
            case ONESTORE:
                String onestoreAppId = ConfigManager.getInstance().getPlatformConfig().getStringData("ONESTORE_APPID");
                String onestoreLicense = ConfigManager.getInstance().getPlatformConfig().getStringData("ONESTORE_API_KEY");
                PlatformInfo.setOneStoreKey(onestoreAppId, onestoreLicense);
                break;
            case HUAWEI:
                String googlePlatformLicense = ConfigManager.getInstance().getPlatformConfig().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setHuaweiPublicKey(googlePlatformLicense);

                purchasePlatform = Platform.HUAWEI;
            default:
                String googlePlatformPublicLicense = ConfigManager.getInstance().getPlatformConfig().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGooglePublicKey(googlePlatformPublicLicense);
                break;
        }
        if (ActivityUtils.isActivityValid(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + purchasePlatform + " purchaseInfo=" + StringUtils.toJson(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", purchasePlatform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    private void clearPurchaseCache(Context context) {
        purchaseDao.clearPurchaseData(context);
        AnalyticsManager.getInstance().clearPreRegisterPurchase();
    }

    @ClickTracked
    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        startGooglePlayActivity(activity, getViewClassPath(), purchaseInfo);
    }

    private String getPreRegisterProductId(Context context) {
        return PurchaseUtils.getPreRegisterProductId(context);
    }

    public void release() {
        PurchaseManager.getInstance().release();
    }

    public void startPurchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo,
                              PurchaseCallback<Bundle> purchaseCallback) {
        OpenLimitedOptions options = null;
        if (purchaseInfo.isOpenLimited()) {
            options = new OpenLimitedOptions();
        }
        PurchaseManager.getInstance().startPurchase(activity, platform, purchaseInfo, this, this, options, purchaseCallback, this);
    }

    public void checkPurchaseHistory(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final Platform platform = PurchaseUtils.getPurchasePlatform();
        if (platform != Platform.GOOGLEPLAY) {
            return;
        }
        String googlePlatformPublicLicense = ConfigManager.getInstance().getPlatformConfig().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGooglePublicKey(googlePlatformPublicLicense);

        PurchaseListener listener = new PurchaseListener() {
            private static final String HISTORY_TAG = "CheckPurchaseHistory";

            public void consumeEnd(int resultCode, String errMsg, List<StorePurchaseData> consumeList, Map<StorePurchaseData, ActionResult> failedList) {
                LogHelper.d(HISTORY_TAG, "consumeEnd code=" + resultCode + " msg=" + errMsg + " consumeList=" + StringUtils.toJson(consumeList));
                if ((resultCode == 1) && (consumeList != null) && (consumeList.size() > 0)) {
                    PurchaseRecordManager.getInstance().recordConsumed(consumeList);
                }
            }

            public void queryPurchaseEnd(int resultCode, String errMsg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(HISTORY_TAG, "queryPurchaseEnd code=" + resultCode + " msg=" + errMsg + " storePurchaseDatas=" + StringUtils.toJson(storePurchaseDatas));
                if (resultCode == 1) {
                    handlePreRegister(context, storePurchaseDatas);
                    PurchaseRecordManager.getInstance().recordPurchases(storePurchaseDatas, false);
                }
            }
        };
        PurchaseManager.getInstance().queryPurchase(applicationContext, new PurchaseInfo(), platform, listener, new PurchaseCallback<List<StorePurchaseData>>() {

            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = "
                        + ((res == null) ? "null" : res.toString()));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                String err = "[ code = " + code + " ] " + msg;

                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + err);
            }

            @Override
            public void onFailure(int code, String msg) {
                String err = "[ code = " + code + " ] " + msg;

                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + err);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkPurchaseHistory onCancel");
            }
        });
    }

    @ClickTracked
    private void handlePreRegister(Context context, List<StorePurchaseData> result) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + result);
        String preProductId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }

        if ((result == null) || (result.size() == 0)) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            AnalyticsManager.getInstance().setPreRegisterRewardAvailable(false);
            return;
        }

        StorePurchaseData removeData = null;
        for (StorePurchaseData data : result) {
            if (preProductId.equals(data.getProductId())) {
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register");
                AnalyticsManager.getInstance().setPreRegisterPurchase(data);
                AnalyticsManager.getInstance().setPreRegisterRewardAvailable(true);
                removeData = data;
            }
        }

        if (removeData != null) {
            result.remove(removeData);
        }
    }

    @ClickTracked
    public void getPreRegisterReward(final Activity activity, final String serverId, final String roleId,
                               final String roleName, PurchaseBusiness serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity
                + " serverCode=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);

        final Context context = activity.getApplicationContext();
        boolean isAvailible = isPreRegisterAvailable(context);
        if (!isAvailible) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        if (!AnalyticsManager.getInstance().isPreRegisterUser() && !AnalyticsManager.getInstance().isPreRegisterInstall()) {
            LogHelper.d(TAG, "用户不是来自于预注册！");
            return;
        }

        String productId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        if (purchaseDao.hasGotPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had got the pre-register reward. id=" + productId);
            return;
        }

        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1"
                , serverId, productId, "", "", "1");

        PurchaseUtils.fillPurchaseInfo(purchaseInfo);

        String googlePlatformPublicLicense = ConfigManager.getInstance().getPlatformConfig().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGooglePublicKey(googlePlatformPublicLicense);
        PurchaseManager.getInstance().startPreRegisterPurchase(activity, Platform.GOOGLEPLAY, purchaseInfo, AnalyticsManager.getInstance().getPurchaseListenerFactory(),
                serverPurchaseAction, this, new PurchaseCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                        clearPurchaseCache(context);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extInfo) {
                        onFailure(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        String err = "[ code = " + code + " ] " + msg;

                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + err);
                        if (code == 20051) {
                            clearPurchaseCache(context);
                        } else {
                            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

        });
    }

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return PurchaseUtils.toPurchaseInfo(orderInfo);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onActivityDestroy(Activity activity) {
        PurchaseManager.getInstance().onActivityDestroy(activity);
    }

    @Override
    public OrderInfo createOrder(String cpOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetail) {
        return customPurchaseBusiness != null
                ? customPurchaseBusiness.createOrder(cpOrderId, purchaseInfo, productDetail)
                : PurchaseUtils.createOrder(cpOrderId, purchaseInfo, productDetail);
    }

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * 当前类用于统一管理支付相关的回调事件
     */
    public class PurchaseDataCallback implements ResultCallback<StorePurchaseData> {
        private PurchaseCallback<PurchaseResult> callback;

        public PurchaseDataCallback(PurchaseCallback<PurchaseResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData storePurchaseData) {
            if (this.callback != null) {
                PurchaseResult purchaseResult = new PurchaseResult();
                purchaseResult.setProductId(storePurchaseData.getProductId());
                purchaseResult.setPurchaseData(storePurchaseData);
                callback.onSuccess(purchaseResult);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (this.callback != null) {
                this.callback.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (this.callback != null) {
                this.callback.onFailure(statusCode, errorMsg);
            }
        }
    }

    public class OrderIdCallback implements ResultCallback<String> {
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private PurchaseCallback<OrderInfo> callback;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> callback) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, String orderId) {
            if (this.callback != null) {
                OrderInfo orderInfo = createOrder(orderId, this.purchaseInfo, this.productDetails);
                this.callback.onSuccess(orderInfo);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (this.callback != null) {
                this.callback.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (this.callback != null) {
                this.callback.onFailure(statusCode, errorMsg);
            }
        }
    }

}
