/*
 * Runs the SDK's login flows. It picks a login type (anonymous device id, Facebook, Google or the
 * Huawei branch), builds a signed request bundle from game config values and posts it through
 * HttpRequestManager. Each successful HTTP reply from the three request methods shown goes into
 * handleCallbackSuccess. On result 1 that method stores user and bind info through JapanLoginDao
 * and flattens the reply into a string map; any other result goes to handleCallbackError for
 * fallback or failure. Switching accounts and re-login first run handlePlatformLogin to sign out
 * the platform session, and notifySwitchResult reshapes a result for the registered SWITCH
 * callback.
 */
package com.lanrato.riversdk.games37.dki.bindmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.auth.manager.BaseLoginManager;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.PurchaseActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdk.games37.model.UserBindInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The instance comes from getInstance. loginWithPlatform, signOutPlatform, reportLoginError and
 * isThirdPartyType are inherited from BaseLoginManager, and loginWithFacebook and loginWithGoogle
 * override its hooks.
 */
public class LoginManagerImpl extends BaseLoginManager {

    public static final String LOG_TAG = "Games37LoginManagerImpl";

    /**
     * Key read from the switch DataBundle in both switchAccount and doSwitchAccount; its value is
     * turned into a UserType with UserType.toUserType.
     */
    public static final String USER_TYPE_KEY = "USERTYPE";
    public static final String FB_LOGIN_BEHAVIOR_KEY = "FB_LOGINBEHAVIOR";
    public static final String CODE_89 = "89";
    /**
     * ERROR_CODE value that, during a Facebook auto login, makes loginWithFacebookCode sign out of
     * Facebook and log in again instead of failing.
     */
    public static final String FACEBOOK_CODE = "190";

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches Holder. Class
     * initialization runs once, so concurrent first calls still get the same object.
     */
    private static final class Holder {
        private static final LoginManagerImpl INSTANCE = new LoginManagerImpl();
    }

    public static LoginManagerImpl getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * 通过SDK传递的字段登录
     *
     * @param context
     * @param account
     * @param password
     * @param twoSign
     * @param opcode
     * @param isAutoLogin
     * @param callback
     */
    private void loginWithSdkParams(final Activity context, String account, String password, String twoSign,
            String opcode, boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
    }

