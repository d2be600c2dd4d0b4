/*
 * Logs the user out when the prompt's OK button is clicked. It clears the per-user alias flag and
 * resets the person-center views to a logged-out state. It clears the in-memory and stored login
 * state, broadcasts a cookie-clear action, clears user data and calls the loan agent's logout.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;
import android.view.View;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.R;
import com.daldetec.loan.PPDLoanAgent;

final class PersonCenterLogoutListener implements View.OnClickListener {
  final TabPersonCenterActivity activity;
  PersonCenterLogoutListener(TabPersonCenterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.dialog_prompt_btn_ok) {
      // The key includes the user id, so it must be written before user.id is set to null below.
      // If the order were reversed, the flag would be stored under a key ending in "null".
      PreferenceStore.getInstance(this.activity.getApplicationContext()).putBoolean("setAliasSuccess"+this.activity.app.user.id, false);
      this.activity.headImage.setImageResource(R.drawable.ic_head_default);
      this.activity.loginText.setText("未登录，请点击登录");
      this.activity.infoText.setVisibility(View.GONE);
      this.activity.logoutText.setVisibility(View.GONE);
      this.activity.updatePsdLayout.setVisibility(View.GONE);
      this.activity.orderText.setText("");
      // The loggedIn flag in memory and the stored "userIsLogin" preference are both set to false.
      this.activity.app.loggedIn = false;
      this.activity.app.user.id = null;
      this.activity.prefs.putBoolean("userIsLogin", false);
      this.activity.sendBroadcast(new Intent("intent_webview_clear_cookIe"));
      this.activity.app.clearUserData();
      PPDLoanAgent.getInstance().logout(this.activity);
    }
  }
}
