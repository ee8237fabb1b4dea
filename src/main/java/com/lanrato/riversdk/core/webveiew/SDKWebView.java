package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's web view, with the page actions its toolbar offers.
 */
public class SDKWebView extends WebView {

    public SDKWebView(Context context) {
        super(context);
    }

    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    /**
     * Closes the page by finishing the activity that shows it.
     */
    public void closePage() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
