package com.lanrato.riversdk.core.account.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;

import java.util.Map;

import platformsignin.PlatformSignIn;

/**
 * The platform side of binding: signs in on Facebook or Google and hands the tokens to the subclass, which binds
 * the platform account to the user logged in on the game's server.
 */
public abstract class BaseBindManager {

    public static final String TAG = "BaseBindManager";

    /**
     * Signs in on the platform of userType and hands the tokens to requestServerFacebookBind or
     * requestServerGoogleBind for the user logged in.
     */
    public void bindWithPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "bindWithPlatform userType = " + userType);
        String userId = AnalyticsManager.getInstance().getUserId();
        switch (userType) {
            case FACEBOOK_TYPE: {
                PlatformSignIn.Account account = PlatformSignIn.getInstance()
                        .signIn(activity, PlatformSignIn.FACEBOOK);
                requestServerFacebookBind(activity, userId, account.accessToken, account.userId, false, callback);
            }
            break;
            case GOOGLE_TYPE: {
                PlatformSignIn.Account account = PlatformSignIn.getInstance()
                        .signIn(activity, PlatformSignIn.GOOGLE);
                requestServerGoogleBind(activity, userId, account.accessToken, account.idToken, false, callback);
            }
            break;
            default:
                callback.onFailure(0, "no platform sign-in for " + userType);
                break;
        }
    }

    protected abstract void requestServerFacebookBind(Activity activity, String userId, String accessToken,
            String businessToken, boolean forceExistLogin, ResultCallback<Map<String, String>> callback);

    protected abstract void requestServerGoogleBind(Activity activity, String userId, String code, String idToken,
            boolean forceExistLogin, ResultCallback<Map<String, String>> callback);
}
