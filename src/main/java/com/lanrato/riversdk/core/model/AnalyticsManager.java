package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;

/**
 * The session in memory: who is logged in, the reported server and role, the language and the pre-register state.
 */
public class AnalyticsManager {

    private static volatile AnalyticsManager instance;

    private String loginAccount;
    private String userId;
    private String loginToken;
    private String token;
    private UserType userType = UserType.NULL_TYPE;
    private String loginChannel;
    private String bindType;

    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;

    private String language = java.util.Locale.getDefault().getLanguage();

    private StorePurchaseData preRegisterPurchase;
    private boolean preRegisterRewardAvailable;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleInfo(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isLoggedIn() {
        return StringUtils.isNotEmpty(userId);
    }

    /**
     * Forgets the logged-in user and the role reported for it.
     */
    public void resetLoginInfo() {
        loginAccount = null;
        userId = null;
        loginToken = null;
        token = null;
        userType = UserType.NULL_TYPE;
        loginChannel = null;
        bindType = null;
        setRoleInfo(null, null, null, null);
    }

    public StorePurchaseData getPreRegisterPurchase() {
        return preRegisterPurchase;
    }

    /**
     * The pre-register product found among the user's purchases.
     */
    public void setPreRegisterPurchase(StorePurchaseData preRegisterPurchase) {
        this.preRegisterPurchase = preRegisterPurchase;
    }

    public void clearPreRegisterPurchase() {
        preRegisterPurchase = null;
        preRegisterRewardAvailable = false;
    }

    public void setPreRegisterRewardAvailable(boolean available) {
        this.preRegisterRewardAvailable = available;
    }

    /**
     * The user pre-registered: the purchase history held the pre-register product and its reward is waiting.
     */
    public boolean isPreRegisterUser() {
        return preRegisterRewardAvailable;
    }

    /**
     * This install holds the pre-register purchase.
     */
    public boolean isPreRegisterInstall() {
        return preRegisterPurchase != null;
    }

    /**
     * Listeners for the pre-register reward flow: each finished stage is tracked as a
     * "custom_pre_register_reward" event.
     */
    public PurchaseListener.ListenerFactory getPurchaseListenerFactory() {
        return new PurchaseListener.ListenerFactory() {
            @Override
            public PurchaseListener create() {
                return new PurchaseListener() {
                    @Override
                    public void deliverEnd(int resultCode, String errMsg, StorePurchaseData data) {
                        trackStage("deliver_end", resultCode, errMsg);
                    }

                    @Override
                    public void consumeEnd(int resultCode, String errMsg, StorePurchaseData data) {
                        trackStage("consume_end", resultCode, errMsg);
                    }
                };
            }
        };
    }

    private void trackStage(String stage, int resultCode, String msg) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("resultCode", resultCode);
        params.put("msg", msg);
        RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", stage, params);
    }
}
