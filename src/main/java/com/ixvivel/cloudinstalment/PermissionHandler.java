/*
 * Checks captureStarted on any message, whatever its what value. If capture has not begun, it
 * tells the user to enable the permission, clears waiting and calls resetState. Otherwise the
 * message has no effect.
 */
package com.ixvivel.cloudinstalment;

import android.os.Handler;
import android.os.Message;

import com.cyvedor.util.ToastUtil;

final class PermissionHandler extends Handler
{
	final BaseSelectActivity activity;

	PermissionHandler(BaseSelectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.captureStarted) { // 如果仍未启动就提醒一下
			ToastUtil.showShort(activity.getApplicationContext(), "请在权限中心里打开权限");
			activity.waiting = false;
			activity.resetState();
		}
	}
}
