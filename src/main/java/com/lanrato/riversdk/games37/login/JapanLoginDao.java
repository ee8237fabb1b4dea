/*
 * Reads and writes login-related settings in SharedPreferences through one lazily created instance
 * that extends BaseLoginDao. It uses two stores: prefsName holds this module's agreement, terms,
 * compat and user-center values, and the inherited commonPrefsName holds the Facebook and Google
 * Play binding values. saveUserBindInfo copies binding fields from a server JSON object into
 * UserBindInfo, then passes the same values to saveBundle under the key names that the binding
 * getters read back.
 */
package com.lanrato.riversdk.games37.login;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SharedPrefsUtil;
import com.lanrato.riversdk.core.storage.dao.BaseLoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.games37.model.UserBindInfo;

import org.json.JSONObject;

public class JapanLoginDao extends BaseLoginDao {
    public static final String TAG = "Japan37LoginDao";

    /**
     * Created on first use by getInstance with double-checked locking; volatile keeps other
     * threads from seeing a partly built object.
     */
    private static volatile JapanLoginDao instance;

    private JapanLoginDao() {
    }

    public static JapanLoginDao getInstance() {
        if (instance == null) {
            synchronized (JapanLoginDao.class) {
                if (instance == null) {
                    instance = new JapanLoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * Name of this module's own store, kept apart from the shared commonPrefsName used for binding
     * data.
     */
    protected static String prefsName = "RIVERSDK_GAMES37_LOGIN_SP_STORAGE";

    private static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";

    public boolean isAgreementState(Context context ){
        // Returns false when the value was never set; the same default applies to isCompatState.
        return SharedPrefsUtil.getBoolean(context ,prefsName, PREF_AGREEMENT_STATE, false);
    }

    private static final String COMPAT_STATE = "COMPAT_STATE";

    public boolean isCompatState(Context context ){
        return SharedPrefsUtil.getBoolean(context ,prefsName, COMPAT_STATE, false);
    }


    public String getFbAccount(Context context) {
        // The account and name getters return "" when nothing is stored.
        return SharedPrefsUtil.getString(context, BaseLoginDao.commonPrefsName, PREF_FB_ACCOUNT, "");
    }

    public String getFbName(Context context) {
        return SharedPrefsUtil.getString(context, BaseLoginDao.commonPrefsName, "PREF_FB_NAME", "");
    }

    public String getGpAccount(Context context) {
        return SharedPrefsUtil.getString(context, BaseLoginDao.commonPrefsName, "PREF_GP_ACCOUNT", "");
    }

    public String getGpName(Context context) {
        return SharedPrefsUtil.getString(context, BaseLoginDao.commonPrefsName, "PREF_GP_NAME", "");
    }

    public int getLtermsState(Context context) {
        // Returns 1 when setLtermsState has never run.
        return SharedPrefsUtil.getInt(context, prefsName, "LTERMS_STATE", 1);
    }

    /**
     * Used both as a string key in commonPrefsName and as an int key in prefsName; the stores are
     * separate files, so the two values do not collide.
     */
    private final static String PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT";

    /**
     * 与getFbAccount同名的key，存于本类的存储中，值为int
     */
    public int getFbAccountFlag(Context context) {
        return SharedPrefsUtil.getInt(context, prefsName, PREF_FB_ACCOUNT, 1);
    }

    private static final String PREF_USER_CENTER = "PREF_USER_CENTER";

    /**
     * 用于个人中心
     */
    public String getUserCenter(Context context) {
        return SharedPrefsUtil.getString(context, prefsName, PREF_USER_CENTER, "");
    }


    private static final String PREF_IS_BIND_FB = "PREF_IS_BIND_FB";
    /**
     * 绑定信息
     */
    public String getIsBindFb(Context context) {
        // The binding flags are stored as strings and read as "0" when absent.
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_IS_BIND_FB, "0");
    }
    private static final String PREF_IS_BIND_GP = "PREF_IS_BIND_GP";
    public String getIsBindGp(Context context) {
        return SharedPrefsUtil.getString(context, commonPrefsName, PREF_IS_BIND_GP, "0");
    }


    public void saveUserBindInfo(Context context, UserType type , JSONObject data)  throws RuntimeException {
        // optString gives "" for a missing key, so an absent field is stored as an empty string
        // and overwrites the earlier value instead of being skipped. A null data throws
        // NullPointerException before anything is written.
        String isBindGp = data.optString("IS_BIND_GP");
        UserBindInfo.getInstance().setIsBindGp(isBindGp);

        String gpName = data.optString("GP_NAME");
        UserBindInfo.getInstance().setGpName(gpName);

        String gpAccount = data.optString("GP_ACCOUNT");
        UserBindInfo.getInstance().setGpAccount(gpAccount);


        String isBindFb = data.optString("IS_BIND_FB");
        UserBindInfo.getInstance().setIsBindFb(isBindFb);

        String fbName = data.optString("FB_NAME");
        UserBindInfo.getInstance().setFbName(fbName);

        String fbAccount = data.optString("FB_ACCOUNT");
        UserBindInfo.getInstance().setFbAccount(fbAccount);

        // Each bundle key matches what a getter reads, e.g. "PREF_GP_NAME" for getGpName and
        // PREF_IS_BIND_FB for getIsBindFb.
        Bundle bindInfo = new Bundle();
        bindInfo.putString(PREF_IS_BIND_GP, isBindGp);
        bindInfo.putString("PREF_GP_NAME", gpName);
        bindInfo.putString("PREF_GP_ACCOUNT", gpAccount);
        //fb
        bindInfo.putString(PREF_IS_BIND_FB, isBindFb);
        bindInfo.putString("PREF_FB_NAME", fbName);
        bindInfo.putString(PREF_FB_ACCOUNT, fbAccount);

        getInstance().saveBundle(context, bindInfo);
    }

    //***********************************************************
    //********************【设置项】property**********************
    //************************************************************

    public void setAgreementState(Context context , boolean value) {
        SharedPrefsUtil.putBoolean(context ,prefsName, PREF_AGREEMENT_STATE, value);
    }

    /**
     * Writes RTERMS_STATE, a key separate from the LTERMS_STATE used by getLtermsState and
     * setLtermsState.
     */
    public void setRtermsState(Context context, int value) {
        SharedPrefsUtil.putInt(context, prefsName, "RTERMS_STATE", value);
    }

    public void setUserCenter(Context context, String value) {
        SharedPrefsUtil.putString(context, prefsName, PREF_USER_CENTER, value);
    }

    public void setLtermsState(Context context, int value) {
        SharedPrefsUtil.putInt(context, prefsName, "LTERMS_STATE", value);
    }

    public void setCompatState(Context context , boolean value) {
        SharedPrefsUtil.putBoolean(context ,prefsName, COMPAT_STATE, value);
    }

}
