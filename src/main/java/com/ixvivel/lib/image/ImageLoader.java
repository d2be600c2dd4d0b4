package com.ixvivel.lib.image;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one image request per tag ("img_big", "img_small", ...); the tag names its file store.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final Map<String, ImageCache> requests = new HashMap<String, ImageCache>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity. Contexts passed
            // on later calls are ignored.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both methods return the single shared request of the tag; createRequest makes nothing new
     * once the tag exists.
     */
    public ImageRequest getRequest(String tag) {
        return cache(tag);
    }

    public ImageRequest createRequest(String tag) {
        return cache(tag);
    }

    /**
     * Synchronized so two threads asking for a new tag at once get the same ImageCache.
     */
    synchronized ImageCache cache(String tag) {
        ImageCache request = requests.get(tag);
        if (request == null) {
            request = new ImageCache(context, tag);
            requests.put(tag, request);
        }
        return request;
    }
}
