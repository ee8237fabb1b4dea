package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /**
     * A view id.
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? name : context.getString(id);
    }
}
