/*
 * Reads account values left in shared preferences. The login id and ad id come from the app's
 * default preferences, and return null when the key is absent. The user type comes from the
 * separate CONFIG_NAME file, where it is kept as an int ordinal of UserType.
 */
package com.lanrato.riversdk.games37.compatibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

public class OlderSharedPreferencesHelper {

    public static final String TAG = "OlderSharedPreferencesHelper";

    private static final String LOGIN_ID_KEY = "LOGINID";

    private static final String ADID_KEY = "ADID";

    public static final String USER_TYPE_KEY = "usertype";

    public static final String CONFIG_NAME = "games37_config";

    public static String getLoginId(Context context) {
        return getPrefs(context).getString(LOGIN_ID_KEY, null);
    }

    public static String getAdid(Context context) {
        return getPrefs(context).getString(ADID_KEY, null);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static UserType getUserType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);

        // The stored value is an ordinal, so index 3 gives GOOGLE_TYPE and index 2 gives
        // FACEBOOK_TYPE.
        int index = sharedPreferences.getInt(USER_TYPE_KEY, UserType.ANYNOMOUS_TYPE.ordinal());
        LogHelper.i(TAG, "current getUserType:" + index);

        //默认匿名用户
        return UserType.values()[index];
    }
}
