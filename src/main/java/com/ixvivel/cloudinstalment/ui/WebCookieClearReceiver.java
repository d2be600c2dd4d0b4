/*
 * On each broadcast it receives, it removes all cookies from the WebView cookie store.
 * CookieSyncManager.createInstance runs first because older Android versions need it before
 * CookieManager is used.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 收到广播时清除WebView的cookie
 */
final class WebCookieClearReceiver extends BroadcastReceiver {
    final WebActivity outer;

    WebCookieClearReceiver(WebActivity webActivity) {
        super();
        outer = webActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceive(Context context, Intent intent) {
        CookieSyncManager.createInstance(outer.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }
}
