/*
 * Reads a whole HTTP entity into memory, calling the progress callback per chunk, and wraps the
 * text with the given code in an ApiResponse. Returns null for a null entity.
 */
package com.ixvivel.download.transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public final class ResponseReader {

    public static Object readResponse(HttpEntity entity, ProgressCallback pc, String charset, int code)
            throws IOException {
        if (entity == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;

        long totalSize = entity.getContentLength();
        long progress = 0;

        InputStream is = entity.getContent();
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
            progress += len;
            pc.onProgress(totalSize, progress);
        }
        byte[] data = bos.toByteArray();
        bos.close();
        is.close();

        // charset must name a supported encoding, or the String constructor throws
        // UnsupportedEncodingException.
        return new ApiResponse(code, new String(data, charset));
    }

}
