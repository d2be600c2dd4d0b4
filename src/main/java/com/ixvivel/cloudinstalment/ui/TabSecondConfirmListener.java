/*
 * Dialog button listener that confirms the JsResult it was built with, so the page's waiting
 * JavaScript dialog ends as accepted. The dialog and the button index are ignored.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabSecondConfirmListener implements DialogInterface.OnClickListener {
  final TabSecondActivity.ChromeClient owner;
  private final JsResult result;

  TabSecondConfirmListener(TabSecondActivity.ChromeClient owner, JsResult result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.result.confirm();
  }
}
