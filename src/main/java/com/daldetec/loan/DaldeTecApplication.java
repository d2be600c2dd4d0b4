package com.daldetec.loan;

import android.content.Context;
import android.os.Looper;

public class DaldeTecApplication {
	
	private Context mContext;
	
	private static DaldeTecApplication sInstance;
	
	/**
	 * Double-checked lazy init: only the first call stores a context; later calls with another
	 * context are ignored.
	 */
	public static void init(Context context) {
        if (sInstance == null) {
            synchronized (DaldeTecApplication.class) {
                if (sInstance == null) {
                    sInstance = new DaldeTecApplication(context);
                }
            }
        }
    }
	
	/**
	 * Throws NullPointerException if called before init, since sInstance is still null.
	 */
	public static Context getInstance() {
        return sInstance.mContext;
    }
	
	private DaldeTecApplication(Context context) {
		mContext = context;
	}
	
	/**
	 * Every endpoint string is built from api_Root when the holder is constructed, so changing
	 * api_Root afterwards leaves already built paths on the old root.
	 */
	public Looper getMainLooper() {
		return Looper.getMainLooper();
	}
}
