package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts forms to the game's servers with one OkHttpClient built from an HttpConfig, and answers
 * with the JSON body on the main thread.
 */
public class HttpRequestManager {

    private static final String TAG = "HttpRequestManager";

    private static volatile HttpRequestManager instance;

    private volatile OkHttpClient client;

    private HttpRequestManager() {
        setHttpConfig(new HttpConfig());
    }

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the client from the config: timeouts (seconds), retry, redirects, interceptors, network interceptors, dns.
     */
    public void setHttpConfig(HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(config.isRetryOnFailure())
                .followRedirects(config.isFollowRedirects())
                .followSslRedirects(config.isFollowRedirects());
        builder.addInterceptor(trackInterceptor());
        if (config.getInterceptors() != null) {
            for (Interceptor interceptor : config.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        if (config.getNetworkInterceptors() != null) {
            for (Interceptor interceptor : config.getNetworkInterceptors()) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Posts the params as a form to the url and answers on the main thread.
     */
    public void request(Context context, final String url, Map<String, String> params, boolean showLoading,
                        final JsonCallback<JSONObject> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            LogHelper.e(TAG, "bad url " + url);
            deliverError(callback, e.getMessage());
            return;
        }
        LogHelper.d(TAG, "request " + url + " params=" + params);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e(TAG, "request " + url + " failed: " + e);
                deliverError(callback, "network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(callback, "network error: " + e.getMessage());
                    return;
                }
                LogHelper.d(TAG, "response " + url + " code=" + response.code() + " body=" + body);
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    deliverError(callback, "http " + response.code() + ", not json: " + body);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callbackSuccess(json);
                        }
                    }
                });
            }
        });
    }

    private void deliverError(final JsonCallback<JSONObject> callback, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.callbackError(msg);
                }
            }
        });
    }

    private Interceptor trackInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                long start = System.currentTimeMillis();
                String url = chain.request().url().toString();
                Response response = chain.proceed(chain.request());
                RiverDataMonitor.getInstance().trackNetwork(url, response.code(), System.currentTimeMillis() - start);
                return response;
            }
        };
    }
}