    /**
     * 通过 gpId 匿名登录
     */
    private void loginAnonymous(final Activity activity, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback) {
        AnalyticsManager.getInstance().setLoginChannel("mac");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");
        // A stored gpId is reused. When none is configured, a UUID from DeviceUtils is generated
        // and saved through JapanLoginDao, and that value is sent as both loginId and gpid.
        String uniqGpId = ConfigManager.getInstance().getGpId();
        if (StringUtils.isEmpty(uniqGpId)) {
            DeviceUtils deviceUtils = new DeviceUtils(activity);
            uniqGpId = deviceUtils.getUuid().toString();
            JapanLoginDao.getInstance().saveGpId(activity, uniqGpId);
        }
        // The signature covers gpId + gameCode + timeStamp + secretKey in that order. The secret
        // key itself is never put in the bundle, and any change to the order or fields changes the
        // sign value.
        String sign = EncryptUtils.encode(uniqGpId + gameCode + timeStamp + secretKey);

        Bundle data = new Bundle();
        data.putString("loginId", uniqGpId);
        data.putString("timeStamp", timeStamp);
        data.putString("gpid", uniqGpId);
        data.putString("gameCode", gameCode);
        data.putString("gameId", gameId);
        data.putString("sign", sign);
        RequestEntity entity = RequestEntity.obtain(data);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String response) {
                // Transport failures are reported under channel "dirlogin" and then surface as
                // onError 10001, the same code loginByType uses when there is no network.
                BaseLoginManager.reportLoginError(activity.getApplicationContext(),
                        2,
                        "dirlogin",
                        response);
                callback.onError(10001, response);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                // isAutoLogin is passed through so handleCallbackError can decide whether a
                // fallback login is allowed.
                handleCallbackSuccess(activity, UserType.ANYNOMOUS_TYPE, response, isAutoLogin, callback);
            }
        };

        HttpRequestManager.getInstance().request(activity, "https://passport.example/direct_login/v2", entity,
                true, jsonCallback);
    }

    private void loginHuawei(final Activity activity, boolean isAutoLogin,
            ResultCallback<Map<String, String>> callback) {
    }

    public void loginWithLastUserType(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        boolean isAutoLogin = false;
        String userTypeString = null;
        UserType userType = UserType.NULL_TYPE;
        String publishPlatform = ConfigManager.getInstance().getPlatformConfig()
                .getStringData("RiverSDK.PublishPlatform");
        userTypeString = JapanLoginDao.getInstance().getLastUserType(activity);

        // With no stored type, or a stored type equal to NULL_TYPE's string (the value logoutAll
        // writes), the default is chosen and isAutoLogin stays false. Example: nothing stored and
        // publish platform "googleplay" gives ANYNOMOUS_TYPE, not auto.
        if (StringUtils.isEmpty(userTypeString) || userType.toString().equals(userTypeString)) {
            userType = "huawei".equals(publishPlatform) ? UserType.HUAWEI_TYPE :
                    UserType.ANYNOMOUS_TYPE;
        } else {
            userType = UserType.toUserType(userTypeString);
            // A stored type marks this as an auto login, which enables the fallbacks in
            // handleCallbackError.
            isAutoLogin = true;
        }

        loginByType(activity, userType, isAutoLogin, callback);
    }

    /**
     * 处理登录接口返回结果
     *
     * @param callback
     */
    private void handleCallbackSuccess(final Activity activity, UserType loginType, JSONObject response,
                                       boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {

        LogHelper.i(LOG_TAG, " handleCallbackSuccess userType = " + loginType +
                " result = " + (response == null ? "null" : response.optInt("result")));

        // optInt returns 0 when "result" is missing, so only an explicit 1 counts as success.
        if (response != null) {
            int result = response.optInt("result");
            String msg = response.optString("msg");

            JSONObject data = response.optJSONObject("data");
            if (1 == result) {
                // Persistence runs before buildLoginResult. That method reads the bind fields from
                // the UserBindInfo singleton, and the login account is saved with empty account
                // and password strings.
                JapanLoginDao.getInstance().saveUserInfo(activity.getApplicationContext(), loginType, data);
                JapanLoginDao.getInstance().saveLoginAccount(activity.getApplicationContext(), "", "", loginType);

                JapanLoginDao.getInstance().saveUserBindInfo(activity.getApplicationContext(), loginType, data);

                buildLoginResult(loginType, msg, data, callback);


            } else {// 登录错误处理
                // Every non-1 result lands here, with data possibly null when the reply has no
                // "data" object.
                handleCallbackError(activity, loginType, msg, data, isAutoLogin, callback);
            }
        }
    }

    /**
     * 构造登录结果
     *
     * @param loginType
     * @param msg
     * @param data
     * @param callback
     */
    private void buildLoginResult(UserType loginType, String msg, JSONObject data,
            ResultCallback<Map<String, String>> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // optString returns "" for absent keys, so a missing field shows up as an empty string in
        // the map rather than null.
        String uid = data.optString("ID");
        String timeStamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");

        // USER_TYPE comes from the requested login type, not from the reply. notifySwitchResult
        // reads USER_TYPE, msg, UID, GAME_TOKEN, TIMESTAMP and SID from this map, so these key
        // names have to stay in step.
        map.put("USER_TYPE", loginType.toString());
        map.put("UID", uid);
        map.put("msg", msg);
        map.put("TIMESTAMP", timeStamp);
        map.put("LOGIN_ACCOUNT", loginAccount);
        map.put("GAME_TOKEN", gameToken);
        map.put("LOGIN_TOKEN", loginToken);
        map.put("IS_BIND_GP", UserBindInfo.getInstance().getIsBindGp());
        map.put("GP_NAME", UserBindInfo.getInstance().getGpName());
        map.put("IS_BIND_FB", UserBindInfo.getInstance().getIsBindFb());
        map.put("FB_NAME", UserBindInfo.getInstance().getFbName());
        map.put("SID", data.optString("SID"));
        // channelId is fixed here, whereas notifySwitchResult takes its channelId from the
        // RiverSDK.PublishPlatform setting.
        map.put("channelId", "googlePlay");

        // Code 1 is the success code that notifySwitchResult checks for.
        callback.onSuccess(1, map);
    }

    /**
     * 处理 loginType 登录失败后的错误
     *
     * @param loginType
     * @param msg
     * @param data
     * @param isAutoLogin
     * @param callback
     */
    private void handleCallbackError(final Activity activity, UserType loginType, String msg, JSONObject data,
                                     boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        // Fallbacks apply only to auto logins that returned data. Example: an auto Google login
        // with ERROR_CODE "1" switches to anonymous login, and a Facebook auto login with other
        // codes goes to loginWithFacebookCode. Everything else ends in onFailure(0, msg).
        if (isAutoLogin && data != null) {
            final String errorCode = data.optString("ERROR_CODE");
            // 第三方账号自动登录失败时改用匿名登录
            if ("1".equals(errorCode) && BaseLoginManager.isThirdPartyType(loginType)) {
                loginAndReport(activity, loginType, isAutoLogin, callback);
            } else {
                if (loginType == UserType.FACEBOOK_TYPE) {
                    loginWithFacebookCode(activity, errorCode, msg, isAutoLogin, callback);
                } else {
                    callback.onFailure(0, msg);
                }
            }
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * 登录并上报
     *
     * @param loginType
     * @param isAutoLogin
     * @param callback
     */
    private void loginAndReport(final Activity activity, final UserType loginType,
            final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        // The anonymous login starts with the caller's callback. The platform sign-out runs right
        // after without being awaited, and its outcome is not passed to the caller.
        loginAnonymous(activity, isAutoLogin, callback);
        handlePlatformLogin(activity, loginType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> resultData) {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onFailure(int failureCode, String reason) {

            }
        });
    }

    /**
     * 处理 Facebook 错误码
     *
     * @param activity
     * @param errorCode
     * @param msg
     * @param isAutoLogin
     * @param callback
     */
    private void loginWithFacebookCode(final Activity activity, final String errorCode,
            String msg, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        // Only FACEBOOK_CODE triggers a retry. The Facebook session is signed out first
        // (handlePlatformLogin reports success right after signOutPlatform), then
        // loginWithPlatform runs again with an empty Bundle, keeping isAutoLogin.
        if (FACEBOOK_CODE.equals(errorCode)) {
            handlePlatformLogin(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int resultCode, Map<String, String> resultData) {
                    loginWithPlatform(activity, UserType.FACEBOOK_TYPE, isAutoLogin, new Bundle(), callback);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    callback.onError(errorCode, msg);
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    callback.onFailure(failureCode, msg);
                }
            });
        } else {
            // Any other Facebook error code is returned as a failure with the server message.
            callback.onFailure(0, msg);
        }
    }

    /**
     * fb登录
     *
     * @param context
     * @param declinedPermissions
     * @param accessToken
     * @param userId
     * @param isAutoLogin
     * @param callback
     */
    @Override
    protected void loginWithFacebook(final Activity context, String declinedPermissions, String accessToken,
            String userId, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        AnalyticsManager.getInstance().setLoginChannel("fb");
        String timeStamp = ActivityUtils.getTimeStamp();
        String appId = ConfigManager.getInstance().getGameConfig().getStringData("FACEBOOK_APP_ID");
        String gameCode = ConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");
        // The Facebook signature concatenates appId + userId + accessToken + gameCode + timeStamp
        // + secretKey; userId is sent under the name businessToken.
        String sign = EncryptUtils
                .encode(appId + userId + accessToken + gameCode + timeStamp + secretKey);
        Bundle data = new Bundle();
        data.putString("accessToken", accessToken);
        data.putString("appId", appId);
        data.putString("businessToken", userId);

        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", gameId);
        data.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(data);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String response) {
                // Transport failures are reported under channel "facebook" and surface as onError
                // 10001.
                BaseLoginManager.reportLoginError(context.getApplicationContext(),
                        2,
                        "facebook", response);
                callback.onError(10001, response);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(context, UserType.FACEBOOK_TYPE, response, isAutoLogin, callback);
            }
        };

        HttpRequestManager.getInstance().request(context, "https://passport.example/facebook/v3", entity, true, jsonCallback);
    }


    /**
     * 登出所有账号
     */
    private void logoutAll(Context activity) {

        // Clears analytics login info, the stored session, the Facebook flag and the last user
        // type. Because NULL_TYPE is written, the next loginWithLastUserType takes the default
        // type without auto login.
        AnalyticsManager.getInstance().resetLoginInfo();

        JapanLoginDao.getInstance().logout(activity);

        JapanLoginDao.getInstance().setFacebookLogin(activity, false);

        JapanLoginDao.getInstance().setLastUserType(activity, UserType.NULL_TYPE);
    }

    /**
     * 处理平台登录动作
     *
     * @param context
     * @param userType
     * @param callback
     */
    public void handlePlatformLogin(Context context, UserType userType,
            ResultCallback<Map<String, String>> callback) {
        Map<String, String> resultMap = new HashMap<String, String>();
        // The cast requires an Activity; passing any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        switch (userType) {
            case FACEBOOK_TYPE: {
                // Facebook sign-out gets no callback, so success is reported at once with an empty
                // map without waiting for it.
                signOutPlatform(activity, UserType.FACEBOOK_TYPE, null);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
            }
            break;
            case GOOGLE_TYPE: {
                // For Google, the caller's callback goes to signOutPlatform, which then decides
                // when and how the result is reported.
                signOutPlatform(activity, UserType.GOOGLE_TYPE, callback);
            }
            break;
            default: {
                // Any other type needs no sign-out and succeeds immediately. The callback may be
                // null in this branch and in the Facebook branch.
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
            }
        }
    }

    /**
     * Google 登录
     *
     * @param context
     * @param clientId
     * @param code
     * @param idToken
     * @param isAutoLogin
     * @param callback
     */
    @Override
    protected void loginWithGoogle(final Activity context, String clientId, String code,
            String idToken, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        AnalyticsManager.getInstance().setLoginChannel("google");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        // The Google signature covers code + gameCode + timeStamp + secretKey only; idToken is
        // sent but not part of the signed string.
        String sign = EncryptUtils.encode(code + gameCode + timeStamp
                + ConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY"));
        Bundle data = new Bundle();
        data.putString("code", code);
        data.putString("idToken", idToken);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", gameId);
        data.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(data);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String response) {
                // Transport failures are reported under channel "google" and surface as onError
                // 10001.
                BaseLoginManager.reportLoginError(context.getApplicationContext(),
                        2,
                        "google", response);
                callback.onError(10001, response);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(context, UserType.GOOGLE_TYPE, response, isAutoLogin, callback);
            }
        };

        HttpRequestManager.getInstance().request(context, "https://passport.example/google/v3", entity, true, jsonCallback);
    }

    /**
     * 切换账号
     *
     * @param context
     * @param switchData
     * @param callback
     */
    public void switchAccount(final Activity context, final DataBundle switchData,
            final ResultCallback<Map<String, String>> callback) {
        // The platform session for the target type is signed out before the switch login starts.
        // The login itself runs only from onSuccess, and errors and failures are forwarded
        // unchanged.
        UserType userType = UserType.toUserType(switchData.getStringData(USER_TYPE_KEY));
        handlePlatformLogin(context, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> resultData) {
                doSwitchAccount(context, switchData, callback);
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }

            @Override
            public void onFailure(int failureCode, String reason) {
                callback.onFailure(failureCode, reason);
            }
        });
    }

    /**
     * 重新登陆
     *
     * @param activity 当前 Activity
     * @param callback
     */
    public void reLogin(Context activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Clears all stored login state, then signs out the platform. No new login is started
        // here; the callback receives handlePlatformLogin's result.
        logoutAll(activity);
        handlePlatformLogin(activity, userType, callback);
    }

    /**
     * 登录行为 loginType 调用
     *
     * @param activity
     * @param loginType
     * @param isAutoLogin
     * @param callback
     */
    public void loginByType(Activity activity, UserType loginType, boolean isAutoLogin,
            ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, "doLoginAction loginType = " + loginType);
        // The network check runs before any request. When offline, the caller gets onError 10001
        // with the localized "d1_network_error_notice" string.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(10001,
                    activity.getString(ResourceUtils.getStringId(activity, "d1_network_error_notice")));
            return;
        }

        switch (loginType) {
            case HUAWEI_TYPE: {
                // The Huawei branch goes to loginHuawei with the same arguments.
                loginHuawei(activity, isAutoLogin, callback);
            }
            break;
            case ANYNOMOUS_TYPE: {
                loginAnonymous(activity, isAutoLogin, callback);
            }
            break;
            case FACEBOOK_TYPE: {
                // Facebook and Google both go through the inherited loginWithPlatform with an
                // empty Bundle.
                loginWithPlatform(activity, loginType, isAutoLogin, new Bundle(), callback);
            }
            break;
            case GOOGLE_TYPE: {
                loginWithPlatform(activity, loginType, isAutoLogin, new Bundle(), callback);
            }
            break;
            // Any other type, such as NULL_TYPE, matches no case and invokes no callback.
            default:
                break;
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param switchData
     * @param callback
     */
    private void doSwitchAccount(final Activity activity, final DataBundle switchData,
            final ResultCallback<Map<String, String>> callback) {
        // The login type is read again from switchData because switchAccount only passes the
        // bundle through its sign-out callback.
        UserType loginType = UserType.toUserType(switchData.getStringData(USER_TYPE_KEY));
        LogHelper.i(LOG_TAG, "doSwitchAccountAction loginType = " + loginType);
        // The network check is repeated here because the platform sign-out runs first in
        // switchAccount.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(10001,
                    activity.getString(ResourceUtils.getStringId(activity, "d1_network_error_notice")));
            return;
        }

        switch (loginType) {
            case ANYNOMOUS_TYPE: {
                // Switch logins always pass isAutoLogin false, so handleCallbackError never falls
                // back and reports onFailure instead.
                loginAnonymous(activity, false, callback);
            }
            break;
            case FACEBOOK_TYPE: {
                // Only the Facebook switch forwards the caller's switchData bundle; Google gets an
                // empty Bundle, and there is no Huawei case.
                loginWithPlatform(activity, loginType, false, switchData.getData(), callback);
            }
            break;
            case GOOGLE_TYPE: {
                loginWithPlatform(activity, loginType, false, new Bundle(), callback);
            }
            break;
            default:
                break;
        }
    }

    //switch刷新账号回调
    public static void notifySwitchResult(Activity activity, int resultCode, String msg, Map<String, String> resultData) {
        // Nothing happens unless a SWITCH callback is registered with SDKCallbackInstance.
        PurchaseActionCallback callback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            // On code 1 the buildLoginResult map is renamed for the game: UID becomes userId and
            // GAME_TOKEN becomes sign. Device id, game code, publish platform and bind info are
            // added, and resultData must be non-null here.
            if (resultCode == 1) {
                result.put("userType", resultData.get("USER_TYPE"));
                result.put("msg", resultData.get("msg"));
                result.put("userId", resultData.get("UID"));
                result.put("sign", resultData.get("GAME_TOKEN"));
                result.put("timeStamp", resultData.get("TIMESTAMP"));
                result.put("SID", resultData.get("SID"));
                result.put("device", ConfigManager.getInstance().getDeviceId());
                result.put("gameCode",
                        ConfigManager.getInstance().getGameConfig().getStringData("GAMECODE"));
                result.put("channelId",
                        ConfigManager.getInstance().getPlatformConfig().getStringData("RiverSDK.PublishPlatform"));
                result.put("is_gp_bind", UserBindInfo.getInstance().getIsBindGp());
                result.put("gp_name", UserBindInfo.getInstance().getGpName());
                result.put("is_fb_bind", UserBindInfo.getInstance().getIsBindFb());
                result.put("fb_name", UserBindInfo.getInstance().getFbName());
                callback.onResult(1, result);
            } else {
                // Any other code passes through unchanged with only the message in the map.
                result.put("msg", msg);
                callback.onResult(resultCode, result);
            }
        }
    }
}
