package com.ixvivel.lib.image;

import android.content.Context;

/**
 * The image requests of {@link ImageLoader}, by tag, as {@link ImageCache}s.
 */
public final class ImageCacheManager {

    private static ImageCacheManager instance;

    private final ImageLoader loader;

    private ImageCacheManager(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * Synchronized so racing first calls build one manager. The context of every later call is
     * ignored.
     */
    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(ImageLoader.getInstance(context));
        }
        return instance;
    }

    /**
     * This is the loader's own object for the tag, so a format or init() set here applies to every
     * display through that tag.
     */
    public ImageCache getCache(String tag) {
        return loader.cache(tag);
    }
}
