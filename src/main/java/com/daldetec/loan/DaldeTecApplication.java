/*
 * Holds one Context, stored by the first init call, so other code can fetch it through
 * getInstance. Later init calls keep the first Context.
 */
package com.daldetec.loan;

import android.content.Context;
import android.os.Looper;

public class DaldeTecApplication {
	
	private Context mContext;
	
	private static DaldeTecApplication sInstance;
	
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
	 * Requires init to have run first; before that sInstance is null and this call throws
	 * NullPointerException.
	 */
	public static Context getInstance() {
        return sInstance.mContext;
    }
	
	private DaldeTecApplication(Context context) {
		mContext = context;
	}
	
	/**
	 * The main thread's looper, as a Context gives it.
	 */
	public Looper getMainLooper() {
		return Looper.getMainLooper();
	}
}
