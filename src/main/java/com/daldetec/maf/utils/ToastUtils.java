package com.daldetec.maf.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private final Context context;

    private ToastUtils(Context context) {
        // Keeps the application context, so holding this does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static ToastUtils getStance(Context context) {
        // Returns a new instance on every call.
        return new ToastUtils(context);
    }

    public void showShortToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
