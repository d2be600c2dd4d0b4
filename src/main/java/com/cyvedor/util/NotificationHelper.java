package com.cyvedor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.cloudinstalment.R;

/**
 * <li>文件名：com.cyvedor.util.NotificationHelper.java
 * <li>功能说明：通知处理管理类(单例模式) 用于管理通知栏消息
 */
public final class NotificationHelper {

	/** 通知栏Service */
	private NotificationManager notificationManager;

	/** 通知栏消息对象 */
	private Notification notification;

	/** 上下文 */
	private Context context;

	/** 静态实例 */
	private static NotificationHelper instance;

	/** ICON */
	private int iconResId;

	/** APP名称 */
	private String appName;

	/**
	 * 新建实例
	 * 
	 * @param context
	 *            上下文
	 */
	private NotificationHelper(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// One Notification object is reused; showNotification sets its defaults again on each call.
		notification = new Notification();
		iconResId = R.drawable.ic_launcher;
		appName = context.getResources().getString(R.string.app_name);
	}

	/**
	 * 获取实例(单例模式)
	 * 
	 * @param context
	 *            上下文
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	/**
	 * 通知栏消息
	 * 
	 * @param contentText
	 *            消息体内容
	 * @param intent
	 *            跳转界面Intent
	 */
	public final void showNotification(String contentText, Intent intent) {
		String title = appName;
		notification.icon = iconResId;
		notification.tickerText = contentText;
		notification.when = System.currentTimeMillis();
		notification.defaults = 0;
		// 设置声音
		if (PreferenceStore.getInstance(context).getBoolean("openSound", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// 设置震动
		if (PreferenceStore.getInstance(context).getBoolean("openVibrate", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// Assigning flags replaces any earlier flags; auto cancel removes the entry when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// FLAG_UPDATE_CURRENT with request code 0 means the newest intent replaces extras of the
		// previous one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, contentText,
				pendingIntent);
		// Id 1: each call replaces the visible notification.
		notificationManager.notify(1, notification);
	}

	/**
	 * 无内容的通知，仅按设置提示声音/震动
	 */
	public final void showSilentNotification() {
		Notification notification = new Notification();
		notification.icon = iconResId;
		// 设置声音
		if (PreferenceStore.getInstance(context).getBoolean("openSound", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// 设置震动
		if (PreferenceStore.getInstance(context).getBoolean("openVibrate", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Its own id 2, so a content notification shown before stays.
		notificationManager.notify(2, notification);
	}

	/**
	 * 取消消息提示
	 */
	public final void cancelAll() {
		try {
			notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
