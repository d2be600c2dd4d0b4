package com.ixvivel.cloudinstalment.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvedor.util.AppUtils;
import com.cyvedor.util.PhoneUtil;
import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.CloudApplication;
import com.ixvivel.cloudinstalment.model.VersionInfo;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.RequestParams;

/**
 * Asks the server for the newest version in the background; CheckNewVersionCallback offers it and
 * stops the service.
 */
public class CheckNewVersionService extends Service {
	VersionInfo versionInfo;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stamped before the request, so a failed or unanswered check still counts as the latest
		// one.
		PreferenceStore.getInstance(this).putLong("lastUpdateTime", System.currentTimeMillis());
		CloudApplication app = (CloudApplication) getApplication();
		RequestParams params = new RequestParams();
		params.put("app", "shop_apk");
		// Request id 0; the answer and any failure go to CheckNewVersionCallback on the main
		// thread.
		new ApiClient(this, app.appId, app.appSecret, String.valueOf(AppUtils.getVersionCode(this)), app.deviceId,
				PhoneUtil.getDeviceId(this)).post("http://m.appsite.example/mobile/index/checkversion", params,
						new CheckNewVersionCallback(this), 0);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
