package com.daldetec.maf.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppUtil {

    /** The IMEI; where the system refuses it (no permission, newer Android), the Android id, else "". */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            // Without the phone permission, or on newer Android, this throws or returns null.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // refused: fall back below
        }
        // This covers a null answer as well as a refusal.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The Android id can also be null, which gives "".
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel the app was packaged for: meta-data APP_CHANNEL of the application, "" when none. */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares none. toString is used because a
            // numeric value comes back as a number, not a string.
            Object channel = info.metaData == null ? null : info.metaData.get("APP_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
