/*
 * Turns a page type and optional extras into a URL and opens it in WebViewActivity, or wraps it in
 * a login URL. buildUrl gets a parameter map from getWebParams, takes its "url" entry as the base
 * and appends the remaining entries as parameters. openWebView then starts the activity with that
 * URL and the class names it passes as extras. buildLoginUrl nests a target URL, with its own
 * parameters, as the "forward" parameter of a login request that carries a token.
 */
package com.lanrato.riversdk.games37.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.JapanLoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewLauncher extends WebViewUtil {
    public static final String TAG = "WebViewLauncher";
    public static final String SDK_URL_KEY = "sdk_url";

    public static void openUrl(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /**
     * Unlike openPageUrl, this hands the built URL to the inherited openWebPage instead of
     * openWebView.
     */
    public static void openPage(Activity activity, WebType webType, Bundle extra) {
        WebViewUtil.openWebPage(activity, buildUrl(activity, webType, extra));
    }

    public static void openPageUrl(Activity activity, WebType webType, Bundle extra) {
        openUrl(activity, buildUrl(activity, webType, extra));
    }

    /**
     * Builds the page URL and wraps it in a login URL, passing extra to both steps.
     */
    public static String getPageUrl(Activity activity, WebType webType, Bundle extra){
        return buildLoginUrl(activity, buildUrl(activity, webType, extra), extra);
    }

    public static void openPurchase(Activity activity, WebType webType, PurchaseInfo purchaseInfo,
                                    Bundle extra) {
        openPurchaseUrl(activity, purchaseInfo, buildUrl(activity, webType, extra));
    }

    /**
     * PurchaseInfo is stored as a Serializable extra under "purchase_info" and merged into the
     * intent by openWebView.
     */
    public static void openPurchaseUrl(Activity activity, PurchaseInfo purchaseInfo, String url) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("purchase_info", purchaseInfo);
        openWebView(activity, url, bundle);
    }

    /**
     * Returns "" when the page type has no parameter map or the map is empty. openWebView only
     * logs that empty URL and starts nothing.
     */
    public static String buildUrl(Activity activity, WebType webType, Bundle extra) {
        Map<String, Object> map = getWebParams(activity, webType, extra);
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Removing the base URL first keeps it from also being appended as a query parameter.
        String url = map.remove("url").toString();

        return WebViewUtil.appendParams(url, map);
    }

    /**
     * 设置WebView里面的JsMethod,以及样式view
     *
     * */
    public static void openWebView(Activity activity, String url, Bundle bundle) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // These extras give fully qualified class names for the JS method class, presenter,
        // toolbar view and content view, plus the name "sdkCtrl" under INJECT_OBJECT_NAME.
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.games37.model.Games37JSMethod");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebviewToolBar");
        intent.putExtra("CONTENT_VIEW_PATH","com.lanrato.riversdk.games37.webview.Games37WebContentView");
        intent.putExtra("URL", url);
        // Bundle extras are merged after the fixed ones, so a bundle key equal to one of them,
        // such as "URL", replaces it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // With SINGLE_TOP, if WebViewActivity is already at the top of the task it receives this
        // intent instead of a new instance starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Builds the login endpoint URL with loginName and loginAccount (both the current account),
     * plus token, timeStamp and forward parameters.
     */
    public static String buildLoginUrl(Activity activity, String url, Bundle bundle){
        String account = AnalyticsManager.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        String passportKey = ConfigManager.getInstance().getSdkConfig().getStringData("PASSPORTKEY");
        String languageCode = AnalyticsManager.getInstance().getLanguage();
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String serverId = AnalyticsManager.getInstance().getServerId();

        // The token is EncryptUtils.encrypt over account, timestamp and passport key joined in
        // that order. Changing the order changes the token.
        String encodeData = account + timeStamp + passportKey;
        String token = EncryptUtils.encrypt(encodeData);

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", account);/* 账号登录 */
        params.put("loginAccount", account);
        params.put("token", token);
        params.put("timeStamp", timeStamp); /* 本机时间 */


        // These parameters go onto the target URL, not the login URL, and carry the platform,
        // account, language, API level, game and server.
        HashMap<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("origin", "android");
        forwardParams.put("loginAccount", account);
        forwardParams.put("language", languageCode); /* 网页SDKLogin入口的语言编码*/
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT); /* 安卓使用API Level */
        forwardParams.put("gameId", gameId);
        forwardParams.put("serverId", serverId);
        params.put("forward", WebViewUtil.appendParams(url, forwardParams));

        return WebViewUtil.appendParams("https://passport.example/login/dirLogin", params);
    }

    /**
     * Picks the WebPageParams builder for the page type. Only the six listed types have one, so
     * any other type leaves params null.
     */
    public static Map<String, Object> getWebParams(Activity activity, WebType webType, Bundle extra) {
        Map<String, Object> params = null;

        switch (webType) {
            case FAQ:
                params = WebPageParams.buildSupportParams(activity);
                break;
            case SELECT_RECHARGE:
                params = WebPageParams.buildStoreSelectParams(activity);
                break;
            case RECHARGE:
                params = WebPageParams.buildStoreParams(activity);
                break;
            case BBS:
                params = WebPageParams.buildBbsParams(activity);
                break;
            case ACCOUNT:
                params = WebPageParams.buildPassportParams(activity, extra);
                break;
            case NOTIFICATION_FUNCTION:
                params = WebPageParams.buildDirectLoginParams(activity, extra);
                break;
        }

        return params;
    }

    /**
     * Fetches user center info, stores the "sdk_url" value through JapanLoginDao and opens it. A
     * null result is ignored, a missing key is logged, and the failure and error callbacks do
     * nothing.
     */
    public static void openUserCenter(final Activity activity) {
        BusinessCallUtil.getUserCenterInfo(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject value) {
                if (value != null) {
                    try {
                        final String url = value.getString(SDK_URL_KEY);
                        JapanLoginDao.getInstance().setUserCenter(activity, url);
                        openUrl(activity, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "getUserCenterUrl failed msg = " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }
}
