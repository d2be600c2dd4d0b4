/*
 * On any broadcast, removes every cookie from the app's WebView cookie store. The intent contents
 * are ignored.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

final class TabSecondCookieClearReceiver extends BroadcastReceiver {
  final TabSecondActivity activity;
  TabSecondCookieClearReceiver(TabSecondActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // CookieSyncManager.createInstance must run before CookieManager is used on older Android
    // versions. It runs on each broadcast.
    CookieSyncManager.createInstance(this.activity.getApplicationContext());
    CookieManager.getInstance().removeAllCookie();
  }
}
