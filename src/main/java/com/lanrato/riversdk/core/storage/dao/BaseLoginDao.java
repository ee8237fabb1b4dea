package com.lanrato.riversdk.core.storage.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefsUtil;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;

import org.json.JSONObject;

/**
 * What a login keeps on the device (SharedPreferences "riversdk_common"): the user the server answered,
 * the account and the type logged in with, the device's gp id, the reported role and the bind info.
 */
public class BaseLoginDao {

    public static final String TAG = "BaseLoginDao";

    public static String commonPrefsName = "riversdk_common";

    private static final String PREF_LAST_USER_TYPE = "PREF_LAST_USER_TYPE";

    private static final String PREF_USER_ID = "PREF_USER_ID";
    private static final String PREF_LOGIN_ACCOUNT = "PREF_LOGIN_ACCOUNT";
    private static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    private static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    private static final String PREF_SID = "PREF_SID";

    private static final String PREF_ACCOUNT = "PREF_ACCOUNT";
    private static final String PREF_FACEBOOK_LOGIN = "PREF_FACEBOOK_LOGIN";

    private static final String PREF_SERVER_ID = "PREF_SERVER_ID";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    /**
     * Keeps the user the login answered (data: ID, LOGIN_ACCOUNT, LOGIN_TOKEN, GAME_TOKEN, SID) and makes it
     * the session's user.
     */
    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        String userId = data.optString("ID");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String loginToken = data.optString("LOGIN_TOKEN");
        String gameToken = data.optString("GAME_TOKEN");
        LogHelper.i(TAG, "saveUserInfo userType = " + userType + " userId = " + userId);

        SharedPrefsUtil.putString(context, commonPrefsName, PREF_USER_ID, userId);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_LOGIN_ACCOUNT, loginAccount);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_LOGIN_TOKEN, loginToken);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_GAME_TOKEN, gameToken);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_SID, data.optString("SID"));

        AnalyticsManager session = AnalyticsManager.getInstance();
        session.setUserId(userId);
        session.setLoginAccount(loginAccount);
        session.setLoginToken(loginToken);
        session.setToken(gameToken);
        session.setUserType(userType);
    }

    /**
     * Keeps the account logged in with (the password is not kept on the device) and the type, which the next
     * login starts with.
     */
    public void saveLoginAccount(Context context, String account, String password, UserType userType) {
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_ACCOUNT, account);
        setLastUserType(context, userType);
        AnalyticsManager.getInstance().setUserType(userType);
    }

    /**
     * Keeps every string of the bundle under its key.
     */
    public void saveBundle(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            SharedPrefsUtil.putString(context, commonPrefsName, key, bundle.getString(key));
        }
    }

    public void saveGpId(Activity activity, String gpId) {
        ConfigManager.getInstance().saveLoginId(activity, gpId);
    }

    public void setLastUserType(Context context, UserType userType) {
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_LAST_USER_TYPE, userType.name());
    }

    public void saveUserType(Context context, UserType userType) {
        setLastUserType(context, userType);
    }

    /**
     * The name of the type last logged in with, null before any login.
     */
    public String getLastUserType(Activity activity) {
        return SharedPrefsUtil.getString(activity, commonPrefsName, PREF_LAST_USER_TYPE, null);
    }

    public void setFacebookLogin(Context context, boolean facebookLogin) {
        SharedPrefsUtil.putBoolean(context, commonPrefsName, PREF_FACEBOOK_LOGIN, facebookLogin);
    }

    /**
     * Forgets the user logged in and the role reported for it.
     */
    public void logout(Context context) {
        LogHelper.i(TAG, "logout");
        for (String key : new String[]{PREF_USER_ID, PREF_LOGIN_ACCOUNT, PREF_LOGIN_TOKEN, PREF_GAME_TOKEN, PREF_SID,
                PREF_ACCOUNT}) {
            SharedPrefsUtil.putString(context, commonPrefsName, key, "");
        }
        saveRoleInfo(context, "", "", "", "");
    }

    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_SERVER_ID, serverId);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_ROLE_ID, roleId);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_ROLE_NAME, roleName);
        SharedPrefsUtil.putString(context, commonPrefsName, PREF_ROLE_LEVEL, roleLevel);
    }

    public String getServerId(Context context) {
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_SERVER_ID, "");
    }

    public String getRoleId(Context context) {
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_ROLE_LEVEL, "");
    }
}
