package com.ixvivel.cloudinstalment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cyvedor.download.CompleteListener;
import com.cyvedor.download.DownloadTask;
import com.cyvedor.download.ErrorListener;
import com.ixvivel.cloudinstalment.R;

import java.util.Timer;

/**
 * Downloads a new version's APK to savePath/saveName with a progress notification; the progress
 * timer stops when the download ends.
 */
public class UpdateService extends Service implements CompleteListener, ErrorListener {
	DownloadTask downloader;
	Handler handler = new DownloadMessageHandler(this);
	RemoteViews remoteViews;
	NotificationManager notificationManager;
	Notification notification;
	final int downloadId = 1001;
	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download runs only returns, and its extras are ignored.
		if (downloader == null) {
			String savePath = intent.getStringExtra("savePath");
			downloader = new DownloadTask(downloadId, intent.getStringExtra("requestUrl"), savePath, savePath,
					intent.getStringExtra("saveName"));
			downloader.setCompleteListener(this);
			downloader.setErrorListener(this);
			remoteViews = new RemoteViews(getPackageName(), R.layout.notification_update_layout);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setContent(remoteViews).setOngoing(true).build();
			timer = new Timer();
			// Progress is shown every second, from the start until the download ends.
			timer.schedule(new ProgressUpdateTask(this), 0, 1000);
			new DownloadThread(this).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onComplete() {
		// Cancelled first, so no timer tick runs after the last update below.
		timer.cancel();
		// One last update, run directly, so the notification shows the final state.
		new ProgressUpdateTask(this).run();
		stopSelf();
	}

	@Override
	public void onError() {
		timer.cancel();
		// Handled on the main thread, where the service and its handler were created.
		handler.sendEmptyMessage(0);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
