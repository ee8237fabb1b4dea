package com.lanrato.riversdk.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

public class StoreUtils {

    private static final String TAG = "StoreUtils";

    /**
     * Opens this app's page in the given store app (e.g. "com.android.vending").
     */
    public static void openStore(Context context, String storePackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(storePackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no store app " + storePackageName);
        }
    }
}
