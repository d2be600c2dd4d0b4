/*
 * OK button for a TabThirdActivity JavaScript dialog. It confirms the held JsResult, so a page's
 * confirm() returns true and an alert() call returns.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class TabThirdJsConfirmListener implements DialogInterface.OnClickListener {
    final TabThirdActivity.ChromeClient outer;
    private final JsResult result;

    TabThirdJsConfirmListener(TabThirdActivity.ChromeClient chromeClient, JsResult jsResult) {
        outer = chromeClient;
        result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
