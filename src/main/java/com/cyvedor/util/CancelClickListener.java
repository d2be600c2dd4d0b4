/*
 * Clears PromptDialog.finishOnCancel before dismissing, because dismissDialog cancels the dialog
 * and the cancel listener would otherwise finish the activity. It then runs the wrapped listener
 * when one is given.
 */
package com.cyvedor.util;

import android.view.View;

/**
 * <li>文件名：com.cyvedor.util.CancelClickListener.java
 * <li>功能说明：对话框点击取消按钮的监听器
 */
final class CancelClickListener implements View.OnClickListener {

	/** 回掉 */
	private final View.OnClickListener listener;

	/**
	 * 构造函数 {@link #listener}
	 */
	CancelClickListener(View.OnClickListener listener) {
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
