/*
 * Saves bitmaps to external storage. saveBitmap checks that storage is mounted and has at least
 * minFreeSpaceKb free, then has getImageFile create the directory and build the file, and writes a
 * full-quality JPEG, reporting the outcome as a status code.
 */
package com.cyvedor.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <li>文件名：com.cyvedor.util.StorageUtil.java
 * <li>功能说明：存储
 */
public final class StorageUtil {

	/** 最小的空间(KB) */
	public static int minSizeKb = 10 * 1024;

	/** 保存图片所需的最小剩余空间(KB) */
	public static int minFreeSpaceKb = 15 * 1024;

	/**
	 * 判断外部存储空间是否可用
	 */
	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts, so read-only media returns false.
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) ? true : false;
	}

	/**
	 * 返回图片保存路径
	 * 
	 * @param imagePath
	 *            图片路径
	 * @param imageName
	 *            图片名称
	 */
	private static File getImageFile(String imagePath, String imageName) {
		File imageFile = null;

		// saveBitmap checks mounting first, so this branch is reached only if the storage state
		// changes in between.
		if (isExternalStorageMounted() == false) {// 判断外部存储
			return null;
		}
		File imageFileDir = new File(imagePath);
		// The result of mkdirs is not checked; a directory that cannot be created shows up later
		// as FileNotFoundException, which saveBitmap returns as -3.
		if (!imageFileDir.exists()) {
			// 目录创建
			imageFileDir.mkdirs();
		}
		try {
			imageFile = new File(imagePath, imageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageFile;
	}

	/**
	 * 保存
	 * 
	 * @param bitmap
	 *            位图
	 * @param imagePath
	 *            图片路径
	 * @param imageName
	 *            图片名称
	 * @return 0成功，-1无外部存储，-2空间不足，-3文件未找到，-4写入出错
	 */
	public static int saveBitmap(Bitmap bitmap, String imagePath,
			String imageName) {
		// 剩余存储空间
		float freeSizeKb = -1;

		// freeSizeKb stays -1 unless storage is mounted, which is how -1 is returned below.
		if (isExternalStorageMounted()) {// 判断外部存储
			// 获取外部存储目录即 SDCard
			File external = Environment.getExternalStorageDirectory();
			// 获取Path
			StatFs stat = new StatFs(external.getPath());
			long blockSize = stat.getBlockSize();
			long freeBlocks = stat.getAvailableBlocks();
			// Free space is available blocks times block size, in KB. For example, 2,000 blocks of
			// 4,096 bytes make 8,000 KB, which is under 15,360, so the call returns -2.
			freeSizeKb = (freeBlocks * blockSize) / 1024;
		}

		// 外部存储不可用
		if (freeSizeKb == -1) {
			return -1;
		}
		if (freeSizeKb < minFreeSpaceKb) {// 保存空间不足
			return -2;
		}

		FileOutputStream outStream;
		try {// 写入文件
			outStream = new FileOutputStream(getImageFile(imagePath, imageName));
			// Quality 100 keeps full JPEG detail; unlike BitmapUtil.compressToStream, this does
			// not recycle the bitmap.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			return 0;
		} catch (FileNotFoundException e) {
			new StringBuilder("FileNotFoundException: ").append(imagePath)
					.append(imageName);
			// A missing directory or an unwritable path ends here as -3.
			return -3;
		} catch (IOException e) {
			new StringBuilder("IOException: ").append(imagePath).append(
					imageName);
			// A failure during flush or close returns -4.
			return -4;
		}
	}
}
