/*
 * A Runnable that the handler reposts after each flush. Running it sends another FLUSH_QUEUE
 * message, which keeps the upload cycle going.
 */
package com.talrezo.analytics;

import android.os.Message;

final class FlushTask implements Runnable {
    private Tracker tracker;

	FlushTask(Tracker tracker) {
        this.tracker = tracker;
	}

    @Override
    public final void run() {
        final Message msg = tracker.handler.obtainMessage(MessageHandler.FLUSH_QUEUE);
        tracker.handler.sendMessage(msg);
    }
}
