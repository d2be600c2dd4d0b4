/*
 * Runs when a WebActivity JavaScript dialog is cancelled by back or an outside touch. It cancels
 * the held JsResult so the WebView is not left waiting for an answer.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class WebChromeJsCancelListener implements DialogInterface.OnCancelListener {
    final WebActivity.MyWebChromeClient outer;
    private final JsResult result;

    WebChromeJsCancelListener(WebActivity.MyWebChromeClient myWebChromeClient, JsResult jsResult) {
        outer = myWebChromeClient;
        result = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
