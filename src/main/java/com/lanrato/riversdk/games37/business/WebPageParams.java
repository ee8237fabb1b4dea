/*
 * Builds the parameter maps that the SDK's web views load for the store, store selection, support,
 * forum, passport and direct-login pages. Four builders put the target page's fields into its URL
 * as a query string with WebViewUtil.appendParams and return a second map addressed to the
 * dirLogin page, carrying login name, timestamp, token and that URL as forward.
 * buildStoreSelectParams and buildPassportParams return the page URL and its fields in one map.
 * Values come from ConfigManager storage, AnalyticsManager, PurchaseDao or the caller's Bundle,
 * and each token or sign comes from EncryptUtils.encrypt over concatenated strings.
 */
package com.lanrato.riversdk.games37.business;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the parameters for the web pages.
 * <p/>
 */
public class WebPageParams {
    /**
     * Sent as the origin value in the support page query.
     */
    public static final String PLATFORM_ANDROID = "android";

    /**
     * Maps the boolean setting RiverSDK.HideSDKLogo, read with a default of false, to the string
     * "1" or "0" put in the store query.
     */
    private static String getHideSdkLogoFlag() {
        if (ConfigManager.getInstance().getSettings().getBoolData("RiverSDK.HideSDKLogo", false)) {
            return "1";
        }
        return "0";
    }

    /**
     * Wraps a page URL as the forward target of the dirLogin page. Two digests are made: token is
     * encrypt(loginName + timeStamp + secretKey) and sign is encrypt(gameCode + serverId + userId
     * + timeStamp), both using a timestamp fetched here, separate from any timestamp the caller
     * already put into forward.
     */
    private static Map<String, Object> buildLoginParams(String forward) {
        Map<String, Object> params = new HashMap<String, Object>();

        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        String language = AnalyticsManager.getInstance().getLanguage();
        String serverId = AnalyticsManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String loginName = AnalyticsManager.getInstance().getLoginAccount();
        String loginToken = AnalyticsManager.getInstance().getLoginToken();
        String userId = AnalyticsManager.getInstance().getUserId();

        String auth = EncryptUtils.encrypt(loginName + timeStamp + secretKey);
        Bundle bundleParams = new Bundle();

        // Inputs are joined with no separator: gameCode "g", serverId "5", userId "42" and
        // timestamp "t" give the signed input "g542t".
        String sign = EncryptUtils.encrypt(gameCode + serverId + userId + timeStamp);

        bundleParams.putString("url", "https://mobile-passport.example/login/dirLogin");
        bundleParams.putString("loginName", loginName);
        bundleParams.putString("loginToken", loginToken);
        bundleParams.putString("sign", sign);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("zone", language);
        bundleParams.putString("forward", forward);
        bundleParams.putString("reviewState", "1");

        bundleParams.putString("serverId", serverId);
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("token", auth);
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // bundle to webview postUrl map
        Iterator<HashMap.Entry<String, String>> entries = requestEntity.entrySet().iterator();
        while (entries.hasNext()) {
            HashMap.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            // Null values are written as empty strings rather than dropped, so every key put in
            // the bundle above is present in the returned map.
            params.put(key, value == null ? "" : value.toString());
        }

        return params;
    }


    /**
     * 创建对用户界面需要使用到的参数
     *
     * @param activity activity
     * @return map
     */
    public static Map<String, Object> buildSupportParams(Activity activity) {
        Map<String, Object> params = new HashMap<String, Object>();

        String serverId = AnalyticsManager.getInstance().getServerId();
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");

        String os = PLATFORM_ANDROID;
        int apiLevel = Build.VERSION.SDK_INT;
        String timeStamp = ActivityUtils.getTimeStamp();
        String roleId = AnalyticsManager.getInstance().getRoleId();
        String roleName = AnalyticsManager.getInstance().getRoleName();
        String loginName = AnalyticsManager.getInstance().getLoginAccount();
        String secretKey = ConfigManager.getInstance().getStorage().getStringData("SECRETKEY");
        // This token is encrypt(loginName + timeStamp + secretKey), the same formula as the token
        // in buildLoginParams, and the same timeStamp is returned beside it.
        String teamToken = loginName + timeStamp + secretKey;
        String token = EncryptUtils.encrypt(teamToken);

        // 构建客服需要用到的参数
        StringBuffer stringBuffer = new StringBuffer("https://mobile-support.example/create");
        String url;
        String language = AnalyticsManager.getInstance().getLanguage();
        String country = ConfigManager.getInstance().getCountry();

        Map<String, Object> supportMap = new HashMap<String, Object>();
        supportMap.put("origin", os);
        // apiLevel is stored as an Integer, the only non-string value in this query map.
        supportMap.put("apiLevel", apiLevel);
        supportMap.put("gameId", gameId);
        supportMap.put("serverId", serverId);
        supportMap.put("roleId", roleId);
        supportMap.put("roleName", roleName);
        // Locale is joined as language, underscore, country: "ja" and "JP" give "ja_JP", and a
        // null part appears as the text "null" because of string concatenation.
        supportMap.put("language", language + "_" + country);
        supportMap.put("loginAccount", loginName);

        // The support fields become the query of the create URL; the map is cleared afterwards
        // since only the built string is kept.
        url = WebViewUtil.appendParams(stringBuffer.toString(), supportMap);
        supportMap.clear();

        params.put("url", "https://mobile-passport.example/login/dirLogin");
        params.put("loginName", loginName);
        params.put("timeStamp", timeStamp);
        params.put("token", token);
        // The support URL is returned as forward of a dirLogin map, the same shape buildBbsParams
        // returns.
        params.put("forward", url);
        return params;
    }

