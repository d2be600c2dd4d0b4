package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the message and activity badges when any broadcast arrives.
 */
final class PersonCenterRefreshReceiver extends BroadcastReceiver {
  final TabPersonCenterActivity activity;
  PersonCenterRefreshReceiver(TabPersonCenterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.activity.showBadges();
  }
}
