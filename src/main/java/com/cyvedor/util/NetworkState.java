/*
 * Reports connectivity from the active network, read once in the constructor. getInstance builds a
 * new object on every call, so each instance is a snapshot and must be fetched again to see later
 * changes.
 */
package com.cyvedor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <li>文件名：com.cyvedor.util.NetworkState.java
 * <li>功能说明：网络状态
 */
public final class NetworkState {

	/** 最近一次创建的实例 */
	private static NetworkState instance = null;

	private ConnectivityManager connectivityManager = null;

	/** 网络状态 */
	private NetworkInfo networkInfo = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	private NetworkState(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which isConnected treats as offline.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * 获取新实例(每次重新读取网络状态)
	 * 
	 * @param context
	 *            上下文
	 */
	public static NetworkState getInstance(Context context) {
		instance = null;
		instance = new NetworkState(context);
		return instance;
	}

	/**
	 * 是否建立连接
	 */
	public final boolean isConnected() {
		if (networkInfo == null) {
			return false;
		}
		return networkInfo.isConnected();
	}

	/**
	 * 是否可用
	 */
	public final boolean isAvailable() {
		// Checked first, so networkInfo is known to be non-null on the next line.
		if (!isConnected()) {
			return false;
		}
		return networkInfo.isAvailable();
	}
}
