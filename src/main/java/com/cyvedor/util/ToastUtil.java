/*
 * Shows messages through one shared Toast, created on first use with the first context passed.
 * Later calls reuse it with new text and duration instead of making new toasts.
 */
package com.cyvedor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * <li>文件名：com.cyvedor.util.ToastUtil.java
 * <li>功能说明：复用同一个Toast显示消息
 */
public final class ToastUtil {

	/**
	 * Keeps the context it was first created with for as long as the process lives.
	 */
	private static Toast toast;

	/**
	 * 长时间显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            显示消息
	 */
	public static void showLong(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		} else {
			toast.setView(toast.getView());
			toast.setText(message);
			// Duration is set on every call, so showShort after showLong goes back to short.
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            显示消息
	 */
	public static void showShort(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setView(toast.getView());
			toast.setText(message);
			// Mirrors showLong, so the two methods share and overwrite the same toast.
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
