/*
 * A bottom-anchored bar of four image buttons (backward, forward, reload, close) used as an extend
 * view over a web page. Its constructor inflates a layout found by name, wires each button to this
 * view's onClick, and pins the bar full-width to the bottom of its parent. Clicks are first
 * recorded with RiverDataMonitor and then turned into navigation calls on the SDKWebView. show
 * honours isNeverShow by hiding instead, and the lifecycle callbacks do nothing.
 */
package com.lanrato.riversdk.games37.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

public class Games37WebviewToolBar extends IExtendView {
    private static final String TAG = "Games37WebviewToolBar";

    private ImageView mIvBackward;
    private ImageView mIvForward;
    private ImageView mIvReload;
    private ImageView mIvClose;

    public Games37WebviewToolBar(Activity activity, SDKWebView webView) {
        super(activity, webView);
        init(activity);
    }

    private void init(Activity activity) {
        // Inflated with a null parent, so the layout root's own params are not applied; the bar
        // sets its own params below.
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "d1_sdk_webview_tool_bar"), null);

        mIvBackward = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_backward"));
        mIvForward = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_forward"));
        mIvReload = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        // The bar is the listener for all four buttons, and onClick tells them apart.
        mIvBackward.setOnClickListener(this);
        mIvForward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        this.addView(view);
        // With gravity BOTTOM the bar sits on the bottom edge of a FrameLayout parent; its height
        // wraps the inflated content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        this.setLayoutParams(params);
    }


    /**
     * These lifecycle overrides are empty, and the bar keeps no state between them.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void show() {
        // isNeverShow is inherited; when it is set, every show call hides the bar instead, so
        // outside callers of show can never reveal it.
        if (isNeverShow) {
            this.hide();
        } else {
            LogHelper.i(TAG, "webview toolbar show");
            this.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        LogHelper.i(TAG, "webview toolbar hide");
        // Uses GONE rather than INVISIBLE, so the hidden bar stops taking layout space.
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Tracking happens first, even when no web view is attached.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (mSDKWebview != null) {
            // Buttons are told apart by View.equals, which View leaves as identity; a view that is
            // none of the four does nothing.
            if (v.equals(mIvBackward)) {
                LogHelper.w(TAG, "onClick goBackPage");
                mSDKWebview.goBackPage();
            } else if (v.equals(mIvForward)) {
                LogHelper.w(TAG, "onClick goForwardPage");
                mSDKWebview.goForwardPage();
            } else if (v.equals(mIvReload)) {
                LogHelper.w(TAG, "onClick reloadPage");
                mSDKWebview.reloadPage();
            } else if (v.equals(mIvClose)) {
                LogHelper.w(TAG, "onClick closePage");
                mSDKWebview.closePage();
            }
        } else {
            LogHelper.w(TAG, "onClick webview is null!");
        }
    }
}
