package com.lanrato.riversdk.games37;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.PurchaseActionCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.business.BusinessCallUtil;
import com.lanrato.riversdk.games37.business.WebViewLauncher;
import com.lanrato.riversdk.games37.dki.bindmanager.Games37BindManager;
import com.lanrato.riversdk.games37.dki.bindmanager.LoginManagerImpl;
import com.lanrato.riversdk.games37.firebase.Games37FirebaseManager;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdk.games37.purchase.Games37PurchaseBusiness;
import com.lanrato.riversdk.games37.purchase.PurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the game calls: one method per job, each handing on to the games37 classes.
 */
public class Games37SDKApi {

    public void login(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        LoginManagerImpl.getInstance().loginWithLastUserType(activity, afterLogin(activity, callback));
    }

    public void loginByType(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LoginManagerImpl.getInstance().loginByType(activity, userType, false, afterLogin(activity, callback));
    }

    public void switchAccount(final Activity activity, DataBundle switchData, PurchaseActionCallback switchCallback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, switchCallback);
        LoginManagerImpl.getInstance().switchAccount(activity, switchData, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                Games37FirebaseManager.getInstance().flushPendingNotifications(activity);
                LoginManagerImpl.notifySwitchResult(activity, 1, null, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                LoginManagerImpl.notifySwitchResult(activity, code, msg, null);
            }

            @Override
            public void onError(int code, String msg) {
                LoginManagerImpl.notifySwitchResult(activity, code, msg, null);
            }
        });
    }

    public void reLogin(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LoginManagerImpl.getInstance().reLogin(activity, userType, callback);
    }

    public void bind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        Games37BindManager.getInstance().bind(activity, userType, callback);
    }

    public void unbind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        Games37BindManager.getInstance().unbind(activity, userType, callback);
    }

    public void reportServerAndRole(Activity activity, String serverId, String roleId, String roleName,
                                    String roleLevel, ResultCallback<JSONObject> callback) {
        AnalyticsManager.getInstance().setRoleInfo(serverId, roleId, roleName, roleLevel);
        JapanLoginDao.getInstance().saveRoleInfo(activity, serverId, roleId, roleName, roleLevel);
        BusinessCallUtil.reportServerCode(activity, serverId, roleId, roleName, callback);
    }

    public void openPage(Activity activity, WebViewUtil.WebType webType, Bundle extra) {
        WebViewLauncher.openPageUrl(activity, webType, extra);
    }

    public void openUserCenter(Activity activity) {
        WebViewLauncher.openUserCenter(activity);
    }

    public void openPurchase(Activity activity, WebViewUtil.WebType webType, PurchaseInfo purchaseInfo, Bundle extra) {
        WebViewLauncher.openPurchase(activity, webType, purchaseInfo, extra);
    }

    public void getGameRemoteConfigStatus(Activity activity, ResultCallback<JSONObject> callback) {
        BusinessCallUtil.getGameRemoteConfigStatus(activity, callback);
    }

    public void reportGameGDPRStatus(Context context, String terms, ResultCallback<JSONObject> callback) {
        BusinessCallUtil.reportGameGDPRStatus(context, terms, callback);
    }

    public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        Games37PurchaseBusiness.getInstance().purchase(activity, purchaseInfo, callback);
    }

    public void checkPurchaseHistory(Context context) {
        Games37PurchaseBusiness.getInstance().checkPurchaseHistory(context);
    }

    public void getPreRegisterReward(Activity activity, String serverId, String roleId, String roleName) {
        Games37PurchaseBusiness business = Games37PurchaseBusiness.getInstance();
        business.getPreRegisterReward(activity, serverId, roleId, roleName, business);
    }

    public void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback<JSONObject> callback) {
        new PurchaseRequestUtils(new PurchaseDao()).getThirdPaymentStatus(activity, purchaseInfo, callback);
    }

    public void onNotificationOpened(Activity activity, Intent intent) {
        Games37FirebaseManager.getInstance().handleNotificationIntent(activity, intent);
    }

    public void checkFirebaseToken(Activity activity) {
        Games37FirebaseManager.getInstance().checkFirebaseToken(activity);
    }

    public void showNoticePermissionDialog(Activity activity) {
        Games37FirebaseManager.getInstance().showNoticePermissionDialog(activity);
    }

    private ResultCallback<Map<String, String>> afterLogin(final Activity activity,
                                                          final ResultCallback<Map<String, String>> callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                Games37FirebaseManager.getInstance().flushPendingNotifications(activity);
                callback.onSuccess(code, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }
}
