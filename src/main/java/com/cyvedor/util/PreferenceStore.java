/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Each put commits
 * before returning, and each get returns the stored value or the given default.
 */
package com.cyvedor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <li>文件名：com.cyvedor.util.PreferenceStore.java
 * <li>功能说明：常用数据存储
 */
public class PreferenceStore {

	/**
	 * Built from the first context passed in; any contexts passed later are ignored.
	 */
	private static PreferenceStore instance;

	private SharedPreferences preferences;

	private PreferenceStore(Context context) {
		String storeName = "data_health_Butler";
		preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
	}

	public static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore(context);
				}
			}
		}
		return instance;
	}

	/** 存储Int */
	public final void putInt(String key, int value) {
		// commit writes synchronously, so every put blocks the calling thread until the file is
		// saved.
		preferences.edit().putInt(key, value).commit();
	}

	/** 读取Int */
	public final int getInt(String key, int defaultValue) {
		// A key stored under another type makes the get throw ClassCastException instead of
		// returning the default.
		return (preferences.getInt(key, defaultValue));
	}

	/** 存储Long */
	public final void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	/** 读取Long */
	public final long getLong(String key, Long defaultValue) {
		// A null Long default throws when it is unboxed.
		return (preferences.getLong(key, defaultValue));
	}

	/** 存储Boolean */
	public final void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** 读取Boolean */
	public final Boolean getBoolean(String key, boolean defaultValue) {
		return (preferences.getBoolean(key, defaultValue));
	}

	/** 存储String */
	public final void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** 读取String */
	public final String getString(String key, String defaultValue) {
		return (preferences.getString(key, defaultValue));
	}
}
