package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ Open SDK (a share service, not rebuilt): a share is handed to the QQ client
 * (com.tencent.mobileqq) as an intent carrying the app id, the target (qq or qzone) and the
 * share's fields, whose answer comes back to the sharing activity's onActivityResult; without the
 * client it fails through the listener.
 */
public class Tencent {
	static final String CLIENT = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "qzone", params, listener);
	}

	private void share(Activity activity, String target, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(CLIENT, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ client unavailable", appId));
			return;
		}
		// Request code 1 serves both targets here; the QQ Open SDK uses its own share request
		// codes.
		activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(CLIENT).putExtras(params)
				.putExtra("appId", appId).putExtra("target", target), 1);
	}
}
