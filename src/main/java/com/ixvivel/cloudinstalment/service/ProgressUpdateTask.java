/*
 * A timer task. While the network is available and connected, it resumes a downloader in state 2
 * and writes the progress as percent text and as a bar into the service's notification. Without a
 * network it pauses the download.
 */
package com.ixvivel.cloudinstalment.service;

import com.cyvedor.util.NetworkState;
import com.ixvivel.cloudinstalment.R;

import java.util.TimerTask;

final class ProgressUpdateTask extends TimerTask {
	final UpdateService service;

	ProgressUpdateTask(UpdateService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		NetworkState state = NetworkState.getInstance(service.getApplicationContext());
		if (state.isAvailable() && state.isConnected()) {
			// 网络恢复后继续暂停的下载
			if (service.downloader.getState() == 2) {
				service.downloader.resume();
			}
			// The progress is truncated to an int against a bar maximum of 100, so 37.8 shows as
			// 37%.
			int progress = (int) service.downloader.getProgress();
			service.remoteViews.setTextViewText(R.id.notificationPercent, (new StringBuilder(
					String.valueOf(progress))).append("%").toString());
			service.remoteViews.setProgressBar(R.id.notificationProgress, 100, progress,
					false);
			service.notificationManager.notify(service.downloadId, service.notification);
		} else {
			service.downloader.pause();
		}

	}
}
