/*
 * Stand-in for Firebase's instance id (FirebaseInstanceId.getInstanceId): the id is created once per
 * install (22 url-safe base64 characters from random bytes, as Firebase's ids are) and kept in the app's
 * SharedPreferences, so every later call answers the same id until the app's data is cleared.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.SecureRandom;

public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";
    private static final String PREFS_NAME = "riversdk_firebase_iid";
    private static final String KEY_INSTANCE_ID = "instance_id";

    public static final int ERROR_STORE_FAILED = 1;

    private static volatile FirebaseWrapper instance;

    public interface ResultListener<T> {
        void onSuccess(T result);

        void onFailed(int errCode, String errorMsg);
    }

    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    private FirebaseWrapper() {
    }

    public void getInstanceId(Activity activity, ResultListener<String> listener) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String instanceId = prefs.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            instanceId = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            if (!prefs.edit().putString(KEY_INSTANCE_ID, instanceId).commit()) {
                listener.onFailed(ERROR_STORE_FAILED, "cannot keep the instance id");
                return;
            }
            LogHelper.i(TAG, "created instance id " + instanceId);
        }
        listener.onSuccess(instanceId);
    }
}
