package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

/**
 * Requests for the web pages' services, signed with the game's keys.
 */
public class WebViewNetUtils {
    private static final String TAG = "WebViewNetUtils";

    /**
     * Posts the game's id, code, time stamp and sign to the url; onSuccess with the answer's data on
     * result 1, onFailure with its msg otherwise, onError 10001 when the request fails.
     */
    public static void request(Context context, final String url, final ResultCallback<JSONObject> callback) {
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        String sign = EncryptUtils.encrypt(gameId + gameCode + timeStamp + secretKey);
        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);

        HttpRequestManager.getInstance().request(context, url, requestEntity, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "request " + url + " result:" + jsonObject);
                if (jsonObject.optInt("result") == 1) {
                    callback.onSuccess(1, jsonObject.optJSONObject("data"));
                } else {
                    callback.onFailure(jsonObject.optInt("result"), jsonObject.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "request " + url + " error :" + msg);
                callback.onError(10001, msg);
            }
        });
    }
}
