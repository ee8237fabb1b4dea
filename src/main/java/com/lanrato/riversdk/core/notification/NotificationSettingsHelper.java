package com.lanrato.riversdk.core.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

public class NotificationSettingsHelper {

    private static final String TAG = "NotificationSettingsHelper";

    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * Opens the system's notification settings page of this app.
     */
    public static void openNotificationSettings(Activity activity) {
        LogHelper.i(TAG, "openNotificationSettings");
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
