/*
 * Handles the confirm button: it turns off finishOnCancel before dismissDialog cancels the dialog,
 * so the activity stays open, and then calls the wrapped listener if there is one.
 */
package com.cyvedor.util;

import android.view.View;

/**
 * <li>文件名：com.cyvedor.util.DismissClickListener.java
 * <li>功能说明：对话框点击确定按钮的回调监听器
 */
final class DismissClickListener implements View.OnClickListener {

	/** 回调 */
	private final View.OnClickListener listener;

	/**
	 * 构造函数
	 */
	DismissClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		// 不再关闭activity
		PromptDialog.finishOnCancel = false;
		// 关闭Dialog
		PromptDialog.dismissDialog();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
