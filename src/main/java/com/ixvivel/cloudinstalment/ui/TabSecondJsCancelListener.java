/*
 * Runs when a TabSecondActivity JavaScript dialog is cancelled by back or an outside touch. It
 * cancels the held JsResult so the WebView is not left waiting for an answer.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabSecondJsCancelListener implements DialogInterface.OnCancelListener {
    final TabSecondActivity.ChromeClient outer;
    private final JsResult result;

    TabSecondJsCancelListener(TabSecondActivity.ChromeClient chromeClient, JsResult jsResult) {
        outer = chromeClient;
        result = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
