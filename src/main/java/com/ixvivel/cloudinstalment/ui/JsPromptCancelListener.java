package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

/**
 * Dialog button listener that cancels the JsPromptResult it was built with. The page's pending
 * prompt then ends without an entered value.
 */
final class JsPromptCancelListener implements DialogInterface.OnClickListener {
  final WebActivity.MyWebChromeClient chromeClient;
  private final JsPromptResult result;
  JsPromptCancelListener(WebActivity.MyWebChromeClient client, JsPromptResult result) {
    this.chromeClient = client;
    this.result = result;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The dialog and the button index are not used. Any button using this listener cancels the
    // prompt.
    result.cancel();
  }
}
