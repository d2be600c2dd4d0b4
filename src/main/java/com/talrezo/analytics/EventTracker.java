/*
 * Public event API. track adds common properties (Wi-Fi IP address, Wi-Fi state, distinct id and
 * an optional duration) to the caller's properties and hands the result to one shared Tracker.
 * Both helpers read the context stored by DeviceInfoCollector and return null when it is absent.
 */
package com.talrezo.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;

/**
 * 提供了一个公用方法track，每次调用都会把事件连同公共属性交给Tracker处理
 */
public final class EventTracker {

	/**
	 * Created once when the class loads, which also starts the tracker's handler thread and its
	 * flush schedule.
	 */
	private static Tracker tracker = Tracker.create(DeviceInfoCollector.appContext);
	private static HashMap startTimes = new HashMap();



	/**
	 *
	 * 事件的跟踪和记录
	 *
	 * @param eventName
	 *            事件名称
	 * @param extraParameters
	 *            要上报的事件属性的键-值对
	 */
	public static void track(String eventName, HashMap extraParameters) {
		long endTime = System.currentTimeMillis();
		HashMap superParameters = new HashMap();
		superParameters.put("ip", getLocalIp());
		superParameters.put("wifi",isWifi());
		// The preference key is used exactly as written. It falls back to the device id when no
		// distinct id is stored.
		String distinctId = SdkUtils.getString(DeviceInfoCollector.appContext, "distinc_id",
                Tracker.getDeviceId(DeviceInfoCollector.appContext));
		superParameters.put("distinct_id", distinctId);
		// When a start time is recorded for this event name, the elapsed milliseconds are added
		// and the entry is removed, so the duration is reported only once.
		if (startTimes.containsKey(eventName)) {
			long startTime = (Long) startTimes.get(eventName);
			long duration = endTime - startTime; //毫秒
			superParameters.put("duration", duration);
			startTimes.remove(eventName);
		}
		// Caller properties are added last, so they replace common properties that have the same
		// key. The map must not be null.
		superParameters.putAll(extraParameters);

		tracker.sendEvent(eventName, superParameters);
	}

	private static String getLocalIp() {
		if (DeviceInfoCollector.appContext == null) {
			return null;
		}
		WifiManager wifiManager = (WifiManager) DeviceInfoCollector.appContext
				.getSystemService(Context.WIFI_SERVICE); // 获取WiFi服务
		WifiInfo wifiinfo = wifiManager.getConnectionInfo(); // 获取WifiInfo
		int ip = wifiinfo.getIpAddress(); // 获得32位int型IP地址
		// The address comes back with its first octet in the low byte, so the octets are read from
		// low to high. Example: 0x0100A8C0 gives 192.168.0.1. The >>> shift keeps the top octet
		// non-negative.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)+ "."+ (ip >>> 24);
	}

	private static String isWifi() {
		String wifi=null;
		Context context = DeviceInfoCollector.appContext;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netWorkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    // Returns the string "true" or "false", or null without a context.
		    wifi = netWorkInfo.isConnected()?"true":"false";
		}
		return wifi;
	}

}
