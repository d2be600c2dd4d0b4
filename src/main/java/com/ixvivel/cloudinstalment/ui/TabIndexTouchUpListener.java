/*
 * On touch-up in the banner layout, posts message 2 to uiHandler after 3000 ms. This restores what
 * touch-down removed.
 */
package com.ixvivel.cloudinstalment.ui;

import com.cyvedor.view.WaderScrollLayout;

final class TabIndexTouchUpListener implements WaderScrollLayout.OnTouchUp {
  final TabIndexActivity activity;
  TabIndexTouchUpListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doAction() {
    this.activity.uiHandler.sendEmptyMessageDelayed(2, 3000);
  }
}
