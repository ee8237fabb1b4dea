package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Claims network requests that must not be tracked (e.g. the web cache's own fetches).
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true when the request to this url is not tracked
     */
    boolean intercept(String url);
}
