package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefsUtil;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Push handling shared by the editions. A tapped notification reaches the manager through
 * {@link #handleNotificationIntent(Activity, Intent)}: the notification's data arrive as the intent's
 * extras, the send id under {@link #EXTRA_SEND_ID} and every other extra as the payload.
 */
public abstract class BaseFirebaseManager {

    private static final String TAG = "BaseFirebaseManager";

    /** The intent extra holding the notification's send id. */
    public static final String EXTRA_SEND_ID = "SEND_ID";

    /** The Firebase token last uploaded to the game's server. */
    protected TokenStore tokenStore = new TokenStore();

    public void handleNotificationIntent(Activity activity, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            LogHelper.i(TAG, "handleNotificationIntent no notification data");
            return;
        }
        Bundle payload = new Bundle(extras);
        String sendId = payload.getString(EXTRA_SEND_ID);
        payload.remove(EXTRA_SEND_ID);
        LogHelper.i(TAG, "handleNotificationIntent sendId=" + sendId + " payload=" + payload);
        if (StringUtils.isNotEmpty(sendId)) {
            onNotificationClick(activity, sendId);
        }
        handleNotificationPayload(activity, payload);
    }

    /** Acts on the notification's payload (open a page, share, ...). */
    protected abstract void handleNotificationPayload(Activity activity, Bundle payload);

    /** The user tapped the notification sent under sendId. */
    protected abstract void onNotificationClick(Context context, String sendId);

    public abstract void showNoticePermissionDialog(Activity activity);

    /** Uploads the device's Firebase token when it differs from the one kept in {@link #tokenStore}. */
    public abstract void checkFirebaseToken(Activity activity);

    /**
     * Keeps the uploaded token in SharedPreferences.
     */
    protected static class TokenStore {

        private static final String PREFS_NAME = "riversdk_firebase";
        private static final String KEY_TOKEN = "PREF_FIREBASE_TOKEN";

        public String getToken(Context context) {
            return SharedPrefsUtil.getString(context, PREFS_NAME, KEY_TOKEN, "");
        }

        public void saveToken(Context context, String token) {
            SharedPrefsUtil.putString(context, PREFS_NAME, KEY_TOKEN, token);
        }
    }
}
