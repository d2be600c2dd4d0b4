package com.daldetec.module.watchdog;

import android.app.IntentService;
import android.content.Intent;

/**
 * The work the watchdog runs on each tick. Declared in the manifest with the action ACTION_SCHEDULE;
 * handleIntent runs on a worker thread, so it may block on the network.
 */
public abstract class ScheduleCoreService extends IntentService {

    public static final String ACTION_SCHEDULE = "com.daldetec.module.watchdog.SCHEDULE";

    public ScheduleCoreService() {
        // The name is used for the worker thread.
        super("ScheduleCoreService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time, in order. The service stops itself once none are
        // left.
        handleIntent(intent);
    }

    public abstract void handleIntent(Intent intent);
}
