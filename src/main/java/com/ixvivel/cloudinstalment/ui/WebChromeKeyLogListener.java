/*
 * Key listener for a WebActivity dialog that returns true for every key event. Each key, including
 * back, is consumed, so keys never close or cancel it.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebChromeKeyLogListener implements DialogInterface.OnKeyListener {
    final WebActivity.MyWebChromeClient outer;

    WebChromeKeyLogListener(WebActivity.MyWebChromeClient myWebChromeClient) {
        outer = myWebChromeClient;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        new StringBuilder("keyCode==").append(keyCode).append("event=").append(event);
        return true;
    }
}
