/*
 * Click listener for the index screen. Its onClick body is empty, so a click triggers no action.
 */
package com.ixvivel.cloudinstalment.ui;

import android.view.View;

final class TabIndexEmptyClickListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexEmptyClickListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
  }
}