    /**
     * 创建对用户界面需要使用到的参数
     *
     * @param activity activity
     * @return map
     */
    public static Map<String, Object> buildStoreParams(Activity activity) {
        // Server, role, product and remark values are read through a new PurchaseDao against this
        // activity, not from AnalyticsManager.
        PurchaseDao purchaseDao = new PurchaseDao();
        Map<String, Object> map = new HashMap<String, Object>();

        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userId = AnalyticsManager.getInstance().getUserId();
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();
        String productId = purchaseDao.getProductId(activity);
        String ext = purchaseDao.getRemark(activity);
        // Same formula as the sign in buildLoginParams, but this one uses this method's timestamp
        // and goes into the store query; buildLoginParams later computes its own.
        String sign = EncryptUtils.encrypt(gameCode + serverId + userId + timeStamp);

        // 构建商城需要用到的参数
        StringBuffer stringBuffer = new StringBuffer("https://mobile-store.example/en/mobile/");
        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("serverId", serverId);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", roleName);
        bundleParams.putString("roleLevel", roleLevel);
        // 是否隐藏SDKLogo,1表示隐藏,0表示显示,默认为0
        bundleParams.putString("hideSDKLogo", getHideSdkLogoFlag());
        bundleParams.putString("loginAccount", loginAccount);
        bundleParams.putString("userId", userId);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("platformId", String.valueOf(1));
        bundleParams.putString("version", String.valueOf(1));
        bundleParams.putString("sign", sign);
        bundleParams.putString("productId", productId);
        bundleParams.putString("remark", ext);

        String url = "";
        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // bundle to webview postUrl map
        Iterator<HashMap.Entry<String, String>> entries = requestEntity.entrySet().iterator();
        while (entries.hasNext()) {
            HashMap.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null entries are skipped here, so absent role or product values are left out of the
            // store query instead of sent empty; buildLoginParams keeps them as empty strings.
            if (value == null) {
                continue;
            }

            map.put(key, value.toString());
        }
        url = WebViewUtil.appendParams(stringBuffer.toString(), map);
        map.clear();

        // The finished store URL becomes forward of a dirLogin map, so the caller gets the keys of
        // buildLoginParams, not the store fields.
        return buildLoginParams(url);
    }

    /**
     * 创建对用户界面需要使用到的参数
     *
     * @param activity activity
     * @return map
     */
    public static Map<String, Object> buildStoreSelectParams(Activity activity) {
        PurchaseDao purchaseDao = new PurchaseDao();
        Map<String, Object> map = new HashMap<String, Object>();

        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userId = AnalyticsManager.getInstance().getUserId();
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();
        String sign = EncryptUtils.encrypt(gameCode + serverId + userId + timeStamp);

        // 构建商城需要用到的参数
        String url = "https://mobile-store.example/en/select";
        // url is put before the copy loop; the bundle holds no url key, so the loop cannot
        // overwrite it.
        map.put("url", url);
        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("serverId", serverId);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", roleName);
        bundleParams.putString("roleLevel", roleLevel);
        bundleParams.putString("loginAccount", loginAccount);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(bundleParams);
        // bundle to webview postUrl map
        Iterator<HashMap.Entry<String, String>> entries = requestEntity.entrySet().iterator();
        while (entries.hasNext()) {
            HashMap.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }

            map.put(key, value.toString());
        }

