/*
 * Key listener for a TabThirdActivity dialog that returns true for every key. The dialog consumes
 * all key presses, and back cannot dismiss it.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TabThirdKeyListener implements DialogInterface.OnKeyListener {
    final TabThirdActivity.ChromeClient outer;

    TabThirdKeyListener(TabThirdActivity.ChromeClient chromeClient) {
        outer = chromeClient;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        new StringBuilder("keyCode==").append(keyCode).append("event=").append(event);
        return true;
    }
}
