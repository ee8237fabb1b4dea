/*
 * Sends the SDK's business requests to the game server: entering a server with a role, fetching
 * store and support parameters, uploading a push token, counting notification opens, reading
 * remote config, reporting terms status and fetching a share reward. Each static method reads game
 * ids and keys from ConfigManager storage and login state from AnalyticsManager, packs them into a
 * Bundle, wraps it with RequestEntity.obtain and posts it through the HttpRequestManager
 * singleton. An anonymous JsonCallback then maps the reply onto the caller's ResultCallback, and
 * transport errors become onError with code 10001. A null reply body reaches no callback at all.
 */
package com.lanrato.riversdk.games37.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.notification.NotificationSettingsHelper;
import com.lanrato.riversdk.games37.login.JapanLoginDao;

import org.json.JSONObject;

/**
 * Business requests to the game server.
 * 
 */
public class BusinessCallUtil {
    /**
     * Log tag used by every request and response log line in this class.
     */
    public static final String TAG = "BusinessCallUtil";

    // 请求中传入需要执行的动作
    // 获取商城和客服所需的参数
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    // facebook分享联网执行的动作
    public static final String ACTION_FB_SHARE = "fb_share";

    /**
     * Reports the entered server and role.
     * 
     * @param activity activity
     * @param serverId serverId
     * @param roleId roleId
     * @param roleName roleName
     * @param callback 回调
     */
    public static void reportServerCode(final Activity activity, final String serverId, String roleId, String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverId + " roleId=" + roleId + " roleName=" + roleName);

