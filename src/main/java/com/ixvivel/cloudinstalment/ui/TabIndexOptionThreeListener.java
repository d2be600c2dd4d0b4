package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Runs the "3" option with code 3, then closes the menu.
 */
final class TabIndexOptionThreeListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexOptionThreeListener(TabIndexActivity activity2) {
    this.activity = activity2;
  }

  @Override
  public final void onClick(View v) {
    this.activity.requestPushOperate("3", 3);
    this.activity.moreDialog.cancel();
  }
}
