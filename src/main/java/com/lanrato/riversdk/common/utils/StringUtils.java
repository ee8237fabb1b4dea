package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The JSON indented for reading in the log.
     */
    public static String formatJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "null";
        }
        try {
            return jsonObject.toString(4);
        } catch (JSONException e) {
            return jsonObject.toString();
        }
    }

    /**
     * An object as text: JSON and strings as they are, other objects as Gson writes them.
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String || obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj.toString();
        }
        try {
            return GsonUtils.getGson().toJson(obj);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(obj);
        }
    }
}
