package com.stat.agent;

import android.content.Context;
import android.os.SystemClock;

/**
 * Stand-in for the page-statistics SDK (imported as com.stat.agent, com.statistics.agent and
 * com.stats.agent; one class): it keeps which page is showing and how long each page was shown.
 */
public final class Analytics {

	private static String page;
	private static long resumedAt;
	private static long lastDuration;

	public static void onResume(Context context) {
		page = context.getClass().getName();
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(page)) {
			lastDuration = SystemClock.elapsedRealtime() - resumedAt;
			page = null;
		}
	}
}
