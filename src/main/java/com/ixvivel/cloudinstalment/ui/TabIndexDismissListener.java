/*
 * On any click, cancels the index screen's more-options dialog. Any cancel listener the dialog has
 * also runs.
 */
package com.ixvivel.cloudinstalment.ui;

import android.view.View;

final class TabIndexDismissListener implements View.OnClickListener {
  final TabIndexActivity activity;

  TabIndexDismissListener(TabIndexActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.moreDialog.cancel();
  }
}
