package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

/**
 * Shows a web page. The launcher's extras name the content view (CONTENT_VIEW_PATH), the view over
 * the page (EXTEND_VIEW_PATH), the JS method object and its inject name, and the URL; they reach the
 * content view as its data bundle, with the purchase_info when there is one.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";

    private DefaultWebContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBundle dataBundle = new DataBundle(getIntent().getExtras());
        contentView = createContentView(dataBundle.getStringData(CONTENT_VIEW_PATH), dataBundle);
        contentView.onCreate(this);
        setContentView(contentView);
    }

    private DefaultWebContentView createContentView(String className, DataBundle dataBundle) {
        if (StringUtils.isNotEmpty(className)) {
            try {
                return (DefaultWebContentView) Class.forName(className)
                        .getConstructor(Activity.class, DataBundle.class)
                        .newInstance(this, dataBundle);
            } catch (Exception e) {
                LogHelper.e(TAG, "createContentView " + className + " failed: " + e);
            }
        }
        return new DefaultWebContentView(this, dataBundle);
    }

    public DefaultWebContentView getContentView() {
        return contentView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        contentView.loadUrl(intent.getStringExtra(DefaultWebContentView.URL));
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        contentView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentView.onResume(this);
    }

    @Override
    protected void onPause() {
        contentView.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        contentView.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        contentView.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        contentView.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Back goes back in the page's history, and closes the page when there is none.
     */
    @Override
    public void onBackPressed() {
        if (contentView.getWebView().canGoBack()) {
            contentView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
