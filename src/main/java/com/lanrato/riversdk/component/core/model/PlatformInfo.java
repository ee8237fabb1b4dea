package com.lanrato.riversdk.component.core.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * 应用商店/平台信息, 以及各平台购买时使用的key
 */
public class PlatformInfo {

    private static final Map<Platform, PlatformConfig> configs = new EnumMap<Platform, PlatformConfig>(Platform.class);

    public static synchronized void setGooglePublicKey(String publicKey) {
        configs.put(Platform.GOOGLEPLAY, new PlatformConfig(null, publicKey));
    }

    public static synchronized void setHuaweiPublicKey(String publicKey) {
        configs.put(Platform.HUAWEI, new PlatformConfig(null, publicKey));
    }

    public static synchronized void setOneStoreKey(String appId, String apiKey) {
        configs.put(Platform.ONESTORE, new PlatformConfig(appId, apiKey));
    }

    public static synchronized PlatformConfig getPlatformConfig(Platform platform) {
        return configs.get(platform);
    }

    public enum Platform {
        GOOGLEPLAY,
        HUAWEI,
        ONESTORE,
        FACEBOOK
    }

    public static class PlatformConfig {
        private final String appId;
        private final String apiKey;

        public PlatformConfig(String appId, String apiKey) {
            this.appId = appId;
            this.apiKey = apiKey;
        }

        public String getApiKey() {
            return apiKey;
        }
    }
}
