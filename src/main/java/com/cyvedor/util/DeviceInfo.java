package com.cyvedor.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * <li>文件名：com.cyvedor.util.DeviceInfo.java
 * <li>功能说明：设备信息 单例模式
 */
public final class DeviceInfo {

	/** 静态实例 */
	private static DeviceInfo instance;

	/** 上下文 */
	@SuppressWarnings("unused")
	private Context context;

	/** 机型SDK */
	public String sdkVersion;

	/** 操作系统版本号 */
	public String osVersion;

	/** 机型型号 */
	public String model;

	/** 设备唯一id */
	public String deviceId;

	/** 是否有SIM卡 */
	public boolean hasIccCard;

	/** SIM卡号 */
	public String phoneNumber;

	/**
	 * 获取实例(单例模式)
	 * 
	 * @param context
	 *            上下文
	 */
	public static DeviceInfo getInstance(Context context) {
		// Values are read once; later SIM or device changes are not seen.
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	/**
	 * 新建实例(构造函数，尽量不对外开放)
	 * 
	 * @param context
	 *            上下文
	 */
	private DeviceInfo(Context context) {
		this.context = context;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		hasIccCard = tm.hasIccCard();
		// Phone number is only read when a SIM is present; it stays null otherwise and may also be
		// null or empty from the carrier.
		if (hasIccCard) {
			// 获取手机号码; one the system refuses (no phone state permission) stays null
			try {
				phoneNumber = tm.getLine1Number();
			} catch (SecurityException e) {
				phoneNumber = null;
			}
		}
		// 获取机型型号
		model = Build.MODEL;

		// 获取SDK版本
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

		// 获取AndroidOS版本
		osVersion = Build.VERSION.RELEASE;

		// 获取设备唯一id; one the system refuses (no phone state permission) stays null
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			deviceId = null;
		}
	}

	/**
	 * 返回设备简单信息
	 */
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ model: ").append(model);
		sb.append(" | sdkVersion: ").append(sdkVersion);
		sb.append(" | osVersion: ").append(osVersion);
		sb.append(" | deviceId: ").append(deviceId);
		sb.append(" | hasIccCard: ").append(hasIccCard);
		// Output contains the phone number and device id.
		sb.append(" phoneNum: ").append(phoneNumber).append(" ]");
		return sb.toString();
	}
}