        // Every value is read fresh on each call, so a login or config change made before this
        // call is picked up. The timestamp taken here is reused both inside the sign and in the
        // timeStamp field.
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        // The sign is EncryptUtils.encrypt over loginAccount, timeStamp and secretKey joined with
        // no separator. For account "u1", timestamp "123" and key "k", the input is "u1123k". The
        // loginName and timeStamp fields below carry the same values that went into it, while the
        // key itself is never put in the bundle.
        String sign = EncryptUtils.encrypt(loginAccount + timeStamp + secretKey);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);
        // 请求 json 参数
        bundleParams.putString("gameServerId", serverId);
        bundleParams.putString("loginName", loginAccount);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);

        // Only result 1 counts as success and hands the reply's data object, which optJSONObject
        // leaves null when absent, to onSuccess. Any other value, including a missing result that
        // optInt reads as 0, goes to onFailure with code 0 and the server's msg.
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.formatJson(jsonObject));
                // When the body is null both branches are skipped, so the caller's callback is
                // never invoked for that reply.
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + msg);
                // Errors reported by HttpRequestManager reach the caller as onError with the fixed
                // code 10001, kept apart from the 0 used when the server answers with a non-1
                // result.
                callback.onError(10001, msg);
            }
        };
        // 发起请求
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        // The activity itself is handed to the request here, while getUserCenterInfo and
        // getShareReward pass the application context.
        httpRequestManager.request(activity, "https://sdk-passport.example/add_server", requestEntity, false, requestCallback);
    }

    /**
     * Get Commerce And Support WebView params
     * 
     * @param activity activity
     * @param callback callback
     */
    public static void getUserCenterInfo(final Activity activity, final ResultCallback<JSONObject> callback) {
        // No sign or timestamp is sent here: the game is identified by game_id, the operation by
        // the action field, and device and account travel together as one JSON string under
        // params.
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        Bundle bundleParams = new Bundle();
        bundleParams.putString("game_id", gameId);
        // 其他必须参数通过params与服务器传递
        JSONObject paramsJson = new JSONObject();
        // If either put throws, the exception is swallowed and params is still sent with whatever
        // keys were added before it, down to an empty object "{}", so the request always goes out.
        try {
            // 设备信息
            paramsJson.put("device", ConfigManager.getInstance().getDeviceInfo());
            // 登录账号
            paramsJson.put("user", AnalyticsManager.getInstance().getLoginAccount());
        } catch (Exception e) {}
        // 其他参数
        bundleParams.putString("params", paramsJson.toString());
        // 发起请求的动作，传入get_sdk_param
        bundleParams.putString("action", ACTION_GET_SDK_PARAM);

        // 请求结果回调接口
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "getUserCenterInfo[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Unlike reportServerCode, a rejection forwards the server's own code field to
                    // onFailure (0 when absent), so callers can tell rejection reasons apart.
                    int errorCode = jsonObject.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getUserCenterInfo[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        callback.onSuccess(1, jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getUserCenterInfo[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(errorCode, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getUserCenterInfo[action = " + ACTION_GET_SDK_PARAM + "] callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // 向服务器发送请求
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        // The same execute endpoint also serves getShareReward; only the action value in the
        // bundle differs between the two calls.
        httpRequestManager.request(activity.getApplicationContext(), "https://events-api.example/river_sdk/execute", requestEntity, false, requestCallback);
    }

    /**
     * uploadTokenToServer
     * 
     * @param context context
     * @param token token
     * @param callback callback
     */
    public static void uploadFirebaseToken(Context context, String token, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer");
        // Game id, account and user id are read at call time, so an upload made before login sends
        // whatever AnalyticsManager holds at that moment.
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String userId = AnalyticsManager.getInstance().getUserId();
        // 上传到server，用于标识是哪个project
        String senderId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"));
        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("loginAccount", loginAccount);
        bundleParams.putString("devicePlate", "android");
        bundleParams.putString("firebaseToken", token);
        bundleParams.putString("userId", userId);
        bundleParams.putString("firebaseProjectId", senderId);
        // The current notification permission is sent as the string "1" when enabled and "0"
        // otherwise, checked against the application context at upload time.
        bundleParams.putString("isPushSettingOpened",
                NotificationSettingsHelper.isNotificationEnabled(context.getApplicationContext()) ? "1" : "0");

        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // Here a non-1 result goes to onError with code 0 rather than onFailure, and onSuccess
        // receives the server's msg string instead of the data object, matching the
        // ResultCallback<String> type.
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (resultCode == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + msg);
                callback.onError(10001, msg);
            }
        };
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        httpRequestManager.request(context, "https://events-api.example/game_message/collect_token", requestEntity, false, requestCallback);
    }

    /**
     * statisticNotificationClick
     * 
     * @param context context
     * @param sendID sendID
     * @param callback callback
     */
    public static void statisticNotificationClick(Context context, String sendID, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "statisticNotificationClick");
        Bundle bundleParams = new Bundle();
        // Only the send id is posted; no game id, account, timestamp or sign accompanies this
        // request.
        bundleParams.putString("SEND_ID", sendID);
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // The mapping matches uploadFirebaseToken: result 1 gives onSuccess(1, msg), any other
        // result onError(0, msg), and a null body calls nothing.
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (resultCode == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + msg);
                callback.onError(10001, msg);
            }
        };
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        httpRequestManager.request(context, "https://events-api.example/game_message/open_times", requestEntity, false, requestCallback);
    }

    /**
     * getGameRemoteConfigStatus
     * 
     * @param activity activity
     * @param callback callback
     */
    public static void getGameRemoteConfigStatus(final Activity activity, final ResultCallback<JSONObject> callback) {
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        // This sign covers gameId, gameCode, timeStamp and secretKey in that order, unlike the
        // account-based sign in reportServerCode. Changing the order or the fields changes the
        // sign value sent.
        String checkToken = gameId + gameCode + timeStamp + secretKey;
        String sign = EncryptUtils.encrypt(checkToken);
        Bundle bundleParams = new Bundle();
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("sign", sign);
        // Http bundle params
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // Response callback
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getGameRemoteConfigStatus callbackSuccess result:" + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (resultCode == 1) {
                        // optInt returns 0 when ANDROID_TERMS_STATE is missing, so an absent key
                        // is stored as state 0.
                        int rTermsState = data.optInt("ANDROID_TERMS_STATE");
                        // 记录远程ANDROID_TERMS_STATE状态
                        JapanLoginDao.getInstance().setRtermsState(activity, rTermsState);
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };

        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        httpRequestManager.request(activity, "https://sdk-passport.example/get_config", requestEntity, false, requestCallback);
    }

    /**
     * reportGameGDPRStatus
     * 
     * @param context context
     * @param terms terms
     * @param callback callback
     */
    public static void reportGameGDPRStatus(Context context, String terms, final ResultCallback<JSONObject> callback) {
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        // Same sign formula as getGameRemoteConfigStatus; the terms value is sent alongside it but
        // is not part of the signed string.
        String checkToken = gameId + gameCode + timeStamp + secretKey;
        String sign = EncryptUtils.encrypt(checkToken);
        Bundle bundleParams = new Bundle();
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        // 隐私条款状态
        bundleParams.putString("terms", terms);
        bundleParams.putString("sign", sign);
        // Http bundle params
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // Response callback
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportGameGDPRStatus callbackSuccess result:" + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Success hands back the data object, which is null if the reply carries no
                    // data key; nothing is stored locally for this reply.
                    if (resultCode == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportGameGDPRStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };

        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        httpRequestManager.request(context, "https://sdk-passport.example/terms_info", requestEntity, false, requestCallback);
    }


    /**
     * 调用接口，获取奖励信息
     * 
     * @param context Context
     * @param callback 回调
     */
    public static void getShareReward(Context context, final ResultCallback<JSONObject> callback) {
        String gameId =  ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        Bundle bundleParams = new Bundle();
        bundleParams.putString("game_id", gameId);

        // 其他必须参数通过params与服务器传递
        JSONObject paramsJson = new JSONObject();
        // Role name, id, level and server id come from JapanLoginDao for this context. If any
        // lookup or put throws, the remaining keys are left out and the request is still sent with
        // the partial params.
        try {
            // 设备信息
            paramsJson.put("device", ConfigManager.getInstance().getDeviceInfo());
            // 登录账号
            paramsJson.put("user", AnalyticsManager.getInstance().getLoginAccount());
            // 玩家游戏内名称
            paramsJson.put("role_name", JapanLoginDao.getInstance().getRoleName(context));
            // 玩家游戏内ID
            paramsJson.put("role_id", JapanLoginDao.getInstance().getRoleId(context));
            // 玩家游戏内角色等级
            paramsJson.put("role_level", JapanLoginDao.getInstance().getRoleLevel(context));
            // 玩家游戏内角色所在的服务器id
            paramsJson.put("sid", JapanLoginDao.getInstance().getServerId(context));
        } catch (Exception exception) {
            // do nothing
        }
        // 其他参数
        bundleParams.putString("params", paramsJson.toString());
        // 发起请求的动作，传入fb_share
        bundleParams.putString("action", ACTION_FB_SHARE);

        // 请求结果回调接口
        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.formatJson(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // As in getUserCenterInfo, the server's code field is passed to onFailure so
                    // reward-specific rejection reasons reach the caller.
                    int errorCode = jsonObject.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        callback.onSuccess(1, jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(errorCode, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // 向服务器发送请求
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        // Same execute endpoint as getUserCenterInfo; the fb_share action set above selects the
        // reward lookup, and the application context is passed instead of the caller's context.
        httpRequestManager.request(context.getApplicationContext(), "https://events-api.example/river_sdk/execute", requestEntity, false, requestCallback);
    }

}
