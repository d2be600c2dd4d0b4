package com.ixvivel.cloudinstalment.ui;

import android.app.Activity;
import android.webkit.DownloadListener;

/**
 * A web tab's download listener: WebActivity's, which asks before handing an .apk link to the
 * system.
 */
class DownloadHandler implements DownloadListener {
	private final DownloadListener listener;

	DownloadHandler(Activity activity) {
		// Fetched once here; every download from this tab goes to the same listener.
		listener = WebActivity.getDownloadListener(activity);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
	}
}
