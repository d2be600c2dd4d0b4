package com.talrezo.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * The SDK's own key-value store, network check and upload of a batch to {@link Config#serverUrl}.
 */
final class SdkUtils {

    private static final String STORE = "talrezo_analytics";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String def) {
        return store(context).getString(key, def);
    }

    static void putString(Context context, String key, String value) {
        // commit() writes synchronously, so the caller waits until the value is on disk.
        store(context).edit().putString(key, value).commit();
    }

    static int getInt(Context context, String key) {
        // A key never written reads as 0.
        return store(context).getInt(key, 0);
    }

    static void putInt(Context context, String key, int value) {
        store(context).edit().putInt(key, value).commit();
    }

    static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when there is no default network; that counts as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts the payload gzip-compressed and Base64-encoded; true only when the server answered 200.
     */
    static boolean upload(String payload) {
        if (payload == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(payload.getBytes("UTF-8"));
            // Closing writes the gzip trailer; reading the buffer before this would give a cut-off
            // stream.
            gzip.close();
            byte[] body = Base64Encoder.encode(bos.toByteArray()).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(Config.serverUrl).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // The bytes written must match this length exactly, or the request fails with an
            // IOException.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            // Any other code, including 201 or 204, counts as a failed upload.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
