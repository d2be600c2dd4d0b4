package com.ixvivel.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The image request of one tag (see {@link ImageLoader}). Once {@link #init()} has run, fetched images are
 * also stored as files under the cache folder's tag directory, in the compress format set, and read from
 * there before asking the server.
 */
public class ImageCache extends ImageRequest {

    private final File dir;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Volatile because init() and fetch() run on different threads; fetch runs on the shared
     * fetcher pool.
     */
    private volatile boolean diskReady;

    ImageCache(Context context, String tag) {
        dir = new File(context.getCacheDir(), tag);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    /** Turns on the file store. */
    public void init() {
        // If the folder can't be made, the flag stays false and every fetch goes to the server
        // only.
        diskReady = dir.isDirectory() || dir.mkdirs();
    }

    @Override
    protected Bitmap fetch(String url) throws IOException {
        if (!diskReady) {
            return super.fetch(url);
        }
        // The name comes from the address alone, so an address always maps to the same file within
        // this tag's folder.
        File file = new File(dir, fileName(url));
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                Bitmap stored = BitmapFactory.decodeStream(in);
                // A file that doesn't decode falls through to a fresh fetch, whose result is
                // written over it.
                if (stored != null) {
                    return stored;
                }
            } finally {
                in.close();
            }
        }
        Bitmap bitmap = super.fetch(url);
        if (bitmap != null) {
            OutputStream out = new FileOutputStream(file);
            try {
                // The quality of 90 is ignored for lossless formats such as PNG.
                bitmap.compress(compressFormat, 90, out);
            } finally {
                out.close();
            }
        }
        return bitmap;
    }

    private static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Hex from BigInteger drops leading zeros, so a name can be shorter than 32
            // characters. It still differs for every distinct digest.
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
