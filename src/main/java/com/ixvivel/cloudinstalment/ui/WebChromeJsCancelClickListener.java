/*
 * Button listener for a JavaScript dialog of WebActivity.MyWebChromeClient. A click cancels the
 * held JsResult, so a page's confirm() returns false and the blocked script resumes.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class WebChromeJsCancelClickListener implements DialogInterface.OnClickListener {
    final WebActivity.MyWebChromeClient outer;
    private final JsResult result;

    WebChromeJsCancelClickListener(WebActivity.MyWebChromeClient myWebChromeClient, JsResult jsResult) {
        outer = myWebChromeClient;
        result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
