/*
 * Runs when the banner scroll layout settles on a screen. It updates the position indicator, loads
 * that banner's image and records currentScreen.
 */
package com.ixvivel.cloudinstalment.ui;

import android.widget.ImageView;

import com.cyvedor.view.WaderScrollLayout;

final class TabIndexScrollListener implements WaderScrollLayout.OnScrollToScreen {
  final TabIndexActivity activity;
  TabIndexScrollListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doAction(int whichScreen) {
    // Removing message 2 first, then posting it again at the end, leaves one pending message 2.
    // Its 3000 ms delay restarts from this screen change.
    this.activity.uiHandler.removeMessages(2);
    // The size check guards bannerList, so pageCount screens beyond the list only update the state
    // below.
    if (this.activity.bannerList.size() > whichScreen) {
      this.activity.positionIndicator.setNowPosition(whichScreen);
      ImageView imgView = (ImageView) this.activity.bannerScroll.getChildAt(whichScreen);
      this.activity.imageLoader.displayImage(imgView, this.activity.bannerList.get(whichScreen).getImageUrl());
    }
    if (this.activity.currentScreen != whichScreen) {
      this.activity.currentScreen = whichScreen;
    }
    // autoForward changes only at the ends: true at screen 0 and false at pageCount - 1. Between
    // the ends it keeps its value. For example, with pageCount 3, reaching screen 2 sets it false.
    if (this.activity.currentScreen == 0) {
      this.activity.autoForward = true;
    } else if (this.activity.currentScreen == this.activity.pageCount - 1) {
      this.activity.autoForward = false;
    }
    this.activity.uiHandler.sendEmptyMessageDelayed(2, 3000);
  }
}
