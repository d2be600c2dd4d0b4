/*
 * Owns the background handler thread and the event cache file. sendEvent turns an event into JSON
 * and posts it to MessageHandler, which batches events into the file. UploadThread later calls
 * buildPayload to combine the cached device descriptor with the file's events, and calls
 * deleteCacheFile after a successful upload. appContext is static and is replaced by every create
 * call.
 */
package com.talrezo.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Tracker {
    private boolean firstRun = true;
    Handler handler;
    static Context appContext;

    /**
     * UploadThread sets this while sending. MessageHandler reads it to avoid writing the cache
     * file or starting a second upload during a send.
     */
    boolean uploading = false;

    /**
     * Each construction starts its own handler thread and schedules the first flush on it.
     */
    private Tracker() {
        HandlerThread ht = new HandlerThread("CNZZ_HANDLER");
        ht.start();
        handler = new MessageHandler(this, ht.getLooper());

        // Version code 101 flushes at once. Any other value, such as the configured 102, waits one
        // sendIntervalMs first. firstRun is always true in a fresh instance.
        if (Config.sdkVersionCode == 101) {
            final Message msg = handler.obtainMessage(MessageHandler.FLUSH_QUEUE);
            handler.sendMessage(msg);
        } else {
            if (firstRun) {
                handler.postDelayed(new DelayedFlushTask(this), Config.sendIntervalMs);
                firstRun = false;
            }
        }
    }

    static Tracker create(Context context) {
        appContext = context;
        return new Tracker();
    }

    /**
     * Called only after a successful upload. Events still buffered in preferences are not
     * affected.
     */
    static void deleteCacheFile() {
        try {
            appContext.deleteFile("alifenxi_predata");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the version name of the context's package, or null without a context or when the
     * package is not found.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone state permission on the device; where the system refuses it (no
        // permission, Android 10 and later) there is no device id.
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Reads the whole cache file into memory in 1 KB chunks. Returns null when the file does not
     * exist or reading fails.
     */
    private static String readCacheFile() {
        try {
            FileInputStream fis = null;
            String returnValue = null;
            try {
                fis = appContext.openFileInput("alifenxi_predata");
            } catch (FileNotFoundException e) {
                return null;
            }
            if (fis != null) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int l = 0;
                    while ((l = fis.read(b)) != -1) {
                        bos.write(b, 0, l);
                    }
                    bos.close();
                    fis.close();
                    returnValue = bos.toString();
                } catch (IOException exception) {
                    exception.getMessage();
                }
            }

            return returnValue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds {"device": descriptor, "event": [events]}. Returns null when there is no token, the
     * file is missing or empty, or the text does not parse. Example: a file holding
     * {"a":{..}},{"b":{..}}, becomes the array [{"a":{..}},{"b":{..}}].
     */
    static String buildPayload() {
        String json = Config.getDeviceInfo();
        if (json != null) {
            String info = readCacheFile();
            if (info != null && info.length() != 0) {
                try {
                    // the cache holds events separated by commas, drop the trailing one
                    String data = info.endsWith(",") ? info.substring(0, info.length() - 1) : info;
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("device", new JSONObject(json));
                    deviceInfo.put("event", new JSONArray("[" + data + "]"));
                    return deviceInfo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Blank event names are dropped. The caller's map gains a "time" entry holding the current
     * milliseconds, is merged with the super properties and is wrapped as {eventName: properties}.
     */
    final void sendEvent(String eventName, HashMap extraParameters) {
        if (eventName == null || eventName.trim().equals("")) {
            return;
        }
        extraParameters.put("time", System.currentTimeMillis());

        JSONObject pv = new JSONObject();
        try {
            pv.put(eventName, new JSONObject(JsonUtils.mergeToJson(extraParameters)));

            // Posting the message moves the buffer and file writes onto the handler thread instead
            // of the caller's thread.
            final Message message = handler.obtainMessage(MessageHandler.HANDLE_EVENT, pv);
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.toString();
            e.printStackTrace();
        }
    }
}
