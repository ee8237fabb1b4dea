/*
 * Holds OkHttp client settings. Retry on connection failure and redirect following are both off by
 * default, and the three timeouts default to 5. Application interceptors, network interceptors and
 * a Dns are null until set. Every value is a plain field with a getter and a setter and no
 * validation.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import okhttp3.Dns;
import okhttp3.Interceptor;

public class HttpConfig {
    //连接失败是否重试
    private boolean retryOnFailure = false;
    //重定向
    private boolean followRedirects = false;
    //连接超时
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    //写入超时
    private int writeTimeout = DEFAULT_WRITE_TIMEOUT;
    //读取超时
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    //拦截器
    private Interceptor[] interceptors;
    //dns
    private Dns dns;
    //网络拦截器
    private Interceptor[] networkInterceptors;


    //默认超时时间
    public static final int DEFAULT_CONNECT_TIMEOUT = 5;
    /**
     * These are compile-time constants, so the timeout fields declared above them still start at
     * 5.
     */
    public static final int DEFAULT_WRITE_TIMEOUT = 5;
    public static final int DEFAULT_READ_TIMEOUT = 5;

    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public Interceptor[] getInterceptors() {
        return interceptors;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Interceptor[] getNetworkInterceptors() {
        return networkInterceptors;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getInterceptors.
     */
    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * This array is also kept by reference, not copied.
     */
    public void setNetworkInterceptors(Interceptor[] networkInterceptors) {
        this.networkInterceptors = networkInterceptors;
    }
}
