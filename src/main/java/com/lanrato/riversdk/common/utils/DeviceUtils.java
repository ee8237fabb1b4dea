package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A UUID made from the device's ANDROID_ID, or a new random one when the device has none.
     */
    public UUID getUuid() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            return UUID.randomUUID();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }
}
