package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the listed entries in the app's cache directory and serves them to the web view.
 */
public class WebViewCacheManager {
    private static final String TAG = "WebViewCacheManager";
    private static final String CACHE_DIR = "webview_cache";

    private static volatile WebViewCacheManager instance;

    /** url -> the cached entry's content type, for the entries fetched so far. */
    private final Map<String, String> contentTypes = new ConcurrentHashMap<String, String>();
    private volatile File cacheDir;
    private volatile WebViewCacheInterceptor interceptor;

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }
        return instance;
    }

    void setInterceptor(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Fetches each listed entry through the SDK's http client into the app's cache.
     */
    public void updateCache(Context context, CacheEntryData cacheEntryData) {
        cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        cacheDir.mkdirs();
        if (cacheEntryData.getLists() == null) {
            return;
        }
        for (CacheEntry entry : cacheEntryData.getLists()) {
            fetch(entry.getUrl());
        }
    }

    private void fetch(final String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogHelper.e(TAG, "bad cache entry url " + url);
            return;
        }
        final File file = cacheFile(url);
        HttpRequestManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e(TAG, "fetch " + url + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        LogHelper.w(TAG, "fetch " + url + " answered " + response.code());
                        return;
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    MediaType type = body.contentType();
                    contentTypes.put(url, type == null ? "application/octet-stream" : type.toString());
                    LogHelper.i(TAG, "cached " + url);
                } catch (IOException e) {
                    LogHelper.e(TAG, "cache " + url + " failed: " + e);
                }
            }
        });
    }

    private File cacheFile(String url) {
        return new File(cacheDir, EncryptUtils.encrypt(url));
    }

    /**
     * The cached entry for the url, when the interceptor lets the page be served from the cache
     * and the entry was fetched; null otherwise.
     */
    public WebResourceResponse interceptRequest(String pageUrl, String url) {
        WebViewCacheInterceptor current = interceptor;
        String contentType = url == null ? null : contentTypes.get(url);
        if (current == null || contentType == null || !current.isInterceptPage(pageUrl)) {
            return null;
        }
        MediaType mediaType = MediaType.parse(contentType);
        String mimeType = mediaType == null ? contentType : mediaType.type() + "/" + mediaType.subtype();
        String encoding = mediaType == null || mediaType.charset() == null ? null : mediaType.charset().name();
        try {
            return new WebResourceResponse(mimeType, encoding, new FileInputStream(cacheFile(url)));
        } catch (FileNotFoundException e) {
            LogHelper.w(TAG, "cached entry gone " + url);
            return null;
        }
    }
}
