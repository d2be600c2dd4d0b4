/*
 * Click handler for a prompt dialog on the main tab screen. Only the prompt's OK button calls
 * MainTabActivity.exitApp; every other view id is ignored.
 */
package com.ixvivel.cloudinstalment.ui;

import android.view.View;

import com.ixvivel.cloudinstalment.R;

final class MainTabClickListener implements View.OnClickListener {
  final MainTabActivity activity;
  MainTabClickListener(MainTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.dialog_prompt_btn_ok) {
      MainTabActivity.exitApp(this.activity);
    }
  }
}
