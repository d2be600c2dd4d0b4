/*
 * Runs when the prompt dialog is cancelled, either by the back key when it is cancelable or
 * through dismissDialog. It clears PromptDialog.isShowing so a new dialog can be built, and it
 * finishes the stored activity only if finishOnCancel is still true, meaning no button click
 * cleared it first.
 */
package com.cyvedor.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * <li>文件名：com.cyvedor.util.DialogCancelListener.java
 * <li>功能说明：对话框取消的监听器
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	/** 回掉 */
	private final DialogInterface.OnCancelListener cancelListener = null;
	/** 上下文 */
	private final Activity activity;

	DialogCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// 标记Dialog没显示
		PromptDialog.isShowing = false;
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
		if (PromptDialog.finishOnCancel) {
			// 关闭当前页面
			activity.finish();
		}
	}
}
