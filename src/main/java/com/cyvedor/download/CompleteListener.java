/*
 * Callback run through a DownloadTask when its download finishes.
 */
package com.cyvedor.download;

public interface CompleteListener {
    public void onComplete();
}
