/*
 * OK button for a JavaScript prompt dialog in TabThirdActivity. At click time it reads the
 * dialog's EditText text and confirms the JsPromptResult with it. The page's prompt() then returns
 * that string, which is empty if nothing was typed.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class TabThirdJsPromptConfirmListener implements DialogInterface.OnClickListener {
    final TabThirdActivity.ChromeClient outer;
    private final JsPromptResult result;
    private final EditText input;

    TabThirdJsPromptConfirmListener(TabThirdActivity.ChromeClient chromeClient, JsPromptResult jsPromptResult, EditText editText) {
        outer = chromeClient;
        result = jsPromptResult;
        input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String value = input.getText().toString();
        result.confirm(value);
    }
}
