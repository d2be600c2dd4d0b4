/*
 * Holds process-wide settings and the device descriptor sent with each upload. The token and
 * context are set through setToken and setContext. fillDeviceInfo caches the full descriptor as
 * JSON, and getDeviceInfo returns that cache, building a smaller four-key one only when the cache
 * is empty.
 */
package com.talrezo.analytics;

import android.content.Context;

import java.util.HashMap;

final class Config {
    private static boolean initialized = false;

    static String token;
    static String serverUrl = "https://a.talrezo.com/mobileTrackCompress/";

    /**
     * Delay in milliseconds between flush attempts, 90 seconds.
     */
    static int sendIntervalMs = 90000;
    static int sdkVersionCode = 102;

    /**
     * Number of buffered events at which the handler moves them into the cache file.
     */
    static int batchSize = 2;

    static Context appContext;

    /**
     * JSON text of the device descriptor, shared by fillDeviceInfo, which overwrites it, and
     * getDeviceInfo, which returns it.
     */
    private static String deviceInfoCache = null;
    static int sdkVersion = 201;


    /**
     * 返回设备信息的JSON格式
     */
    static String getDeviceInfo() {
        // Without a token there is no descriptor, and buildPayload then skips the upload.
        if (token == null || token.trim().equals("")) {
            return null;
        }

        if (deviceInfoCache == null || deviceInfoCache.trim().equals("")) {
            HashMap properties = new HashMap();
            properties.put("os", "android");
            properties.put("sdk", "cnzz2.0");
            properties.put("did", Tracker.getDeviceId(appContext));
            properties.put("token", token);
            deviceInfoCache = JsonUtils.toJson(properties);
            new StringBuilder("deviceInfo: ").append(deviceInfoCache);
        }
        return deviceInfoCache;
    }

    public static void setContext(Context context) {
        appContext = context;
    }


    static void setToken(String token) {
        // A blank token is ignored, so any earlier token stays in place.
        if (token == null || token.trim().equals("")) {
            // Stop the action;
            return;
        } else {
            Config.token = token;
        }
        new StringBuilder("sToken ").append(Config.token);
    }

    public static void fillDeviceInfo(HashMap deviceInfo){
        deviceInfo.put("os", "android");
        deviceInfo.put("sdk", "cnzz2.0");
        deviceInfo.put("did", Tracker.getDeviceId(appContext));
        deviceInfo.put("token", Config.token);
        deviceInfoCache =JsonUtils.toJson(deviceInfo);
    }

}
