package com.ixvivel.cloudinstalment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A web tab's download of an .apk link: asks, then hands the link to the system, as WebActivity's
 * download listener does.
 */
class DownloadHandler implements DownloadListener {
	final Activity activity;

	DownloadHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		if (url != null && url.endsWith(".apk")) {
			new AlertDialog.Builder(activity).setTitle("下载安装").setMessage("确认下载并安装此apk文件")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}).setNegativeButton("暂不下载", null).create().show();
		}
	}
}
