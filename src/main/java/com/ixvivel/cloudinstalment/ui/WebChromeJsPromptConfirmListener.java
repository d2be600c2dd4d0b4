/*
 * OK button for a JavaScript prompt dialog in WebActivity. At click time it reads the text in the
 * dialog's EditText and confirms the JsPromptResult with it. The page's prompt() then returns that
 * string, which is empty if the field was left blank.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class WebChromeJsPromptConfirmListener implements DialogInterface.OnClickListener {
    final WebActivity.MyWebChromeClient outer;
    private final JsPromptResult result;
    private final EditText input;

    WebChromeJsPromptConfirmListener(WebActivity.MyWebChromeClient myWebChromeClient, JsPromptResult jsPromptResult, EditText editText) {
        outer = myWebChromeClient;
        result = jsPromptResult;
        input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        result.confirm(value);
    }
}
