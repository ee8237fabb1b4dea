/*
 * Performs a one-time move of account state from the preference keys read by
 * OlderSharedPreferencesHelper into the current stores. checkCompatibility reads a flag from
 * JapanLoginDao. When the flag is unset, it copies the stored user type and then the login id, and
 * sets the flag last so later calls do nothing.
 */
package com.lanrato.riversdk.games37.compatibility;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.games37.login.JapanLoginDao;

public class CompatibilityHandler {

    public static final String TAG = "CompatibilityHandler";

    private boolean isCompatibilityChecked(Context context) {
        return JapanLoginDao.getInstance().isCompatState(context);
    }

    /**
     * ADID is preferred over LOGINID: with ADID "a1" and LOGINID "c9", "a1" is saved. LOGINID is
     * used only when ADID is null or empty.
     */
    private void handleDefaultLoginId(Context context) {
        LogHelper.i(TAG, "handleDefaultLoginId");
        String oldGpid = OlderSharedPreferencesHelper.getAdid(context);
        String oldCustomerId = OlderSharedPreferencesHelper.getLoginId(context);

        String handleLoginId = null;
        if (StringUtils.isNotEmpty(oldGpid)) {
            handleLoginId = oldGpid;
            LogHelper.i(TAG, "oldGpid:" + oldGpid);
        } else if (StringUtils.isNotEmpty(oldCustomerId)) {
            LogHelper.i(TAG, "oldCustomerId:" + oldCustomerId);
            handleLoginId = oldCustomerId;
        }

        // When both keys are empty, nothing is written and any login id already held by
        // ConfigManager stays as it is.
        if (StringUtils.isNotEmpty(handleLoginId)) {
            ConfigManager.getInstance().saveLoginId(context, handleLoginId);
            LogHelper.i(TAG, "save old platform loginId:" + handleLoginId);
        }

    }

    private void handleDefaultUserType(Context context) {
        UserType savedUserType = OlderSharedPreferencesHelper.getUserType(context);
        LogHelper.i(TAG, "handleDefaultUserType-savedType:" + savedUserType);

        // The mapping passes the constant's name, so GOOGLE_TYPE is looked up as "GOOGLE_TYPE" in
        // the core enum.
        com.lanrato.riversdk.core.login.model.UserType newUserType = com.lanrato.riversdk.core.login.model.UserType.toUserType(savedUserType.name());

        JapanLoginDao.getInstance().saveUserType(context, newUserType);
        AnalyticsManager.getInstance().setUserType(newUserType);
    }

    public void checkCompatibility(Context context) {
        LogHelper.i(TAG, "checkCompatGames37V2");
        if (!isCompatibilityChecked(context)) {
            handleDefaultUserType(context);
            handleDefaultLoginId(context);

            // The flag is set only after both steps. If either step throws, the flag stays unset
            // and the whole migration runs again on the next call.
            JapanLoginDao.getInstance().setCompatState(context, true);
        }
    }
}
