/*
 * Handles the reply of a new-version check for its service: it parses the response into a result
 * and, on code 200, stores the parsed version info on the service and compares it with the
 * installed version name. If the server version is newer and this package's update service is not
 * already running, it broadcasts "intent_new_version_update" with the version data. Success,
 * failure and exceptions all end by stopping the service, so one service run performs one check.
 */
package com.ixvivel.cloudinstalment.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.cyvedor.util.AppUtils;
import com.ixvivel.cloudinstalment.model.Result;
import com.ixvivel.cloudinstalment.parser.ResultParser;
import com.ixvivel.cloudinstalment.parser.VersionParser;
import com.ixvivel.lib.http.request.ResponseCallback;
import com.ixvivel.download.transfer.ApiMessage;
import com.ixvivel.download.transfer.ApiResponse;

import java.util.List;

final class CheckNewVersionCallback extends ResponseCallback {
	final CheckNewVersionService service;

	CheckNewVersionCallback(CheckNewVersionService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(Object answer) {
		ApiResponse response = (ApiResponse) answer;
		Result result = ResultParser.getInstance().parse(response.body);
		try {
			if (result.getCode() == 200) {
				// versionInfo is kept on the service as well as sent in the broadcast below.
				service.versionInfo = VersionParser.getInstance().parse(result.getData());
				String currentVersion = String.valueOf(AppUtils.getVersionName(service.getApplicationContext()));
				new StringBuilder("newest version name: ").append(service.versionInfo.getVersionName());
				// A negative result means the installed name is older. For example, "1.2" against
				// "1.2.1" compares 0 with 1 at the third segment and returns -1, so the notice
				// goes out.
				if (compareVersionNames(currentVersion, service.versionInfo.getVersionName()) < 0) {
					ActivityManager am = (ActivityManager) service
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
					// An update download that is already running suppresses the notice
					for (RunningServiceInfo i : infos) {
						// The match is on the full class name, built from the package name plus
						// ".service.UpdateService".
						if ((new StringBuilder(String.valueOf(
								service.getPackageName())).append(".service.UpdateService"))
								.toString().equals(i.service.getClassName())) {
							// The finally block still runs after this return, so stopSelf is
							// reached a second time.
							service.stopSelf();
							return;
						}
					}

					Intent intent = new Intent("intent_new_version_update");
					intent.putExtra("version_data", service.versionInfo);
					service.sendBroadcast(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			service.stopSelf();
		}
	}

	/** 按点分的各段数字比较版本名，如 1.10 新于 1.9 */
	static int compareVersionNames(String a, String b) {
		// split takes a regex, so the dot is escaped. A missing segment counts as 0, so "2" and
		// "2.0" compare equal. A non-numeric segment throws NumberFormatException, which onSuccess
		// catches.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	@Override
	public final void onFailure(int errorCode, ApiMessage msg) {
		service.stopSelf();
	}
}
