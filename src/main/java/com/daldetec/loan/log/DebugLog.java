/*
 * Static logging helpers over android.util.Log that prefix each message with the calling file,
 * method and line. Every public method first checks isDebuggable and returns at once unless it is
 * true. Otherwise it captures a stack trace, copies the caller's details into the shared static
 * fields through getMethodNames, and formats them with createLog. The one-argument forms use the
 * caller's file name as the tag.
 */
package com.daldetec.loan.log;

import android.util.Log;

/**
 * 开发调试日志
 *
 */
public class DebugLog {

	/**
	 * Private constructor: the class holds only static members and is not meant to be
	 * instantiated.
	 */
	private DebugLog() {
	};

	/**
	 * 是否输出调试日志
	 * 
	 * @return 始终为 false
	 */
	public static boolean isDebuggable() {
		return false;
	}

	/**
	 * Shared by every call: createLog reads whatever getMethodNames wrote last.
	 */
	static String className;
	static String methodName;
	static int lineNumber;

	private static String createLog(String log) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(className);
		buffer.append(":");
		buffer.append(methodName);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("]");
		buffer.append(log);

		return buffer.toString();
	}

	/**
	 * Element 0 is the public logging method that created the Throwable and element 1 is its
	 * caller. That is why the Throwable is created directly in each public method.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {

		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	public static void e(String message) {
		if (!isDebuggable())
			return;

		// Throwable instance must be created before any methods
		getMethodNames(new Throwable().getStackTrace());
		Log.e(className, createLog(message));
	}

	public static void e(String tag, String message) {
		if (!isDebuggable())
			return;

		// Throwable instance must be created before any methods
		getMethodNames(new Throwable().getStackTrace());
		Log.e(tag, createLog(message));
	}

	public static void i(String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.i(className, createLog(message));
	}

	public static void i(String tag, String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.i(tag, createLog(message));
	}

	public static void d(String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.d(className, createLog(message));
	}

	public static void d(String tag, String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.d(tag, createLog(message));
	}

	public static void v(String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.v(className, createLog(message));
	}

	public static void v(String tag, String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.v(tag, createLog(message));
	}

	public static void w(String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.w(className, createLog(message));
	}

	public static void w(String tag, String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.w(tag, createLog(message));
	}

	public static void wtf(String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.wtf(className, createLog(message));
	}

	public static void wtf(String tag, String message) {
		if (!isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.wtf(tag, createLog(message));
	}

}
