/*
 * Receives the expected total size and the bytes read so far after each chunk.
 */
package com.ixvivel.download.transfer;

public interface ProgressCallback {

    public void onProgress(long totalSize, long progress);

}
