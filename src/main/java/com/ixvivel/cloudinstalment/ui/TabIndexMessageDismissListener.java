/*
 * On any click, cancels the index screen's message dialog through the activity's messageDialog
 * field.
 */
package com.ixvivel.cloudinstalment.ui;

import android.view.View;

final class TabIndexMessageDismissListener implements View.OnClickListener {
  final TabIndexActivity activity;

  TabIndexMessageDismissListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.messageDialog.cancel();
  }
}
