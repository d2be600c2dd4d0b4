package com.ixvivel.cloudinstalment.ui;

import android.view.View;

/**
 * Click handler that forwards to the activity's refresh action.
 */
final class TabIndexRefreshClickListener implements View.OnClickListener {
  final TabIndexActivity activity;
  TabIndexRefreshClickListener(TabIndexActivity activity2) {
    this.activity = activity2;
  }

  @Override
  public final void onClick(View view) {
    this.activity.showMoreDialog();
  }
}
