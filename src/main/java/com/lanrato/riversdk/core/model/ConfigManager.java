package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefsUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.storage.dao.BaseLoginDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * The game's config, loaded once from assets/riversdk_config.properties, and the ids kept for the device.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    public static final String CONFIG_FILE = "riversdk_config.properties";

    private static final String PREF_LOGIN_ID = "PREF_LOGIN_ID";

    private static volatile ConfigManager instance;

    private Context appContext;

    private DataBundle config = new DataBundle();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void load(Context context) {
        appContext = context.getApplicationContext();
        Properties properties = new Properties();
        try (InputStream in = appContext.getAssets().open(CONFIG_FILE)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
        }
        Bundle bundle = new Bundle();
        for (String key : properties.stringPropertyNames()) {
            bundle.putString(key, properties.getProperty(key).trim());
        }
        config = new DataBundle(bundle);
        LogHelper.i(TAG, "config loaded, " + bundle.size() + " keys");
    }

    public DataBundle getStorage() {
        return config;
    }

    public DataBundle getConfig() {
        return config;
    }

    public DataBundle getGameConfig() {
        return config;
    }

    public DataBundle getSDKConfig() {
        return config;
    }

    public DataBundle getSdkConfig() {
        return config;
    }

    public DataBundle getPlatformConfig() {
        return config;
    }

    public DataBundle getSettings() {
        return config;
    }

    public String getUserId() {
        return AnalyticsManager.getInstance().getUserId();
    }

    /**
     * The channel the SDK is published on (RiverSDK.PublishPlatform).
     */
    public String getSdkChannelId() {
        return config.getStringData("RiverSDK.PublishPlatform");
    }

    public void saveLoginId(Context context, String loginId) {
        SharedPrefsUtil.putString(context, BaseLoginDao.commonPrefsName, PREF_LOGIN_ID, loginId);
    }

    /**
     * The id the device logs in with (saved by the login or by the compatibility migration).
     */
    public String getGpId() {
        if (appContext == null) {
            return null;
        }
        return SharedPrefsUtil.getString(appContext, BaseLoginDao.commonPrefsName, PREF_LOGIN_ID, null);
    }

    public String getDeviceId() {
        String gpId = getGpId();
        return StringUtils.isEmpty(gpId) ? "" : gpId;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
