package com.daldetec.maf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldetec.loan.DaldeTecApplication;

public class NetWorkUtils {

    /** The type of the connected network (ConnectivityManager.TYPE_*), -1 when offline. */
    public static int getCurrentNetworkTypeInt() {
        // Uses the application instance, so this can be called without a Context.
        ConnectivityManager manager = (ConnectivityManager) DaldeTecApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // For example, wifi gives TYPE_WIFI (1) and mobile data TYPE_MOBILE (0). Offline, or still
        // connecting, gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
