package com.lanrato.riversdk.core.purchase.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SharedPrefsUtil;

/**
 * 保存最近一次支付的订单信息(BasePurchaseBusiness.saveOrderBundle写入)以及预注册奖励的领取状态
 */
public class PurchaseDao {

    private static final String PREFS_NAME = "riversdk_purchase";

    private static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    private static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    private static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    private static final String PREF_REMARK = "PREF_REMARK";
    private static final String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    private static final String PREF_PRE_REGISTER_REWARD = "PREF_PRE_REGISTER_REWARD";

    private static final String[] ORDER_KEYS = {PREF_PRODUCTID, PREF_SERVER_CODE, PREF_ROLE_ID, PREF_ROLE_NAME,
            PREF_ROLE_LEVEL, PREF_CP_ORDERID, PREF_REMARK, PREF_PURCHASE_TYPE};

    /**
     * 保存订单信息, 字符串和整数按原类型保存
     */
    public void setBundle(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                SharedPrefsUtil.putInt(context, PREFS_NAME, key, (Integer) value);
            } else {
                SharedPrefsUtil.putString(context, PREFS_NAME, key, value == null ? null : String.valueOf(value));
            }
        }
    }

    public String getProductId(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_PRODUCTID, "");
    }

    public String getServerId(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_SERVER_CODE, "");
    }

    public String getRoleId(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_ROLE_ID, "");
    }

    public String getRoleName(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_ROLE_NAME, "");
    }

    public String getRoleLevel(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_ROLE_LEVEL, "");
    }

    public String getRemark(Activity activity) {
        return SharedPrefsUtil.getString(activity, PREFS_NAME, PREF_REMARK, "");
    }

    /**
     * 清除保存的订单信息
     */
    public void clearPurchaseData(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : ORDER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public boolean hasGotPreRegisterReward(Activity activity) {
        return SharedPrefsUtil.getBoolean(activity, PREFS_NAME, PREF_PRE_REGISTER_REWARD, false);
    }

    public void setGotPreRegisterReward(Context context) {
        SharedPrefsUtil.putBoolean(context, PREFS_NAME, PREF_PRE_REGISTER_REWARD, true);
    }
}
