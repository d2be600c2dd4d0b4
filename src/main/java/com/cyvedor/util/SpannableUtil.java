/*
 * Colors characters at indexes 10 through 22 of a string; text shorter than 23 characters makes
 * setSpan throw.
 */
package com.cyvedor.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * <li>文件名：com.cyvedor.util.SpannableUtil.java
 * <li>功能说明：文字样式
 */
public final class SpannableUtil {

	/**
	 * 设置显示内容(第10到23个字符)字体颜色
	 */
	public static SpannableStringBuilder colorText(String text, int color) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Under SPAN_EXCLUSIVE_INCLUSIVE, text inserted at index 23 takes the color, but text
		// inserted at index 10 does not.
		style.setSpan(new ForegroundColorSpan(color), 10, 23,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
}
