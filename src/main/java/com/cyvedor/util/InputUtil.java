/*
 * Small input helpers: hide the soft keyboard for an EditText, classify a path as image or video
 * by its lowercased ending, and parse an int that falls back to 0.
 */
package com.cyvedor.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * <li>文件名：com.cyvedor.util.InputUtil.java
 * <li>功能说明：输入与文件类型判断
 */
public final class InputUtil {

	/**
	 * Fetched from the first context passed and reused for every later call.
	 */
	private static InputMethodManager inputMethodManager;

	/**
	 * 关闭键盘
	 */
	public static void hideKeyboard(Context context, EditText editText) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
	}

	/**
	 * 是否为图片文件
	 */
	public static boolean isImageFile(String wholePath) {
		// Checks only the string end, in any case, so "PNG" is true and so is "xpng"; null throws.
		wholePath = wholePath.toLowerCase(Locale.ROOT);
		if (wholePath.endsWith("png") || wholePath.endsWith("jpg")
				|| wholePath.endsWith("bmp") || wholePath.endsWith("jpeg")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否是视频文件
	 */
	public static boolean isVideoFile(String wholePath) {
		// As with images, only the ending counts, so "RMVB" and "xavi" both match; a null path
		// throws.
		wholePath = wholePath.toLowerCase(Locale.ROOT);
		if (wholePath.endsWith("mp4") || wholePath.endsWith("3gp")
				|| wholePath.endsWith("rmvb") || wholePath.endsWith("avi")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 安全处理字符串转int 出错则返回0
	 */
	public static int parseIntSafe(String intStr) {
		// Empty, null, non-numeric and out-of-range text all leave 0, the same result as a real
		// "0", so callers cannot tell them apart.
		int iID = 0;
		try {
			if (!TextUtils.isEmpty(intStr)) {
				iID = Integer.parseInt(intStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iID;
	}
}
