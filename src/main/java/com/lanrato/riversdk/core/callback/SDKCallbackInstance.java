package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps one callback per type, read back as the type its reader expects.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        PURCHASE, WEBVIEW, SWITCH
    }

    private static volatile SDKCallbackInstance instance;

    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<SDKCallbackType, Object>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public synchronized void setCallback(SDKCallbackType type, Object callback) {
        callbacks.put(type, callback);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCallback(SDKCallbackType type) {
        return (T) callbacks.get(type);
    }
}
