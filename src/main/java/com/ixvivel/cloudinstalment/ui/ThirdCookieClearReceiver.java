/*
 * On each broadcast it receives, it deletes every cookie in the WebView cookie store.
 * CookieSyncManager.createInstance runs first because older Android versions need it before
 * CookieManager is used. Both calls are deprecated APIs, hence the suppression.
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
final class ThirdCookieClearReceiver extends BroadcastReceiver {
    final TabThirdActivity outer;

    ThirdCookieClearReceiver(TabThirdActivity tabThirdActivity) {
        super();
        outer = tabThirdActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceive(Context context, Intent intent) {
        CookieSyncManager.createInstance(outer.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }
}
