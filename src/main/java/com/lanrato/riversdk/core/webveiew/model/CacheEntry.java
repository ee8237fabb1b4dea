package com.lanrato.riversdk.core.webveiew.model;

/**
 * One resource the web view may serve from the app's cache, as the pull list gives it.
 */
public class CacheEntry {
    private String url;

    public String getUrl() {
        return url;
    }
}
