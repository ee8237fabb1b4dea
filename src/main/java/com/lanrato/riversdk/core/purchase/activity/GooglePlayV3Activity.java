package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseManager;

import app.factory.SdkFactory;

/**
 * 支付页面: 显示IVIEW_CLASS_PATH指定的页面, 由页面执行支付
 */
public class GooglePlayV3Activity extends Activity {

    private static final String TAG = "GooglePlayV3Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String viewClassPath = extras == null ? null : extras.getString("IVIEW_CLASS_PATH");
        Object view = SdkFactory.createPurchaseView(viewClassPath, new Class<?>[]{Activity.class, Bundle.class},
                new Object[]{this, extras});
        if (view instanceof View) {
            setContentView((View) view);
        } else {
            LogHelper.e(TAG, "no purchase view for " + viewClassPath);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PurchaseManager.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }
}
