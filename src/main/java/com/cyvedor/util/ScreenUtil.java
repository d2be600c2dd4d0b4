/*
 * Maps a screen size to the index of the nearest entry in a table of common resolutions, ordered
 * by width.
 */
package com.cyvedor.util;

/**
 * <li>文件名：com.cyvedor.util.ScreenUtil.java
 * <li>功能说明：屏幕判别
 */
public final class ScreenUtil {
	/** 分辨率大小 */
	private static int[][] resolutions = { { 240, 320 }, { 320, 480 },
			{ 360, 480 }, { 480, 800 }, { 480, 854 }, { 540, 960 },
			{ 640, 960 }, { 720, 1280 }, { 800, 1280 }, { 1080, 1920 },
			{ 1440, 2560 } };

	/**
	 * Scans while the relative width error keeps shrinking and returns the entry before the first
	 * one that fits worse; exact width matches compare heights the same way. Example: 720x1280
	 * matches index 7 exactly, then index 8 gives 720/800-1 = 0.1, which is above 0, so 7 is
	 * returned. Falling off the end gives 10.
	 */
	public static int matchResolution(int nwidth, int nheigth) {
		float wradio = 100000;
		float hradio = 100000;
		for (int i = 0; i < resolutions.length; i++) {
			float wr = ((float) nwidth) / resolutions[i][0] - 1;
			new StringBuilder(String.valueOf(i)).append(" wRatio = ")
					.append(wr);
			wr = Math.abs(wr);
			// Ties count as closer, so the loop keeps going through equal widths and reaches the
			// height check.
			if (wr <= wradio) {
				wradio = wr;
				if (wr == 0) {
					float hr = ((float) nheigth) / resolutions[i][1] - 1;
					new StringBuilder(String.valueOf(i)).append(" hRatio = ")
							.append(hr);
					hr = Math.abs(hr);
					if (hr <= hradio) {
						hradio = hr;
					} else {
						// 取付近比例高度最小的
						new StringBuilder("h i = ").append(i - 1);
						return i - 1;
					}
				}
			} else {
				// 取付近比例最小的
				new StringBuilder("w i = ").append(i - 1);
				return i - 1;
			}
		}
		return 10;
	}
}
