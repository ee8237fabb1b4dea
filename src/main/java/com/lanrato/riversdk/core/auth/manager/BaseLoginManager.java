package com.lanrato.riversdk.core.auth.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.storage.dao.BaseLoginDao;

import java.util.HashMap;
import java.util.Map;

import platformsignin.PlatformSignIn;

/**
 * The platform side of a login: signs in on Facebook or Google and hands the tokens to the subclass, which logs
 * in on the game's server with them.
 */
public abstract class BaseLoginManager {

    public static final String TAG = "BaseLoginManager";

    /**
     * Tracks a failed login request: errorType, the login it was (e.g. "dirlogin", "facebook") and the message.
     */
    public static void reportLoginError(Context context, int errorType, String loginType, String msg) {
        LogHelper.e(TAG, "login error type = " + errorType + " login = " + loginType + " msg = " + msg);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("errorType", errorType);
        params.put("loginType", loginType);
        params.put("msg", msg);
        RiverDataMonitor.getInstance().trackEvent("custom_login", "login_error", params);
    }

    /**
     * A type that logs in through another platform's account.
     */
    public static boolean isThirdPartyType(UserType userType) {
        return userType == UserType.FACEBOOK_TYPE || userType == UserType.GOOGLE_TYPE
                || userType == UserType.HUAWEI_TYPE;
    }

    /**
     * Signs in on the platform of userType and hands the tokens to loginWithFacebook or loginWithGoogle.
     */
    public void loginWithPlatform(Activity activity, UserType userType, boolean isAutoLogin, Bundle extra,
            ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "loginWithPlatform userType = " + userType + " isAutoLogin = " + isAutoLogin
                + " extra = " + extra);
        switch (userType) {
            case FACEBOOK_TYPE: {
                PlatformSignIn.Account account = PlatformSignIn.getInstance()
                        .signIn(activity, PlatformSignIn.FACEBOOK);
                new BaseLoginDao().setFacebookLogin(activity, true);
                loginWithFacebook(activity, account.declinedPermissions, account.accessToken, account.userId,
                        isAutoLogin, callback);
            }
            break;
            case GOOGLE_TYPE: {
                PlatformSignIn.Account account = PlatformSignIn.getInstance()
                        .signIn(activity, PlatformSignIn.GOOGLE);
                loginWithGoogle(activity, account.clientId, account.accessToken, account.idToken, isAutoLogin, callback);
            }
            break;
            default:
                callback.onFailure(0, "no platform sign-in for " + userType);
                break;
        }
    }

    /**
     * Signs out of the platform of userType and calls back (if a callback is given).
     */
    public void signOutPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "signOutPlatform userType = " + userType);
        if (userType == UserType.FACEBOOK_TYPE) {
            PlatformSignIn.getInstance().signOut(activity, PlatformSignIn.FACEBOOK);
        } else if (userType == UserType.GOOGLE_TYPE) {
            PlatformSignIn.getInstance().signOut(activity, PlatformSignIn.GOOGLE);
        }
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("USER_TYPE", userType.toString());
            callback.onSuccess(1, result);
        }
    }

    protected abstract void loginWithFacebook(Activity context, String declinedPermissions, String accessToken,
            String userId, boolean isAutoLogin, ResultCallback<Map<String, String>> callback);

    protected abstract void loginWithGoogle(Activity context, String clientId, String code, String idToken,
            boolean isAutoLogin, ResultCallback<Map<String, String>> callback);
}
