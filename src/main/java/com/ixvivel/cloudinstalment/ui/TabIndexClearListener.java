package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Clears the push messages (status "2", request 4), then closes the menu.
 */
final class TabIndexClearListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexClearListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The request is sent before the menu closes; moreDialog must be set before a click, or this
    // throws.
    this.activity.requestPushOperate("2", 4);
    this.activity.moreDialog.cancel();
  }
}
