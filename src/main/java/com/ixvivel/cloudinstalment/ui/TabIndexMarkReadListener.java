package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Marks all push messages read (status "3", request 3), then closes the menu.
 */
final class TabIndexMarkReadListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexMarkReadListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The request is sent before the menu closes; moreDialog must already exist.
    this.activity.requestPushOperate("3", 3);
    this.activity.moreDialog.cancel();
  }
}
