/*
 * On any broadcast, posts message 3 to the index activity's uiHandler after 300 ms. The handler
 * decides what happens next.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabIndexDelayReceiver extends BroadcastReceiver {
  final TabIndexActivity activity;
  TabIndexDelayReceiver(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.activity.uiHandler.sendEmptyMessageDelayed(3, 300);
  }
}
