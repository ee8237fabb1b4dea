/*
 * Fetches the web view cache configuration from a fixed endpoint and applies it. A reply whose
 * preload value is not 1 turns interception off. Preload 1 registers a network track interceptor
 * that matches the listed pages and cached entries, stores the html list and passes the whole
 * config to WebViewCacheManager. In both cases the parsed CacheEntryData is returned through
 * onSuccess(1, ...), while request errors and failures are forwarded with their own codes.
 */
package com.lanrato.riversdk.games37.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewNetUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class Games37WebviewInterceptor extends WebViewCacheInterceptor {

    public Games37WebviewInterceptor(WebViewCacheInterceptor.InterceptorListener listener) {
        super(listener);
    }

    @Override
    public void getStaticResourceList(final ResultCallback<CacheEntryData> sdkCallback) {
        // mContext is inherited and passed to the request as it stands.
        WebViewNetUtils.request(mContext, "https://eventsapi.shop.example/webview_op/pull", new ResultCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String msg) {
                sdkCallback.onError(errorCode, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                sdkCallback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(int code, JSONObject object) {
                handleSuccessResult(mContext, object, sdkCallback);
            }
        });
    }

    /**
     * The JSON is serialized back to a string and mapped by Gson onto CacheEntryData. A parse
     * error, or a null reply, lands in the catch and reaches the caller as onError(0, message).
     */
    private void handleSuccessResult(final Context context, JSONObject jsonObject, final ResultCallback<CacheEntryData> sdkCallback) {
        final Gson gson = GsonUtils.getGson();
        try {
            final CacheEntryData cacheEntryData = gson.fromJson(jsonObject.toString(), CacheEntryData.class);
            final List<String> htmls = cacheEntryData.getHtmls();
            int preload = cacheEntryData.getPreload();
            // Any preload value other than 1 disables interception, and the data is still returned
            // as a success.
            if (preload != 1) {
                closeIntercept();
                LogHelper.i(TAG, "the preload feature is cloesd.");
                sdkCallback.onSuccess(1, cacheEntryData);

            } else {
                RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
                    @Override
                    public boolean intercept(String url) {
                        // Matching is a one-way substring test: a listed entry containing the
                        // tracked url counts. For example, url "a/index.html" matches a listed
                        // "b/a/index.html", but not the reverse.
                        if (htmls != null) {
                            for (String html : htmls) {
                                if (html.contains(url)) {
                                    return true;
                                }
                            }
                        }

                        if (cacheEntryData.getLists() != null) {
                            for (CacheEntry cacheEntry : cacheEntryData.getLists()) {
                                if (cacheEntry.getUrl().contains(url)) {
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
                });
                // Registering the interceptor, storing the html list and updating the cache are
                // all done before onSuccess is called.
                setHtmlList(htmls);
                WebViewCacheManager.getInstance().updateCache(context, cacheEntryData);
                sdkCallback.onSuccess(1, cacheEntryData);
            }
        } catch (Exception e) {
            sdkCallback.onError(0, e.toString());
        }
    }

}
