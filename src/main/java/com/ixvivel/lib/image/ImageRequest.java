package com.ixvivel.lib.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from web addresses in ImageViews: fetched over HTTP off the main thread, then kept in a
 * memory cache shared by all requests, so an address is fetched once. Made by {@link ImageLoader}.
 */
public class ImageRequest {

    /**
     * At most three fetches run at once across all tags; further ones queue in order.
     */
    private static final ExecutorService FETCHERS = Executors.newFixedThreadPool(3);

    /** Decoded images by address, an eighth of the heap at most. */
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * Results are posted here because views may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The address each view waits for; a view bound to another address since drops a late image. */
    private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    ImageRequest() {
    }

    public void display(ImageView view, String url) {
        show(view, url, null, null);
    }

    /** Shows the default image while loading and when the image can't be had. */
    public void display(ImageView view, String url, int defaultRes) {
        // The same drawable serves as both the loading image and the error image.
        Drawable placeholder = view.getResources().getDrawable(defaultRes);
        show(view, url, placeholder, placeholder);
    }

    public void displayWithDefault(ImageView view, String url, int defaultRes) {
        display(view, url, defaultRes);
    }

    public void displayImage(ImageView view, String url) {
        display(view, url);
    }

    public void load(ImageView view, String url, Bitmap loading, Bitmap error) {
        Resources res = view.getResources();
        show(view, url, loading == null ? null : new BitmapDrawable(res, loading),
                error == null ? null : new BitmapDrawable(res, error));
    }

    private void show(final ImageView view, final String url, Drawable loading, final Drawable error) {
        // Clearing the wait keeps a fetch still running for this view from later replacing what is
        // shown.
        if (TextUtils.isEmpty(url)) {
            waiting.remove(view);
            if (error != null) {
                view.setImageDrawable(error);
            }
            return;
        }
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            // As above: an older fetch for this view must not overwrite the cached image.
            waiting.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        // Registered before the fetch starts, so the latest call for a view wins. If the same
        // address is asked twice, the first result to arrive clears the entry and the second is
        // dropped.
        waiting.put(view, url);
        if (loading != null) {
            view.setImageDrawable(loading);
        }
        FETCHERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An IOException leaves the bitmap null, so the error image is shown.
                    bitmap = fetch(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // Cached before posting, so the image is kept even when the view has moved on
                    // to another address.
                    MEMORY.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was cleared or bound to another address since; the image stays
                        // in the memory cache only.
                        if (!url.equals(waiting.get(view))) {
                            return;
                        }
                        waiting.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (error != null) {
                            view.setImageDrawable(error);
                        }
                    }
                });
            }
        });
    }

    /** Gets the image at an address, or null when the server has none; runs off the main thread. */
    protected Bitmap fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s each for connecting and for reading. A timeout throws an IOException, which ends in
        // the error image.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any code other than 200, including 206 or 304, counts as no image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for bytes that are not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
