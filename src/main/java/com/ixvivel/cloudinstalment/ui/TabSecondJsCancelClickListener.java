/*
 * Button listener for a WebView JavaScript dialog shown by TabSecondActivity.ChromeClient. A click
 * cancels the held JsResult, so a page's confirm() returns false and the blocked script continues.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabSecondJsCancelClickListener implements DialogInterface.OnClickListener {
    final TabSecondActivity.ChromeClient outer;
    private final JsResult result;

    TabSecondJsCancelClickListener(TabSecondActivity.ChromeClient chromeClient, JsResult jsResult) {
        outer = chromeClient;
        result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
