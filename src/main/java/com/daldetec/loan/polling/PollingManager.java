/*
 * Process-wide singleton that drives the polling schedule. startTask starts the daemon service and
 * zeroes a step index kept in SharedPreferences, and each call to doNextTask advances that index
 * on the main thread. The index is stored modulo TASK_COUNT, so stored values stay between 0 and
 * 6.
 */
package com.daldetec.loan.polling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.daldetec.module.watchdog.ScheduleDaemonService;

public class PollingManager {

    private static final String PREF_NAME = "polling_conf";
    private static final String PREF_KEY = "times";

    private static PollingManager sInstance;

    /**
     * Values passed to ScheduleDaemonService: 15, 5 and 20 minutes in milliseconds. TASK_COUNT is
     * the number of steps per cycle.
     */
    private static int START_MILLIS = 15 * 60 * 1000;
    private static int INTERVAL_MILLIS = 5 * 60 * 1000;
    private static int LAST_MILLIS = 20 * 60 * 1000;
    private static int TASK_COUNT = 7;

    private Handler mHandler;

    public static PollingManager getInstance() {
        if (sInstance == null) {
            synchronized (PollingManager.class) {
                if (sInstance == null) {
                    sInstance = new PollingManager();
                }
            }
        }

        return sInstance;
    }

    private PollingManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void startTask(Context context) {
        ScheduleDaemonService.startService(context, START_MILLIS, INTERVAL_MILLIS);
        resetTaskIndex(context);
    }

    public void stopTask(Context context) {
        ScheduleDaemonService.stopService(context);
        resetTaskIndex(context);
    }

    /**
     * Posts to the main-looper handler, so callers on any thread get nextTask run later on the
     * main thread.
     */
    public void doNextTask(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                nextTask(context);
            }
        });
    }

    /**
     * Advances the stored index by one. From stored 5 the new index 6 is the last step, so the
     * service is restarted with only LAST_MILLIS. From stored 6 the index 7 finishes, stopping the
     * service and resetting to 0; the write of 7 has already stored 0.
     */
    public int nextTask(Context context){
        int taskIndex = markNextTaskStart(context);
        if (isFinish(taskIndex)) {
            ScheduleDaemonService.stopService(context);
            resetTaskIndex(context);
        }

        if (isLastTask(taskIndex)) {
            ScheduleDaemonService.startService(context, LAST_MILLIS);
        }
        return taskIndex;
    }

    private boolean isLastTask(int index) {
        return index + 1 == TASK_COUNT;
    }

    private boolean isFinish(int current) {
        return current == TASK_COUNT;
    }

    private int markNextTaskStart(Context context) {
        int current = getCurrentIndex(context);

        current = current + 1;
        persistenceIndex(context, current);
        return current;
    }

    private void resetTaskIndex(Context context) {
        persistenceIndex(context, 0);
    }

    private int getCurrentIndex(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF_KEY, 0);
    }

    private void persistenceIndex(Context c, int index) {
        SharedPreferences pref = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF_KEY, index % TASK_COUNT).commit();
    }
}
