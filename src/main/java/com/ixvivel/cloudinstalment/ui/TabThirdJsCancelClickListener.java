/*
 * Button listener for a WebView JavaScript dialog shown by TabThirdActivity.ChromeClient. A click
 * cancels the held JsResult, so a page's confirm() returns false and its script continues.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabThirdJsCancelClickListener implements DialogInterface.OnClickListener {
    final TabThirdActivity.ChromeClient outer;
    private final JsResult result;

    TabThirdJsCancelClickListener(TabThirdActivity.ChromeClient chromeClient, JsResult jsResult) {
        outer = chromeClient;
        result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
