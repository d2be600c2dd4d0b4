/*
 * Handles a tap on a contact option in the index screen's service dialog. It first calls the
 * activity's showServiceDialog. It then picks an action from the clicked view's id: open the
 * dialer with a fixed number, or open a fixed help page in WebActivity.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvedor.util.AnimationUtil;
import com.ixvivel.cloudinstalment.R;

import java.util.HashMap;
import java.util.Map;

final class AskTypeClickListener implements View.OnClickListener {
  final TabIndexActivity activity;

  AskTypeClickListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.showServiceDialog();
    Map<String, Integer> map = new HashMap();
    switch (v.getId()) {
      case R.id.dialog_message_asktype_telphone:
        map.put("phone", -4);
        try {
          // ACTION_DIAL only fills the number into the dialer and needs no call permission. If
          // startActivity throws, for example because no app handles the intent, the exception is
          // printed and the tap does not crash.
          Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
          this.activity.startActivity(phoneIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      case R.id.dialog_message_asktype_weixin:
        map.put("wx", -2);
        Intent weixinIntent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
        weixinIntent.putExtra("url", "http://m.lender.example/help");
        this.activity.startActivity(weixinIntent);
        return;
      case R.id.dialog_message_asktype_tieba:
        map.put("tieba", -3);
        Intent tiebaIntent = new Intent(this.activity.getApplicationContext(), WebActivity.class);
        tiebaIntent.putExtra("url", "http://tieba.baidu.com/f?kw=examplecredit&ie=utf-8");
        this.activity.startActivity(tiebaIntent);
        // Only this branch plays the slide-in animation.
        AnimationUtil.slideInFromLeft(this.activity);
        return;
      // For any other view id, nothing runs after showServiceDialog.
      default:
        return;
    }
  }
}
