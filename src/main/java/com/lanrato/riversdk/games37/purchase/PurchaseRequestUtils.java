/*
 * Builds signed request parameters for a purchase backend and sends them over HTTP. It covers
 * three steps: getting an order id from the store product's price (getSDKOrderId through
 * getSubmitParams), asking whether third-party payment is open for a role (getThirdPaymentStatus),
 * and reporting a completed store purchase for delivery (requestServerDeliver through
 * buildDeliverParams and buildDeliverRequest). Each request joins the config secret key, request
 * fields and a fresh timestamp into one digest sent as "sign". Replies are JSON objects where
 * "result" equal to 1 means success and any other value goes to onFailure with "msg". Transport
 * errors go to onError with code 10001.
 */
package com.lanrato.riversdk.games37.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.request.BasePurchaseRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import aop.aspect.runtime.annotation.track.ClickTracked;

/**
 * 支付订单相关的网络请求.
 */
@ClickTracked
public class PurchaseRequestUtils extends BasePurchaseRequestUtils {

    private static final String TAG = "G37PurchaseReqUtils";

    public PurchaseRequestUtils(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    /**
     * Returns exactly what buildDeliverParams builds; the returned RequestEntity serves as the
     * Map.
     */
    @Override
    public Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("Games37PurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);
        return buildDeliverParams(purchaseInfo, purchaseData, ext);
    }

    /**
     * 组装发货参数
     */
    public RequestEntity buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("Games37PurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);

        // One timestamp feeds both the digest and the sent "timeStamp" field, so both values must
        // come from this single call.
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSDKConfig().getStringData("SECRETKEY");
        // The digest input is the secret key, then the raw store purchase data, its signature, the
        // developer payload and the timestamp, concatenated with no separator; reordering or
        // adding a part changes the sign.
        String sign = EncryptUtils.digest(secretKey
                + purchaseData.getOriginPurchaseData()
                + purchaseData.getSignature()
                + purchaseData.getDeveloperPayload()
                + timeStamp);
        Bundle extraBundle = new Bundle();
        extraBundle.putString("timeStamp", timeStamp);
        extraBundle.putString("sign", sign);
        extraBundle.putString("purchaseData", purchaseData.getOriginPurchaseData());
        extraBundle.putString("dataSignature", purchaseData.getSignature());
        // The developer payload is sent under the key "orderId".
        extraBundle.putString("orderId", purchaseData.getDeveloperPayload());
        // Entries from ext are copied last, so a same-named key in ext, such as "sign" or
        // "timeStamp", replaces the value set above; a null or empty ext adds nothing.
        if (ext != null && ext.size() > 0) {
            extraBundle.putAll(ext);
        }
        return buildDeliverRequest(extraBundle, purchaseData);
    }


    @Override
    public void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, final ResultCallback<JSONObject> callback) {
        LogHelper.d("Games37PurchaseRequestUtils", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // Runs the inherited check on purchaseInfo before any of its fields are read.
        this.checkPurchaseInfo(purchaseInfo);

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSDKConfig().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getSDKConfig().getStringData("PRODUCTID");
        String secreKey = ConfigManager.getInstance().getSDKConfig().getStringData("SECRETKEY");

        // Here userId comes from ConfigManager, not from purchaseInfo as it does in
        // getSubmitParams.
        String userId = ConfigManager.getInstance().getUserId();

        //组装请求参数
        Bundle paramBundle = new Bundle();
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("gameCode", gameCode);
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        paramBundle.putString("roleId", purchaseInfo.getRoleId());
        paramBundle.putString("roleName", purchaseInfo.getRoleName());
        paramBundle.putString("serverId", purchaseInfo.getServerId());
        paramBundle.putString("productId", purchaseInfo.getProductId());

        // The signature order is secret key, gameId, serverId, roleLevel, userId, this channel id,
        // productId and timestamp; userId and the channel id enter the digest but are not added to
        // the bundle.
        String sdkChannelId = ConfigManager.getInstance().getSdkChannelId();

        //校验参数
        String sign = EncryptUtils.digest(secreKey + gameId + purchaseInfo.getServerId() + purchaseInfo.getRoleLevel() + userId + sdkChannelId + purchaseInfo.getProductId() + timeStamp);
        paramBundle.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(paramBundle);

        // Maps the reply onto the caller's callback. Result 1 passes the "data" object, which is
        // null when absent, to onSuccess(1, data). Any other result calls onFailure(0, msg), and
        // so does a missing one, since optInt reads it as 0. A null reply calls nothing.
        JsonCallback recallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackError(String errorInfo) {
                LogHelper.e("G37PurchaseReqUtils", "doGetThirdPaymentStatus error :" + errorInfo);
                callback.onError(10001, errorInfo);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w("G37PurchaseReqUtils", "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.toJson(jsonObject));
                if (jsonObject != null) {
                    int responseCode = jsonObject.optInt("result");
                    String responseMsg = jsonObject.optString("msg");
                    JSONObject responseData = jsonObject.optJSONObject("data");
                    if (responseCode == 1) {
                        callback.onSuccess(1, responseData);
                    } else {
                        callback.onFailure(0, responseMsg);
                    }
                }
            }
        };
        // Uses a fixed endpoint, not one from getSubmitURL or getDeliverURL.
        HttpRequestManager.getInstance().request(activity ,  "https://mstore.shop.example/en/isMobileOpen2", entity, false, recallback);

    }


    /**
     * The store's currency code and price micros from productDetails are sent as localCurrency and
     * localMoney, so the order carries the price the store reported.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {

        LogHelper.d("Games37PurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);

        this.checkPurchaseInfo(purchaseInfo);
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();

        String timeStamp = ActivityUtils.getTimeStamp();
        // Here userId is taken from purchaseInfo, whereas getThirdPaymentStatus reads it from
        // ConfigManager.
        String userId = purchaseInfo.getUserId();
        String secreKey = ConfigManager.getInstance().getSDKConfig().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();

        String gameId = ConfigManager.getInstance().getSDKConfig().getStringData("PRODUCTID");
        // The digest below joins secret key, gameId, serverId, loginAccount, productId, cpOrderId,
        // localMoney, localCurrency and timeStamp in that order; each of these is also sent as a
        // field, so a field and its signed value must stay the same string.
        String gameCode = ConfigManager.getInstance().getSDKConfig().getStringData("GAMECODE");

        //校验参数
        String sign = EncryptUtils.digest(secreKey + gameId + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + timeStamp);

        //组装请求参数
        Bundle paramBundle = new Bundle();
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("roleName", purchaseInfo.getRoleName());
        paramBundle.putString("userId", userId);
        paramBundle.putString("remark", purchaseInfo.getRemark());

        paramBundle.putString("gameCode", gameCode);
        paramBundle.putString("roleId", purchaseInfo.getRoleId());
        paramBundle.putString("loginAccount", loginAccount);

        paramBundle.putString("localMoney", localMoney);
        paramBundle.putString("localCurrency", localCurrency);
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("productId", purchaseInfo.getProductId());
        paramBundle.putString("serverId", purchaseInfo.getServerId());
        paramBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        paramBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());

        paramBundle.putString("sign", sign);
        // As in buildDeliverParams, ext entries are added last and override same-named keys,
        // including "sign".
        if (ext != null && ext.size() > 0) {
            paramBundle.putAll(ext);
        }
        // RequestEntity is returned where Map<String, String> is declared, so it is itself such a
        // map.
        return RequestEntity.obtain(paramBundle);
    }

    /**
     * Submits the order parameters to the submit URL for GOOGLEPLAY, whatever platform
     * purchaseInfo names. On result 1 it hands data.orderId to onSuccess, and a reply with result
     * 1 is expected to carry a "data" object.
     */
    @Override
    public void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, final ResultCallback<String> callback) {
        LogHelper.d("Games37PurchaseRequestUtils", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext + " callback=" + callback);

        Map<String, String> params = getSubmitParams(purchaseInfo, productDetails, ext);
        //提交sdk后端获取订单号
        String submitUrl = getSubmitURL(PlatformInfo.Platform.GOOGLEPLAY);
        HttpRequestManager.getInstance().request(activity, submitUrl, params, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorInfo) {
                callback.onError(10001, errorInfo);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int responseCode = jsonObject.optInt("result");
                    String responseMsg = jsonObject.optString("msg");
                    if (responseCode == 1) {
                        JSONObject responseData = jsonObject.optJSONObject("data");
                        String orderId = responseData.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, responseMsg);
                    }
                }

            }
        });
    }

    /**
     * Posts the delivery parameters plus retry=0 to getDeliverURL for the purchase's platform. On
     * result 1 the same purchaseData passed in is returned through onSuccess, so the caller gets
     * back the purchase it reported.
     */
    @Override
    public void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData, Bundle ext, final ResultCallback<StorePurchaseData> callback) {
        LogHelper.d("Games37PurchaseRequestUtils", "requestServerDeliver activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " purchaseData=" + purchaseData + " ext=" + ext + " callback=" + callback);

        HashMap deliverParams = buildDeliverParams(purchaseInfo, purchaseData, ext);
        // Added after the entity is built, so a "retry" key from ext is replaced and this path
        // always sends "0".
        deliverParams.put("retry", "0");
        String url = getDeliverURL(purchaseInfo.getPlatform());
        HttpRequestManager.getInstance().request(activity, url, deliverParams, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorInfo) {
                if (callback != null) {
                    callback.onError(10001, errorInfo);
                }
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int responseCode = jsonObject.optInt("result");
                    String responseMsg = jsonObject.optString("msg");

                    if (responseCode == 1) {
                        callback.onSuccess(1, purchaseData);
                    } else {
                        callback.onFailure(0, responseMsg);
                    }
                }
            }
        });
    }


    /**
     * Wraps the delivery fields with gameId, gameCode and the store's productId; extraParams go in
     * after these, so a same-named key there replaces them.
     */
    private RequestEntity buildDeliverRequest(Bundle extraParams, StorePurchaseData purchaseData) {
        LogHelper.d("Games37PurchaseRequestUtils", "getDeliverParams extraBundle=" + extraParams + " purchaseData=" + purchaseData);
        ConfigManager.getInstance().getSDKConfig().getStringData("SECRETKEY");
        String gameId = ConfigManager.getInstance().getSDKConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSDKConfig().getStringData("GAMECODE");
        // productId comes from the store purchase data, not from purchaseInfo.
        String productId = purchaseData.getProductId();
        Bundle paramBundle = new Bundle();
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("productId", productId);
        paramBundle.putString("gameCode", gameCode);

        if (extraParams != null) {
            paramBundle.putAll(extraParams);
        }

        return RequestEntity.obtain(paramBundle);
    }

    /**
     * Ignores platform and returns one fixed callback endpoint.
     */
    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("Games37PurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return "https://mstore.shop.example/en/google_play/callback";
    }

    /**
     * Ignores platform; getSDKOrderId passes GOOGLEPLAY in any case.
     */
    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("Games37PurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return "https://mstore.shop.example/en/google_play/submit";
    }
}
