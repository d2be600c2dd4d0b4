/*
 * Shows short toasts for the update service: what 1 announces that the new version download has
 * started, what 0 reports a download error, and other codes are ignored.
 */
package com.ixvivel.cloudinstalment.service;

import android.os.Handler;
import android.os.Message;

import com.cyvedor.util.ToastUtil;

final class DownloadMessageHandler extends Handler {
	final UpdateService service;

	DownloadMessageHandler(UpdateService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			ToastUtil.showShort(service.getApplicationContext(), "开始下载新版本");
		} else if (msg.what == 0) {
			ToastUtil.showShort(service.getApplicationContext(), "下载错误，请稍后重试");
		}
	}
}
