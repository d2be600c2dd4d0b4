/*
 * Handler on the Looper of the thread that creates it, which routes messages to its WebActivity. A
 * what value of 1 calls recordVideo, and every other value is ignored.
 */
package com.ixvivel.cloudinstalment.ui;

import android.os.Handler;
import android.os.Message;

final class WebActivityHandler extends Handler {
    final WebActivity outer;

    WebActivityHandler(WebActivity webActivity) {
        super();
        outer = webActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                outer.recordVideo();
                break;
        }
    }
}
