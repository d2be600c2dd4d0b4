/*
 * Shrinks images for upload and memory use: compressToStream re-encodes a bitmap as a low-quality
 * JPEG held in memory, and decodeSampledFile reads a file's bounds first, lets
 * calculateInSampleSize pick a downsampling factor, then decodes with it.
 */
package com.cyvedor.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * <li>文件名：com.cyvedor.util.BitmapUtil.java
 * <li>功能说明：图片压缩与解码
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class BitmapUtil {

	/**
	 * 压缩为JPEG输入流，并回收原图
	 */
	public static InputStream compressToStream(Bitmap bitmap) {
		InputStream isBm = null;
		if (bitmap == null) {
			return isBm;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 40 trades detail for size; the whole JPEG is held in memory and then copied into
		// the returned stream.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		isBm = new ByteArrayInputStream(baos.toByteArray());
		// Recycled after copying, so the caller's bitmap can no longer be drawn once this returns.
		bitmap.recycle();
		return isBm;

	}

	/**
	 * 使用文件解压bitmap(缩小内存)
	 */
	public static Bitmap decodeSampledFile(String filepath) {
		final int WIDTH = 800;
		final int HEIGHT = 800;
		if (filepath == null || filepath.equals("")) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只解析尺寸，不分配像素内存
		BitmapFactory.decodeFile(filepath, options);
		int sampleSize = Math.min(WIDTH, HEIGHT);
		// Only outWidth and outHeight are filled at this point, because the bounds-only pass
		// decodes no pixels.
		options.inSampleSize = calculateInSampleSize(options, sampleSize);
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;

		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			return BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError e) {// 捕获内存不足异常，防止崩溃
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The larger of two bounds wins before rounding up: lowerBound keeps the pixel count near
	 * 640,000, and upperBound shrinks the shorter side toward reqSize. Example: 3264x2448 with
	 * reqSize 800 gives lowerBound ceil(sqrt(7990272/640000)) = ceil(3.53) = 4 and upperBound
	 * min(4, 3) = 3, so 4 is used and returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqSize) {
		double w = options.outWidth;
		double h = options.outHeight;
		int MAX_NUMBER_OF_PIXELS = 640 * 1000;
		// 按像素总数计算的最小采样率
		int lowerBound = (int) Math.ceil(Math.sqrt(w * h
				/ MAX_NUMBER_OF_PIXELS));
		int upperBound;
		if (reqSize == -1) {
			upperBound = 128;
		} else {
			// 按目标边长计算的采样率
			upperBound = (int) Math.min(Math.floor(w / reqSize),
					Math.floor(h / reqSize));
		}
		// A reqSize of -1 means there is no target edge, so the pixel-count bound alone decides.
		if (upperBound < lowerBound) {
			upperBound = lowerBound;
		} else if (reqSize == -1) {
			upperBound = lowerBound;
		}
		// Up to 8, the factor rounds up to a power of two, so 5 becomes 8; above 8, it rounds up
		// to a multiple of 8, so 13 becomes 16.
		if (upperBound <= 8) {
			// 取不小于采样率的2的幂
			int tempLower = 1;
			while (tempLower < upperBound)
				tempLower = tempLower << 1;
			return tempLower;
		} else {
			// 取不小于采样率的8的倍数
			return 8 * ((upperBound + 7) / 8);
		}
	}
}
