/*
 * Streams an HTTP entity into a file at the given path, calling the progress callback after each
 * chunk of up to 1024 bytes. It returns the file, or null when the entity is null or the path is
 * empty or only spaces.
 */
package com.ixvivel.download.transfer;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public final class FileDownloader {

    public static Object downloadToFile(HttpEntity entity, ProgressCallback pc, String cacheFilePath)
            throws IOException {
        if (entity == null
                || TextUtils.isEmpty(cacheFilePath) || cacheFilePath.trim().length() == 0) {
            return null;
        }
        File f = new File(cacheFilePath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        RandomAccessFile randomAccessFile = new RandomAccessFile(f, "rw");
        randomAccessFile.seek(0);

        // Negative when the length is unknown, and passed to the callback as it is.
        long totalSize = entity.getContentLength();
        long progress = 0;
        byte[] buf = new byte[1024];
        int len = 0;
        InputStream is = entity.getContent();

        // The loop ends on a read of 0 as well as at end of stream (-1).
        while ((len = is.read(buf, 0, 1024)) > 0) {
            randomAccessFile.write(buf, 0, len);
            progress += len;
            pc.onProgress(totalSize, progress);
        }
        randomAccessFile.close();
        is.close();

        return f;
    }

}
