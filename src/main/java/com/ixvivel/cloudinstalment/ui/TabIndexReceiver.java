/*
 * On any broadcast, reloads the push message list by calling requestPushList on the index
 * activity. The intent's action and extras are ignored.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabIndexReceiver extends BroadcastReceiver {
  final TabIndexActivity activity;
  TabIndexReceiver(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.activity.requestPushList();
  }
}
