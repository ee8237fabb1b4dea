package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Opens web pages and builds their URLs.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";

    /**
     * The web pages the SDK opens.
     */
    public enum WebType {
        FAQ,
        SELECT_RECHARGE,
        RECHARGE,
        BBS,
        ACCOUNT,
        NOTIFICATION_FUNCTION
    }

    /**
     * Opens the url in the browser.
     */
    public static void openWebPage(Activity activity, String url) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebPage the url is empty!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The url with the params appended to its query, each key and value url-encoded.
     */
    public static String appendParams(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        char separator = builder.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            char last = builder.length() == 0 ? '?' : builder.charAt(builder.length() - 1);
            if (last != '?' && last != '&') {
                builder.append(separator);
            }
            separator = '&';
            Object value = entry.getValue();
            builder.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : value.toString()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
