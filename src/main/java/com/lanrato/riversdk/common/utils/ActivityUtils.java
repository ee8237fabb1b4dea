package com.lanrato.riversdk.common.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * The current time in seconds, as the servers' signs use it.
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
