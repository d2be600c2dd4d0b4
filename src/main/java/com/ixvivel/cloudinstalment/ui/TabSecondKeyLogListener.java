/*
 * Key listener for a TabSecondActivity dialog that returns true for every key event. The dialog
 * consumes each key, including back, so keys never close or cancel it.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TabSecondKeyLogListener implements DialogInterface.OnKeyListener {
    final TabSecondActivity.ChromeClient outer;

    TabSecondKeyLogListener(TabSecondActivity.ChromeClient chromeClient) {
        outer = chromeClient;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        new StringBuilder("keyCode==").append(keyCode).append("event=").append(event);
        return true;
    }
}
