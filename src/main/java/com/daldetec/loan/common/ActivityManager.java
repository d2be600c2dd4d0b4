package com.daldetec.loan.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the SDK's open screens: BaseActivity pushes itself on create and pops on destroy, so
 * closeAllActivity can finish them all.
 */
public class ActivityManager {

    /**
     * A single instance, created the first time it is asked for.
     */
    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    public void popOneActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // The loop runs over a copy because finishing a screen can lead to popOneActivity removing
        // it from the list during the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Screens that are already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
