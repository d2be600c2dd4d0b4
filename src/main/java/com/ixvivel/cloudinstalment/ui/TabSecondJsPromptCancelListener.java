/*
 * Cancel button for a JavaScript prompt dialog in TabSecondActivity. It cancels the held
 * JsPromptResult, so the page's prompt() call returns null and not any typed text.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class TabSecondJsPromptCancelListener implements DialogInterface.OnClickListener {
    final TabSecondActivity.ChromeClient outer;
    private final JsPromptResult result;

    TabSecondJsPromptCancelListener(TabSecondActivity.ChromeClient chromeClient, JsPromptResult jsPromptResult) {
        outer = chromeClient;
        result = jsPromptResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
