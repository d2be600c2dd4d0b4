package com.daldetec.maf.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of values fetched from the server for the logged-in user; cleared on logout.
 * A missing int is -1 ("not known yet"), a missing string "".
 */
public class CacheUtils {

    private static CacheUtils instance;

    private final Map<String, Object> cache = new HashMap<String, Object>();

    public static synchronized CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    /**
     * Afterwards every int reads -1 and every string "".
     */
    public synchronized void cleanData() {
        cache.clear();
    }

    public synchronized int getCacheInt(String key) {
        Object value = cache.get(key);
        // Also -1 when the key holds a string rather than an int.
        return value instanceof Integer ? (Integer) value : -1;
    }

    public synchronized void setCache(String key, int value) {
        cache.put(key, value);
    }

    public synchronized String getCacheString(String key) {
        Object value = cache.get(key);
        // Also "" when the key holds an int rather than a string.
        return value instanceof String ? (String) value : "";
    }

    public synchronized void setCacheString(String key, String value) {
        cache.put(key, value);
    }
}
