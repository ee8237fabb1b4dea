package com.lanrato.riversdk.core.purchase.limit;

/**
 * 限制短时间内重复发起支付
 */
public class OpenLimitedOptions {

    private static final long OPEN_INTERVAL_MILLIS = 2000;
    private static long lastOpenTime;

    /**
     * @return 距离上次发起超过间隔时返回true并记下本次时间
     */
    public boolean tryOpen() {
        synchronized (OpenLimitedOptions.class) {
            long now = System.currentTimeMillis();
            if (now - lastOpenTime < OPEN_INTERVAL_MILLIS) {
                return false;
            }
            lastOpenTime = now;
            return true;
        }
    }
}
