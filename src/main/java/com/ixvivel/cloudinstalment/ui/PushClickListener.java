/*
 * Opens a push message's detail page in WebActivity when its row is tapped. It then marks that
 * message read and refreshes the list.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;
import android.view.View;

import com.cyvedor.util.AnimationUtil;

final class PushClickListener implements View.OnClickListener {
  final TabIndexActivity activity;
  PushClickListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent messageListItent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
    // The row's tag must be an Integer index into activity.messageList. A missing or non-Integer
    // tag throws.
    int position = ((Integer) view.getTag()).intValue();
    messageListItent.putExtra("url", "http://m.lender.example/mobile/index/pushdetail?pid=" + this.activity.messageList.get(position).getId());
    this.activity.startActivity(messageListItent);
    AnimationUtil.slideInFromLeft(this.activity);
    // The read flag is set to 0 after the page starts, and refreshMessageItems redraws the row.
    this.activity.messageList.get(position).setUnreadFlag(0);
    this.activity.refreshMessageItems();
  }
}
