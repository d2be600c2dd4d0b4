/*
 * On any broadcast, reloads the index page data by calling requestIndexData on the index activity.
 * The intent contents are not read.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabIndexRefreshReceiver extends BroadcastReceiver {
  final TabIndexActivity activity;
  TabIndexRefreshReceiver(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.activity.requestIndexData();
  }
}
