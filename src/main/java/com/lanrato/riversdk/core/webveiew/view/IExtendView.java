package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * A view shown over the web page (e.g. a toolbar) that acts on the web view; the content view
 * hands it the activity's lifecycle.
 */
public abstract class IExtendView extends FrameLayout implements View.OnClickListener {
    protected SDKWebView mSDKWebview;
    protected boolean isNeverShow;

    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity);
        this.mSDKWebview = webView;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void show();

    public abstract void hide();
}
