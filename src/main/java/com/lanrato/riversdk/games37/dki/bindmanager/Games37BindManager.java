/*
 * Binds and unbinds Google and Facebook accounts to the logged-in account through signed HTTP
 * requests. bind and unbind first run a platform login and continue only if it succeeds. bind then
 * enters the base class flow, and unbind picks a per-type endpoint. Each request takes product,
 * game code and secret from ConfigManager and login account, token and server id from
 * AnalyticsManager, then signs a fixed concatenation of fields. A result of 1 is saved through
 * JapanLoginDao and reported as a map. Any other outcome goes to the callback's error or failure
 * path.
 */
package com.lanrato.riversdk.games37.dki.bindmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.account.manager.BaseBindManager;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdk.games37.model.UserBindInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Games37BindManager extends BaseBindManager {

    public static final String TAG = "Games37BindManagerImpl";

    /**
     * Class initialization creates the single instance once, on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final Games37BindManager INSTANCE = new Games37BindManager();
    }

    public static Games37BindManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void bind(final Activity activity, final UserType userType,
                     final ResultCallback<Map<String, String>> callback) {
        // The login result map is discarded and only success matters. Errors and failures are
        // forwarded with their original codes and messages.
        LoginManagerImpl.getInstance().handlePlatformLogin(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int requestCode, Map<String, String> result) {
                bindAccount(activity, userType, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int eventCode, String eventMsg) {
                callback.onFailure(eventCode, eventMsg);
            }
        });
    }

    public void unbind(final Activity activity, final UserType userType, final ResultCallback<Map<String, String>> callback) {

        // This uses the same gate as bind, so unbinding also needs a successful platform sign-in
        // of the same type first.
        LoginManagerImpl.getInstance().handlePlatformLogin(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int requestCode, Map<String, String> result) {
                unbindByType(activity, userType, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int eventCode, String eventMsg) {
                callback.onFailure(eventCode, eventMsg);
            }
        });
    }

    // Delegates to the base class handling
    private void bindAccount(Activity activity, UserType type, ResultCallback<Map<String, String>> callback) {
        bindWithPlatform(activity, type, callback);
    }

    private void unbindByType(Activity activity, UserType type, ResultCallback<Map<String, String>> callback) {

        // Only Google and Facebook have unbind endpoints. For any other type, no request is sent.
        switch (type) {
            case GOOGLE_TYPE:
                unbindGoogle(activity, callback);
                break;
            case FACEBOOK_TYPE:
                unbindFacebook(activity, callback);
                break;
            default:
                break;
        }
    }

    private void unbindGoogle(Activity activity, ResultCallback<Map<String, String>> callback) {
        String serverUrl = "https://account-api.example/unbind_gp/v2";
        requestServerUnbind(activity, serverUrl, UserType.GOOGLE_TYPE, callback);
    }

    private void unbindFacebook(Activity activity, ResultCallback<Map<String, String>> callback) {
        String serverUrl = "https://account-api.example/unbind_fb/v2";
        requestServerUnbind(activity, serverUrl, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    protected void requestServerFacebookBind(final Activity activity, String userId, String accessToken,
                                             String businessToken, boolean forceExistLogin, final ResultCallback<Map<String, String>> callback) {
        // userId and forceExistLogin are accepted here but do not enter the request.
        LogHelper.i(TAG, "requestServerFacebookBind");

        AnalyticsManager.getInstance().setBindType("fb");

        String gameId = ConfigManager.getInstance().getConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getConfig().getStringData("GAMECODE");
        String gameServer = AnalyticsManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();

        String secretKey = ConfigManager.getInstance().getConfig().getStringData("SECRETKEY");
        String appId = ConfigManager.getInstance().getConfig().getStringData("FACEBOOK_APP_ID");

        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String loginToken = AnalyticsManager.getInstance().getLoginToken();

        //loginAccount+appId+accessToken+businessToken+gameCode+ timestamp +secretKey
        String rawSign = loginAccount + appId + accessToken + businessToken + gameCode + timeStamp + secretKey;
        // A null value in the concatenation is added as the text "null". Example: account "u1",
        // app id "a", access token "t", business token "b", game code "g" and timestamp "100" give
        // "u1atbg100" followed by the secret key, and that string is encrypted.
        String sign = EncryptUtils.encrypt(rawSign);

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("accessToken", accessToken);
        params.putString("businessToken", businessToken);
        params.putString("appId", appId);
        params.putString("loginAccount", loginAccount);
        params.putString("loginToken", loginToken);
        params.putString("sign", sign);
        params.putString("type", "1");
        params.putString("gameServerId", gameServer);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity entity = RequestEntity.obtain(params);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResult(activity, response, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String message) {
                // Transport-level errors use code 10001. A server reply that is not a success goes
                // to onFailure with code 0 instead.
                callback.onError(10001, message);
            }
        };
        HttpRequestManager.getInstance().request(activity, "https://account-api.example/bind_fb/v2", entity, true, jsonCallback);
    }

    @Override
    protected void requestServerGoogleBind(final Activity activity, String userId, String code,
                                           String idToken, boolean forceExistLogin, final ResultCallback<Map<String, String>> callback) {

        // Unlike the Facebook path, the signature here covers the authorization code but not
        // idToken, which is sent only as a plain parameter.
        LogHelper.d(TAG, "requestServerGoogleBind");

        AnalyticsManager.getInstance().setBindType("google");

        String gameId = ConfigManager.getInstance().getConfig().getStringData("PRODUCTID");
        String gameServer = AnalyticsManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();

        String secretKey = ConfigManager.getInstance().getConfig().getStringData("SECRETKEY");
        String gameCode = ConfigManager.getInstance().getConfig().getStringData("GAMECODE");
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String loginToken = AnalyticsManager.getInstance().getLoginToken();

        //loginAccount+code+gameCode+timeStamp+SECRETKEY
        String rawSign = loginAccount + code + gameCode + timeStamp + secretKey;
        String sign = EncryptUtils.encrypt(rawSign);

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("idToken", idToken);
        params.putString("code", code);
        params.putString("loginAccount", loginAccount);
        params.putString("sign", sign);
        params.putString("loginToken", loginToken);
        params.putString("type", "1");
        params.putString("gameServerId", gameServer);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity entity = RequestEntity.obtain(params);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResult(activity, response, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String message) {
                callback.onError(10001, message);
            }
        };
        HttpRequestManager.getInstance().request(activity, "https://account-api.example/bind_gp/v2", entity, true, jsonCallback);
    }

    private void handleBindResult(Activity activity, JSONObject response, UserType bindType, ResultCallback<Map<String, String>> callback) {
        // org.json optInt returns 0 when "result" is missing or not numeric, so such a reply takes
        // the failure branch.
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");
        if (result == 1) {
            // The bind info is saved before the result map is built, and the application context
            // is passed so the store does not hold the Activity.
            JapanLoginDao.getInstance().saveUserBindInfo(activity.getApplicationContext(), bindType, data);
            Map<String, String> resultMap = buildBindResult(bindType, msg, data);
            callback.onSuccess(1, resultMap);
        } else {
            handleBindFailure(activity, bindType, msg, data, callback);
        }
    }

    private void handleBindFailure(Activity activity, UserType type, String message, JSONObject data, ResultCallback<Map<String, String>> callback) {
        // type and data are passed in but only the server message reaches the caller, always with
        // code 0.
        callback.onFailure(0, message);
    }

    private Map<String, String> buildBindResult(UserType bindType, String msg, JSONObject data) {
        Map<String, String> resultMap = new HashMap<>();
        // When the reply has no data object, the caller gets an empty map, without even "msg".
        if (data == null) {
            return resultMap;
        }
        resultMap.put("msg", msg);
        // These flags and names come from the UserBindInfo singleton, not from the data object;
        // data is only checked for null.
        resultMap.put("IS_BIND_GP", UserBindInfo.getInstance().getIsBindGp());
        resultMap.put("GP_NAME", UserBindInfo.getInstance().getGpName());
        resultMap.put("IS_BIND_FB", UserBindInfo.getInstance().getIsBindFb());
        resultMap.put("FB_NAME", UserBindInfo.getInstance().getFbName());
        return resultMap;
    }


    private void requestServerUnbind(final Activity activity, String serverUrl, final UserType type, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerUnbind");

        String gameId = ConfigManager.getInstance().getConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getConfig().getStringData("GAMECODE");
        String gameServer = AnalyticsManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getConfig().getStringData("SECRETKEY");
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String loginToken = AnalyticsManager.getInstance().getLoginToken();
        // This stays empty for a type other than Google or Facebook, and the empty value is still
        // signed and sent.
        String bindAccount = "";

        if (type == UserType.GOOGLE_TYPE) {
            bindAccount = UserBindInfo.getInstance().getGoogleAccount();

        } else if (type == UserType.FACEBOOK_TYPE) {
            bindAccount = UserBindInfo.getInstance().getFbAccount();
        }

        //loginAccount+bindAccount+gameCode+timeStamp+secretKey
        String rawSign = loginAccount + bindAccount + gameCode + timeStamp + secretKey;
        String sign = EncryptUtils.encrypt(rawSign);

        Bundle paramsBody = new Bundle();
        paramsBody.putString("timeStamp", timeStamp);
        paramsBody.putString("loginAccount", loginAccount);
        paramsBody.putString("sign", sign);
        paramsBody.putString("loginToken", loginToken);
        paramsBody.putString("bindAccount", bindAccount);
        paramsBody.putString("gameServerId", gameServer);
        paramsBody.putString("gameId", gameId);
        paramsBody.putString("gameCode", gameCode);

        RequestEntity entity = RequestEntity.obtain(paramsBody);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // The application context is handed on because the result handler only needs it
                // for storage.
                handleUnbindResult(activity.getApplicationContext(), response, type, callback);
            }

            @Override
            public void callbackError(String message) {
                callback.onError(10001, message);
            }
        };

        HttpRequestManager.getInstance().request(activity, serverUrl, entity, true, jsonCallback);
    }

    private void handleUnbindResult(Context context, JSONObject response, UserType type, ResultCallback<Map<String, String>> callback) {
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");

        if (result == 1) {
            // As with binding, the new bind info is stored before the map is read from
            // UserBindInfo.
            JapanLoginDao.getInstance().saveUserBindInfo(context, type, data);
            Map<String, String> resultMap = buildBindResult(type, msg, data);

            // Unbinding the account currently logged in forces a logout
            if (type == AnalyticsManager.getInstance().getUserType()) {
                resultMap.put("ISLOGOUT", "1");
                // The in-memory type and the stored type are both reset so they stay in agreement
                // after the logout.
                AnalyticsManager.getInstance().setUserType(UserType.ANYNOMOUS_TYPE);
                JapanLoginDao.getInstance().saveUserType(context, UserType.ANYNOMOUS_TYPE);
            } else {
                // The "ISLOGOUT" key is present in every success map, so callers can read it
                // without a null check.
                resultMap.put("ISLOGOUT", "0");
            }

            callback.onSuccess(1, resultMap);
        } else {
            // As with binding, a server rejection uses code 0 and a transport error uses 10001.
            callback.onFailure(0, msg);
        }
    }

}
