package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Confirms the pending JavaScript dialog so the page can continue.
 */
final class TabSecondConfirmListener implements DialogInterface.OnClickListener {
  final TabSecondActivity.ChromeClient owner;
  private final JsResult result;

  TabSecondConfirmListener(TabSecondActivity.ChromeClient owner2, JsResult result2) {
    this.owner = owner2;
    this.result = result2;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.result.confirm();
  }
}