        // Returned as is, without a dirLogin wrapper. Unlike buildStoreParams it sends no
        // hideSDKLogo, userId, platformId, version, productId or remark, although userId still
        // enters the sign.
        return map;
    }

    /**
     * Builds forum page parameters: the forum URL carries apiLevel, a fixed game_id of 6 and lang,
     * and is returned as forward of a dirLogin map. The token digests login account and timestamp
     * with a key literal instead of the stored SECRETKEY, and the outer gameId is the same fixed 6
     * rather than the stored PRODUCTID.
     */
    public static Map<String, Object> buildBbsParams(Activity activity) {
        Map<String, Object> params = new HashMap<String, Object>();
        // build bbs params
        String timeStamp = ActivityUtils.getTimeStamp();
        String userName = AnalyticsManager.getInstance().getLoginAccount();
        String teamToken = userName + timeStamp + "YOUR_PASSPORT_KEY";
        String token = EncryptUtils.encrypt(teamToken);

        // 构建论坛需要用到的参数
        StringBuffer stringBuffer = new StringBuffer("https://mobile-res.example/bbs_sdk/");
        String url;
        String language = AnalyticsManager.getInstance().getLanguage();

        Map<String, Object> bbsMap = new HashMap<String, Object>();
        bbsMap.put("apiLevel", Build.VERSION.SDK_INT);
        bbsMap.put("game_id", String.valueOf(6));
        bbsMap.put("lang", language);

        url = WebViewUtil.appendParams(stringBuffer.toString(), bbsMap);
        bbsMap.clear();

        params.put("url", "https://mobile-passport.example/login/dirLogin");
        params.put("loginName", userName);
        params.put("timeStamp", timeStamp);
        params.put("token", token);
        params.put("forward", url);
        params.put("gameId", String.valueOf(6));
        return params;
    }


    /**
     * 创建对用户界面需要使用到的参数
     *
     * @param activity activity
     * @return map
     */
    public static Map<String, Object> buildPassportParams(Activity activity, Bundle extraBundle) {

        Map<String, Object> params = new HashMap<String, Object>();

        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String language = AnalyticsManager.getInstance().getLanguage();
        String country = ConfigManager.getInstance().getCountry();
        String serverId = AnalyticsManager.getInstance().getServerId();
        String roleId = AnalyticsManager.getInstance().getRoleId();
        String roleName = AnalyticsManager.getInstance().getRoleName();
        String roleLevel = AnalyticsManager.getInstance().getRoleLevel();
        String userId = AnalyticsManager.getInstance().getUserId();

        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = ConfigManager.getInstance().getDeviceInfo();
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();

        String token = AnalyticsManager.getInstance().getToken();


        // extraBundle must not be null, or getString throws NullPointerException. When
        // StringUtils.isEmpty reports the url empty, the default passport page is used instead.
        String dirUrl = extraBundle.getString("url");
        if (StringUtils.isEmpty(dirUrl)) {
            dirUrl = "https://mobile-res.example/passport/#";
        }
        params.put("devicePlate", devicePlate);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("language", language);
        params.put("country", country);
        params.put("userName", loginAccount);
        params.put("userId", userId);
        params.put("timeStamp", timeStamp);
        params.put("url", dirUrl);
        // token is AnalyticsManager's stored token passed through unchanged, not a digest built
        // here; language and country are sent as separate keys, not joined.
        params.put("token", token);

        return params;
    }

    /**
     * 创建对用户界面需要使用到的参数
     *
     * @param activity activity
     * @return map
     */
    public static Map<String, Object> buildDirectLoginParams(Activity activity, Bundle extraBundle) {
        Map<String, Object> params = new HashMap<String, Object>();

        String gameId = ConfigManager.getInstance().getStorage().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE");
        String zone = AnalyticsManager.getInstance().getLanguage();
        String country = ConfigManager.getInstance().getCountry();
        // Server and role values come from extraBundle, not AnalyticsManager, so the caller
        // chooses which role the page is opened for.
        String serverId = extraBundle.getString("serverId");
        String roleId = extraBundle.getString("roleId");
        String roleLevel = extraBundle.getString("roleLevel");
        String roleName = extraBundle.getString("roleName");
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = ConfigManager.getInstance().getDeviceInfo();
        String loginAccount = AnalyticsManager.getInstance().getLoginAccount();
        String passportKey = ConfigManager.getInstance().getStorage().getStringData("PASSPORTKEY");

        // The three values are joined by asterisks without encryption: account "u1", game "100"
        // and server "5" give "u1*100*5".
        String teamToken = loginAccount + "*" + gameId + "*" + serverId;
        String userId = AnalyticsManager.getInstance().getUserId();


        String dirUrl = extraBundle.getString("url");
        // extraBundle must hold url: new StringBuffer(null) throws NullPointerException, and there
        // is no default here, unlike buildPassportParams.
        StringBuffer stringBuffer = new StringBuffer(dirUrl);
        // Several values go under two keys (gameId and game_id, serverId and sid, devicePlate and
        // plat), and plat is put twice with the same value.
        params.put("devicePlate", devicePlate);
        params.put("plat", devicePlate);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("zone", zone);
        params.put("country", country);
        params.put("userName", loginAccount);
        params.put("origin", "sdk");
        params.put("loginAccount", loginAccount);
        params.put("sdkToken", "android-app");
        params.put("params", teamToken);
        params.put("game_id", gameId);
        params.put("gameCode", gameCode);
        params.put("userId", userId);
        params.put("sid", serverId);
        params.put("plat", devicePlate);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("role_id", roleId);
        params.put("timeStamp", timeStamp);
        params.put("cid", "sdk");
        params.put("scid", "sdk");
        // All fields become the query of the caller's url; params is then cleared and reused for
        // the outer dirLogin map, so none of these keys reach the returned map directly.
        dirUrl = WebViewUtil.appendParams(stringBuffer.toString(), params);
        params.clear();

        String dirLoginUrl = "https://mobile-passport.example/login/dirLogin";
        // This token uses the stored PASSPORTKEY over loginAccount + timeStamp, and the same
        // timeStamp is also embedded in forward.
        String token = EncryptUtils.encrypt(loginAccount + timeStamp + passportKey);
        params.put("url", dirLoginUrl);
        params.put("loginName", loginAccount);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", zone);
        params.put("forward", dirUrl);

        return params;
    }
}
