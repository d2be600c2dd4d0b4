package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Runs the "2" option with code 4, then closes the menu.
 */
final class TabIndexOptionTwoListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexOptionTwoListener(TabIndexActivity activity2) {
    this.activity = activity2;
  }

  @Override
  public final void onClick(View v) {
    this.activity.requestPushOperate("2", 4);
    this.activity.moreDialog.cancel();
  }
}
