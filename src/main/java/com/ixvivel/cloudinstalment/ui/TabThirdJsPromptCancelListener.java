/*
 * Cancel button for a JavaScript prompt dialog in TabThirdActivity. It cancels the held
 * JsPromptResult, so the page's prompt() call returns null and not the typed text.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class TabThirdJsPromptCancelListener implements DialogInterface.OnClickListener {
    final TabThirdActivity.ChromeClient outer;
    private final JsPromptResult result;

    TabThirdJsPromptCancelListener(TabThirdActivity.ChromeClient chromeClient, JsPromptResult jsPromptResult) {
        outer = chromeClient;
        result = jsPromptResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
