package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which requests the web view serves from WebViewCacheManager's cache. At start it pulls
 * the list of pages and entries (getStaticResourceList, written by the game's subclass); the cache
 * serves the pages in the html list until interception is closed.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";

    /**
     * Told how the pull of the list ended.
     */
    public interface InterceptorListener extends ResultCallback<CacheEntryData> {
    }

    protected Context mContext;
    private final InterceptorListener listener;
    private volatile boolean intercept = true;
    private volatile List<String> htmlList = new ArrayList<String>();

    public WebViewCacheInterceptor(InterceptorListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the context and pulls the list; the cache manager consults this interceptor from now on.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        WebViewCacheManager.getInstance().setInterceptor(this);
        getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                LogHelper.i(TAG, "pulled the cache list, preload = " + data.getPreload());
                if (listener != null) {
                    listener.onSuccess(code, data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "pull the cache list failed: " + msg);
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "pull the cache list error: " + msg);
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Pulls the list of pages and entries to cache.
     */
    public abstract void getStaticResourceList(ResultCallback<CacheEntryData> callback);

    /**
     * Stops serving from the cache.
     */
    public void closeIntercept() {
        intercept = false;
    }

    /**
     * The pages whose requests the cache serves.
     */
    public void setHtmlList(List<String> htmls) {
        htmlList = htmls == null ? new ArrayList<String>() : new ArrayList<String>(htmls);
    }

    /**
     * True when the cache may serve the requests of this page: interception is open and the page
     * is one of the html list.
     */
    public boolean isInterceptPage(String pageUrl) {
        if (!intercept || pageUrl == null) {
            return false;
        }
        for (String html : htmlList) {
            if (pageUrl.startsWith(html)) {
                return true;
            }
        }
        return false;
    }
}
