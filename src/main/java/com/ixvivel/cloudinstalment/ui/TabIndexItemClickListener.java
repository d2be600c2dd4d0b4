/*
 * Handles a tap on a banner screen of the index page's scroll layout. If the banner needs login
 * and the user is not logged in, it opens LoginActivity and saves the banner URL in activityUrl.
 * Otherwise it opens the banner URL in WebActivity.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.view.WaderScrollLayout;
import com.ixvivel.cloudinstalment.model.home.Banner;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;

final class TabIndexItemClickListener implements WaderScrollLayout.OnClick {
  final TabIndexActivity activity;

  TabIndexItemClickListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doAction(int whichScreen) {
    // An index at or past the end of bannerList falls to the else branch, which opens the site's
    // home page without the slide animation. An empty list always falls there.
    if (whichScreen < this.activity.bannerList.size()) {
      Banner bannerItem = this.activity.bannerList.get(whichScreen);
      String url = bannerItem.getUrl();
      // A loginRequired value other than 1 never needs login. A value of 1 opens the page only
      // when app.loggedIn is true.
      if (bannerItem.getLoginRequired() != 1 || this.activity.app.loggedIn) {
        Intent intent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
        intent.putExtra("url", url);
        this.activity.startActivity(intent);
      } else {
        Intent intent = new Intent(this.activity.getApplicationContext(), LoginActivity.class);
        // The "action" extra of 1 and the requestActivity code let the activity recognise this
        // login request when its result returns.
        intent.putExtra("action", 1);
        this.activity.startActivityForResult(intent, this.activity.requestActivity);
        this.activity.activityUrl = url;
      }
      // The animation is applied to getParent(), the activity that hosts this one.
      AnimationUtil.slideInFromLeft(this.activity.getParent());
    } else {
      Intent intent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
      intent.putExtra("url", "http://m.lender.example");
      this.activity.startActivity(intent);
    }
  }
}
