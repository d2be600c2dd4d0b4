/*
 * A Runnable that the Tracker constructor posts with a delay. When it runs, it sends a FLUSH_QUEUE
 * message to the tracker's handler, which starts the repeating flush cycle.
 */
package com.talrezo.analytics;

import android.os.Message;

final class DelayedFlushTask implements Runnable {
    private Tracker tracker;
	DelayedFlushTask(Tracker tracker) {
        this.tracker = tracker;
	}

    @Override
    public final void run() {
        final Message msg = tracker.handler.obtainMessage(MessageHandler.FLUSH_QUEUE);
        tracker.handler.sendMessage(msg);
    }
}
