package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The pull list (Gson): whether to preload, the pages the cache serves, and the entries to cache.
 */
public class CacheEntryData {
    private int preload;
    private List<String> htmls;
    private List<CacheEntry> lists;

    public int getPreload() {
        return preload;
    }

    public List<String> getHtmls() {
        return htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }
}
