package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the SDK's events (clicks, pushes, purchase failures, network requests) in memory, in order.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";

    private static volatile RiverDataMonitor instance;

    /** One tracked event. */
    public static class Event {
        private final String category;
        private final String action;
        private final Map<String, Object> params;

        Event(String category, String action, Map<String, Object> params) {
            this.category = category;
            this.action = action;
            this.params = params;
        }

        public String getAction() {
            return action;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return category + "/" + action + " " + params;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private final List<TrackNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<TrackNetworkInterceptor>();

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, new HashMap<String, Object>());
    }

    public void trackEvent(String category, String action, Map<String, Object> params) {
        Event event = new Event(category, action, params == null ? new HashMap<String, Object>() : params);
        events.add(event);
        LogHelper.d(TAG, "trackEvent " + event);
    }

    public void trackViewClick(Object page, View view) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page == null ? null : page.getClass().getSimpleName());
        String viewName = String.valueOf(view.getId());
        try {
            viewName = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // a view without a resource id is tracked by its number
        }
        params.put("view", viewName);
        trackEvent("custom_sdk_ui", "click", params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("errorCode", String.valueOf(errorCode));
        values.put("msg", errorMsg);
        trackPurchaseFailed(purchaseInfo, platform, values);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, String> values) {
        Map<String, Object> params = purchaseParams(purchaseInfo, values);
        params.put("platform", platform == null ? null : platform.name());
        trackEvent("purchase", "purchase_failed", params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, String> values) {
        trackEvent("purchase", "pay_failed", purchaseParams(purchaseInfo, values));
    }

    private Map<String, Object> purchaseParams(PurchaseInfo purchaseInfo, Map<String, String> values) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (values != null) {
            params.putAll(values);
        }
        if (purchaseInfo != null) {
            params.put("productId", purchaseInfo.getProductId());
            params.put("cpOrderId", purchaseInfo.getCpOrderId());
        }
        return params;
    }

    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        networkInterceptors.add(interceptor);
    }

    public List<TrackNetworkInterceptor> getTrackNetworkInterceptors() {
        return new ArrayList<TrackNetworkInterceptor>(networkInterceptors);
    }

    /**
     * Tracks a finished network request, unless a registered interceptor claims its url.
     */
    public void trackNetwork(String url, int code, long durationMs) {
        for (TrackNetworkInterceptor interceptor : networkInterceptors) {
            if (interceptor.intercept(url)) {
                return;
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("code", code);
        params.put("duration", durationMs);
        trackEvent("network", "request", params);
    }
}
