package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Opens the more-options dialog (mark all read, clear).
 */
final class TabIndexMoreClickListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexMoreClickListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // This only delegates; the dialog and its buttons belong to the activity.
    this.activity.showMoreDialog();
  }
}
