/*
 * Runs when a TabThirdActivity JavaScript dialog is cancelled by back or an outside touch. It
 * cancels the held JsResult so the WebView stops waiting.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabThirdJsCancelListener implements DialogInterface.OnCancelListener {
    final TabThirdActivity.ChromeClient outer;
    private final JsResult result;

    TabThirdJsCancelListener(TabThirdActivity.ChromeClient chromeClient, JsResult jsResult) {
        outer = chromeClient;
        result = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
