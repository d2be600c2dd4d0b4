/*
 * On touch-down in the banner layout, removes pending message 2 from uiHandler. It stays removed
 * until touch-up posts it again.
 */
package com.ixvivel.cloudinstalment.ui;

import com.cyvedor.view.WaderScrollLayout;

final class TabIndexTouchDownListener implements WaderScrollLayout.OnTouchDown {
  final TabIndexActivity activity;
  TabIndexTouchDownListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doAction() {
    this.activity.uiHandler.removeMessages(2);
  }
}
