/*
 * Handles a tap on an extra-entry item of the index screen. An item with loginRequired 1 opens in
 * WebActivity only when the user is logged in. Otherwise the user sees a toast, LoginActivity is
 * started, and the URL is kept in activityUrl. An item that needs no login always opens directly.
 * In either opening path, the item's "new" badge is cleared.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.model.home.MessageItem;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;

import java.util.List;

final class TabIndexListClickListener implements View.OnClickListener {
  final TabIndexActivity activity;
  private final List items;
  private final MessageItem item;

  TabIndexListClickListener(TabIndexActivity activity, MessageItem item, List items) {
    this.activity = activity;
    this.item = item;
    this.items = items;
  }

  @Override
  public final void onClick(View view) {
    // Only the value 1 counts as needing login.
    boolean needLogin = this.item.getLoginRequired() == 1;
    String url = this.item.getUrl();
    if (needLogin) {
      if (this.activity.app.loggedIn) {
        Intent intent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
        intent.putExtra("url", url);
        this.activity.startActivity(intent);
        // The badge is cleared only when newFlag is 1 and the key is non-empty. Storing 0 under
        // the key keeps the read state across launches, setNewFlag updates the item in memory, and
        // fillExtraLayout redraws all items. With an empty key the badge stays, since nothing
        // could be persisted.
        if (this.item.getNewFlag() == 1 && !TextUtils.isEmpty(this.item.getKey())) {
          PreferenceStore.getInstance(this.activity.getApplicationContext()).putInt(this.item.getKey(), 0);
          this.item.setNewFlag(0);
          this.activity.fillExtraLayout(this.items);
        }
      } else {
        ToastUtil.showLong(this.activity.getApplicationContext(), "请先登录");
        Intent intent = new Intent(this.activity.getApplicationContext(), LoginActivity.class);
        intent.putExtra("action", 1);
        this.activity.startActivityForResult(intent, this.activity.requestActivity);
        // The URL is stored on the activity because the item itself is not passed to
        // LoginActivity.
        this.activity.activityUrl = url;
      }
      // The animation runs whether the page or the login screen was opened.
      AnimationUtil.slideInFromLeft(this.activity.getParent());
    } else {
      Intent intent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
      intent.putExtra("url", url);
      this.activity.startActivity(intent);
      AnimationUtil.slideInFromLeft(this.activity.getParent());
      // Unlike the login branch, here the animation runs before the badge is cleared. Neither
      // order affects the stored value.
      if (this.item.getNewFlag() == 1 && !TextUtils.isEmpty(this.item.getKey())) {
        PreferenceStore.getInstance(this.activity.getApplicationContext()).putInt(this.item.getKey(), 0);
        this.item.setNewFlag(0);
        this.activity.fillExtraLayout(this.items);
      }
    }
  }
}
