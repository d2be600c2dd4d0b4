/*
 * A one-shot thread that uploads the cached events when the network is available. It sets
 * tracker.uploading while sending and deletes the cache file only after SdkUtils.upload reports
 * success, so a failed upload is retried on the next flush.
 */
package com.talrezo.analytics;

final class UploadThread extends Thread {
    private Tracker tracker;
	UploadThread(Tracker tracker) {
	    super();
        this.tracker = tracker;
	}

    @Override
    public final void run() {
        boolean canConnectNetwork = SdkUtils.isNetworkAvailable(Tracker.appContext);
        if (!canConnectNetwork) {
            return;
        }
        tracker.uploading = true;
        if (SdkUtils.upload(Tracker.buildPayload())) {
            Tracker.deleteCacheFile();
        }
        tracker.uploading = false;
    }
}
