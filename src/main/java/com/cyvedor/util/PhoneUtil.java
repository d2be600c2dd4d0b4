package com.cyvedor.util;

import android.content.Context;

/**
 * Phone identity: the device id (IMEI) the telephony service reports.
 */
public final class PhoneUtil {

	/** the IMEI as DeviceInfo reads it; null without the phone-state permission's answer */
	public static String getDeviceId(Context context) {
		try {
			// A SecurityException from reading the id is turned into null, so callers must handle
			// null.
			return DeviceInfo.getInstance(context).deviceId;
		} catch (SecurityException e) {
			return null;
		}
	}
}
