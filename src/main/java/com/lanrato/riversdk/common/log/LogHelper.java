package com.lanrato.riversdk.common.log;

import android.util.Log;

public class LogHelper {

    private static final String PREFIX = "RiverSDK-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * Logs the values one after another, e.g. a method's arguments.
     */
    public static void i(String tag, Object... values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(values[i]);
            }
        }
        i(tag, builder.toString());
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void exception(String tag, Throwable e) {
        Log.e(PREFIX + tag, String.valueOf(e), e);
    }
}
