package com.ixvivel.cloudinstalment.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started after a login while the pref "get_contact" is false; the contacts upload it stands for
 * has no address in this code, so it stops at once.
 */
public class CheckContactService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		// START_NOT_STICKY keeps the system from recreating the service after its process is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
