/*
 * Key listener for a dialog shown by WebActivity's chrome client. onKey returns true for every
 * key, so all key events, back included, are consumed and cannot dismiss the dialog.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebDialogKeyListener implements DialogInterface.OnKeyListener {
  final WebActivity.MyWebChromeClient chromeClient;

  WebDialogKeyListener(WebActivity.MyWebChromeClient client) {
    this.chromeClient = client;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    new StringBuilder().append("keyCode==").append(keyCode).append("event=").append(event);
    return true;
  }
}
