/*
 * Callback run through a DownloadTask when its download fails.
 */
package com.cyvedor.download;

public interface ErrorListener {
    public void onError();
}
