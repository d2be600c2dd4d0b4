/*
 * Starts the update service's downloader on its own thread, then posts message 1 to the service
 * handler so the start toast appears.
 */
package com.ixvivel.cloudinstalment.service;

final class DownloadThread extends Thread {
	final UpdateService service;

	DownloadThread(UpdateService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.downloader.start();
		service.handler.sendEmptyMessage(1);
		return;
	}
}
