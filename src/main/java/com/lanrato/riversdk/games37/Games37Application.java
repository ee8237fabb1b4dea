package com.lanrato.riversdk.games37;

import android.app.Application;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.games37.compatibility.CompatibilityHandler;
import com.lanrato.riversdk.games37.webview.Games37WebviewInterceptor;

/**
 * The host's application: loads the game's config, migrates what older versions stored, starts the web preload.
 */
public class Games37Application extends Application {

    private static final String TAG = "Games37Application";

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, "onCreate");
        ConfigManager.getInstance().load(this);
        new CompatibilityHandler().checkCompatibility(this);
        new Games37WebviewInterceptor(null).init(this);
    }
}
