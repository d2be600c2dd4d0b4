package com.cyvedor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's version and release channel, read from its own package.
 */
public final class AppUtils {

	/**
	 * Flags 0 are enough: only versionCode and versionName are read from the result.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers read null as unknown: version code 0, version name "".
			return null;
		}
	}

	/** versionCode of the manifest, 0 when unknown */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** versionName of the manifest, "" when unknown */
	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** the channel the build was released on: manifest meta-data "channel", "" when unset */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// metaData is null when the manifest declares no meta-data at all.
			Object channel = data == null ? null : data.get("channel");
			// A numeric manifest value comes back as a number, not a String, so 360 is returned as
			// "360".
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
