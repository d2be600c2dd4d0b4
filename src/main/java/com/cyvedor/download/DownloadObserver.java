/*
 * Events of one download, raised by DownloadController and DownloadThread; onProgress gets bytes
 * written and total length.
 */
package com.cyvedor.download;

public interface DownloadObserver {
    public abstract void onFinished();

    public abstract void onFailed();

    public abstract void onProgress(int progress, int contentLength);

    public abstract void onPaused();

    public abstract void onCancelled();
}
