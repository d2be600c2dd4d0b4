/*
 * Key listener for a dialog shown by the second tab's chrome client. onKey returns true for every
 * key, so all key events, including back, are consumed and cannot dismiss the dialog.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TabSecondAlertKeyListener implements DialogInterface.OnKeyListener {
  final TabSecondActivity.ChromeClient owner;

  TabSecondAlertKeyListener(TabSecondActivity.ChromeClient owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    new StringBuilder().append("keyCode==").append(keyCode).append("event=").append(event);
    return true;
  }
}
