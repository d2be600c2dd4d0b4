package com.cyvedor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * <li>文件名：com.cyvedor.util.DeviceIdentifier.java
 * <li>功能说明：设备唯一标识
 */
public final class DeviceIdentifier {

	/** 设备id缓存 */
	private static String deviceIdCache = null;

	/** 配置属性存储 */
	private static SharedPreferences preferences = null;

	/**
	 * Lookup order is memory, stored value, IMEI, then MAC address or a stored random id; the
	 * result is always written back so later calls stop at the stored value.
	 */
	public static String getDeviceUid(Context context) {

		if (!TextUtils.isEmpty(deviceIdCache)) {// cache啦
			return deviceIdCache;
		}

		// DB
		if (preferences == null) {
			preferences = context.getSharedPreferences("sharedPreference",
					Context.MODE_PRIVATE);
		}
		deviceIdCache = preferences.getString("deviceUID", null);
		if (!TextUtils.isEmpty(deviceIdCache)) {// DB存啦
			return deviceIdCache;
		}
		// IMEI
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is rejected when every character is zero; one the system refuses (no phone
		// state permission) counts as none.
		try {
			deviceIdCache = tm.getDeviceId();
		} catch (SecurityException e) {
			deviceIdCache = null;
		}
		// 全0的设备id视为无效
		if (deviceIdCache != null) {
			boolean isAllZeros = true;
			for (char c : deviceIdCache.toCharArray()) {
				if (c != '0') {
					isAllZeros = false;
					break;
				}
			}
			if (isAllZeros) {
				deviceIdCache = null;
			}
		}

		// 无IMEI时使用MAC地址或随机id
		if (TextUtils.isEmpty(deviceIdCache)) {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifiMgr == null) ? null : wifiMgr
					.getConnectionInfo();
			if (info != null) {
				String macAddr = info.getMacAddress();
				// Without a MAC address, or with the fixed placeholder that Android 6 and later give
				// apps instead of it, a random id is created once under uuidKey and reused.
				if (macAddr == null || "02:00:00:00:00:00".equals(macAddr)) {
					macAddr = preferences.getString("uuidKey", null);
					if (macAddr == null) {
						// "id" plus the last 30 of 32 hex digits of a random UUID, 32 characters
						// in all.
						macAddr = "id"
								+ UUID.randomUUID().toString()
										.replaceAll("-", "").substring(2);
						preferences.edit().putString("uuidKey", macAddr)
								.commit();
					}
				}
				// MAC is lowercased with colons and dashes removed, e.g. AA:BB:CC:00:11:22 becomes
				// aabbcc001122.
				deviceIdCache = macAddr.toLowerCase();
				deviceIdCache = deviceIdCache.replaceAll(":", "");
				deviceIdCache = deviceIdCache.replaceAll("-", "");
			} else {
				deviceIdCache = preferences.getString("uuidKey", null);
				if (deviceIdCache == null) {
					deviceIdCache = "id"
							+ UUID.randomUUID().toString()
									.replaceAll("-", "").substring(2);
					preferences.edit().putString("uuidKey", deviceIdCache)
							.commit();
				}
			}
		}
		// 将设备唯一id写入存储
		preferences.edit().putString("deviceUID", deviceIdCache).commit();
		return deviceIdCache;
	}
}
