/*
 * Entry point that records the application context and token and gathers a description of the app
 * and device. The collected map goes to Config.fillDeviceInfo, which adds the common keys and
 * caches the JSON used as the "device" part of every upload. Call init before EventTracker is
 * first used, because that class captures appContext when it loads.
 */
package com.talrezo.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.HashMap;

public final class DeviceInfoCollector {
    static Context appContext;
    private static HashMap deviceInfo = new HashMap();

    /**
     * 设置网站识别ID
     *
     * @param context  android:context
     * @param token  网站唯一标识
     */
    public static void init(final Context context, String token) {
        appContext = context;
        // The collection repeats only when the token differs from the stored one. Because setToken
        // ignores blank tokens, a blank token leaves Config.token null, and every later call
        // collects again.
        if (Config.token == null || !Config.token.equals(token)) {
            Config.setToken(token);
            Config.setContext(appContext);
            // The first init time is stored once and never overwritten, so later calls report that
            // original value.
            String initTime = SdkUtils.getString(appContext, "init_time", null);
            if (initTime == null) {
                SdkUtils.putString(appContext, "init_time", System.currentTimeMillis() + "");
            }
            deviceInfo.put("app_version", Tracker.getAppVersion(appContext));
            deviceInfo.put("device_brand", Build.BRAND);
            deviceInfo.put("device_version", Build.MODEL);

            String deviceType = null;
             // A phone type of none is reported as "Tablet" and anything else as "Phone". Without
             // a context the type stays null.
             if (appContext != null) {
                 TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                 deviceType = telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "Tablet" : "Phone";
             }
             
             deviceInfo.put("device_type", deviceType);
            deviceInfo.put("ali_lib", "android");

            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            // Screen size in pixels comes from the default display, and is 0 when there is no
            // context.
            int height = appContext == null ? 0 : ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
            deviceInfo.put("screen_height", height);
            int width = appContext == null ? 0 : ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();

            deviceInfo.put("screen_width", width);
            // A missing or non-numeric stored time leaves initial_view_time out instead of making
            // init fail.
            try {
                deviceInfo.put("initial_view_time", Long.parseLong(SdkUtils.getString(appContext, "init_time", null)));
            } catch (Exception e) {
            }

            Config.fillDeviceInfo(deviceInfo);
        }
    }
}
