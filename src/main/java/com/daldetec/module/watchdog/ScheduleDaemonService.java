package com.daldetec.module.watchdog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Keeps the schedule: after the delay, and then every interval, starts this app's
 * ScheduleCoreService (the service declared with ACTION_SCHEDULE), until stopService.
 */
public class ScheduleDaemonService extends Service {

    private static final String EXTRA_DELAY = "delay";
    private static final String EXTRA_INTERVAL = "interval";

    /**
     * Created with the main thread's looper, so ticks run on the main thread.
     */
    private final Handler mHandler = new Handler();
    private int mInterval;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Limited to this package, so only this app's service declared with the action is
            // started.
            startService(new Intent(ScheduleCoreService.ACTION_SCHEDULE).setPackage(getPackageName()));
            // Re-posts itself. With an interval of 0, the next tick is posted with no delay.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public static void startService(Context context, int delayMillis, int intervalMillis) {
        context.startService(new Intent(context, ScheduleDaemonService.class)
                .putExtra(EXTRA_DELAY, delayMillis).putExtra(EXTRA_INTERVAL, intervalMillis));
    }

    /** Runs after the delay, and then again each time the same delay has passed. */
    public static void startService(Context context, int delayMillis) {
        // For example, 60000 runs first after one minute and then every minute.
        startService(context, delayMillis, delayMillis);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, ScheduleDaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the running schedule rather than adding a second chain of ticks.
        mHandler.removeCallbacks(mTick);
        // The intent is null when the system restarts the sticky service. No tick is posted then
        // until startService is called again.
        if (intent != null) {
            mInterval = intent.getIntExtra(EXTRA_INTERVAL, 0);
            mHandler.postDelayed(mTick, intent.getIntExtra(EXTRA_DELAY, 0));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending tick so nothing runs after the service is gone.
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
