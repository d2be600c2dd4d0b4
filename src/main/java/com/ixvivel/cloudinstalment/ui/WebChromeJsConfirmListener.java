/*
 * OK button for a WebActivity JavaScript dialog. It confirms the held JsResult, so a page's
 * confirm() returns true and a blocked alert() call returns to the script.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class WebChromeJsConfirmListener implements DialogInterface.OnClickListener {
    final WebActivity.MyWebChromeClient outer;
    private final JsResult result;

    WebChromeJsConfirmListener(WebActivity.MyWebChromeClient myWebChromeClient, JsResult jsResult) {
        outer = myWebChromeClient;
        result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
