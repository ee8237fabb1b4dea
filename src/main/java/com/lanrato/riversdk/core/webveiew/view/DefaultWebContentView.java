package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

import app.factory.SdkFactory;

/**
 * The web page's content view: the web view with the extend view over it. It injects the JS method
 * object under the inject name, loads the url, reports scrolling up and down, and serves cached
 * entries from WebViewCacheManager. Everything comes from the data bundle the activity hands in.
 */
public class DefaultWebContentView extends FrameLayout {
    private static final String TAG = "DefaultWebContentView";

    public static final String URL = "URL";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";

    private final Activity activity;
    protected DataBundle dataBundle;
    protected SDKWebView webView;
    protected IExtendView extendView;
    protected SDKJSMethod sdkJSMethod;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.activity = activity;
        this.dataBundle = dataBundle;
    }

    public void onCreate(Activity activity) {
        webView = new SDKWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CacheWebViewClient());
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    onScrollDown();
                } else if (scrollY < oldScrollY) {
                    onScrollUp();
                }
            }
        });
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String jsMethodPath = dataBundle.getStringData(JS_METHOD_CLASS_PATH);
        String injectName = dataBundle.getStringData(INJECT_OBJECT_NAME);
        if (StringUtils.isNotEmpty(jsMethodPath)) {
            Object jsMethod = SdkFactory.createInstanceByName(jsMethodPath);
            if (jsMethod instanceof SDKJSMethod) {
                sdkJSMethod = (SDKJSMethod) jsMethod;
                if (StringUtils.isNotEmpty(injectName)) {
                    webView.addJavascriptInterface(sdkJSMethod, injectName);
                }
            } else {
                LogHelper.w(TAG, "no js method for " + jsMethodPath);
            }
        }

        extendView = createExtendView(activity, dataBundle.getStringData(EXTEND_VIEW_PATH));
        if (extendView != null) {
            addView(extendView);
            extendView.onCreate(activity);
        }

        loadUrl(dataBundle.getStringData(URL));
    }

    private IExtendView createExtendView(Activity activity, String className) {
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        try {
            return (IExtendView) Class.forName(className)
                    .getConstructor(Activity.class, SDKWebView.class)
                    .newInstance(activity, webView);
        } catch (Exception e) {
            LogHelper.e(TAG, "createExtendView " + className + " failed: " + e);
            return null;
        }
    }

    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl " + url);
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKWebView getWebView() {
        return webView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    /**
     * The page scrolled down (towards its end).
     */
    public void onScrollDown() {
    }

    /**
     * The page scrolled up (towards its top).
     */
    public void onScrollUp() {
    }

    public void onStart(Activity activity) {
        if (extendView != null) {
            extendView.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (extendView != null) {
            extendView.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        webView.onResume();
        if (extendView != null) {
            extendView.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        webView.onPause();
        if (extendView != null) {
            extendView.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (extendView != null) {
            extendView.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (extendView != null) {
            extendView.onDestroy(activity);
        }
        webView.destroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (extendView != null) {
            extendView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Serves the requests the cache holds an entry for, while the page is one the cache serves.
     */
    private static class CacheWebViewClient extends WebViewClient {
        private volatile String pageUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewCacheManager.getInstance().interceptRequest(pageUrl, url);
            if (response != null) {
                LogHelper.i(TAG, "served from the cache: " + url);
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
