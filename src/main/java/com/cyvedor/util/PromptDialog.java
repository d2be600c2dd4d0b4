package com.cyvedor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivel.common.util.ScreenInfo;
import com.ixvivel.cloudinstalment.R;

/**
 * <li>文件名：com.cyvedor.util.PromptDialog.java
 * <li>功能说明：定制的Dialog
 */
@SuppressLint("InflateParams")
public final class PromptDialog {

	/**
	 * Static state shared with the listener classes, so only one prompt dialog exists per process
	 * at a time.
	 */
	static boolean finishOnCancel = false;// 取消时，是否退出activity
	static boolean isShowing = false;// 当前是否显示提示框
	private static Dialog promptDialog = null;

	/**
	 * 显示提示对话框(提示内容/确定)
	 */
	public static void showMessage(Activity context, String message) {
		showDialogWithButton(context, message, "确定", null, null);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msg
	 *            提示消息
	 * @param ok
	 *            点击确定按钮的文字
	 * @param cancelling
	 *            点击取消按钮的文字
	 * @param listener
	 *            点击按钮的回调
	 */
	public static void showDialogWithButton(Activity context, String msg,
			String ok, String cancelling, View.OnClickListener listener) {
		showDialogWithTitle(context, "", msg, ok, cancelling, listener);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msg
	 *            提示消息
	 * @param ok
	 *            点击确定按钮的文字
	 * @param listener
	 *            点击确定按钮的回调
	 */
	public static void showDialogWithOk(Activity context, String msg, String ok,
			View.OnClickListener listener) {
		showDialogWithTitle(context, "", msg, ok, null, listener);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 *            提示标题,不显示传""
	 * @param msg
	 *            提示消息
	 * @param ok
	 *            点击确定按钮的文字
	 * @param cancelling
	 *            点击取消按钮的文字
	 * @param listener
	 *            点击按钮的回调
	 */
	private static void showDialogWithTitle(Activity context, String title,
			String msg, String ok, String cancelling,
			View.OnClickListener listener) {
		buildPromptDialog(context, title, msg, ok, cancelling, listener, true,
				false, false);
	}

	/**
	 * 创建dialog
	 * 
	 * @param activity
	 *            上下文activity
	 * @param title
	 *            提示标题
	 * @param message
	 *            提示消息
	 * @param positiveBtn
	 *            确定按钮
	 * @param negativeBtn
	 *            取消按钮
	 * @param listener
	 *            按钮的点击回调
	 * @param cancelable
	 *            是否可取消
	 * @param alignLeft
	 *            是否左对齐
	 * @param finishActivityOnCancel
	 *            对话框被取消时是否finish掉Activity
	 */
	public static void buildPromptDialog(final Activity activity, String title,
			String message, String positiveBtn, final String negativeBtn,
			final View.OnClickListener listener, boolean cancelable,
			boolean alignLeft, boolean finishActivityOnCancel) {
		// A second request while a dialog is up is dropped, not queued; isShowing is cleared by
		// dismissDialog, the cancel listener, or a dialog that failed to build.
		if (isShowing) {
			return;
		}
		// Set before building, since the cancel listener reads this static flag rather than a
		// per-dialog value.
		finishOnCancel = finishActivityOnCancel;
		isShowing = true;
		// Null message is shown as empty text.
		if (message == null)
			message = "";
		try {
			promptDialog = new Dialog(activity, R.style.CustomDialogStyle);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_prompt_layout, null);
			TextView msg = (TextView) view
					.findViewById(R.id.dialog_prompt_tv_msg);
			Button ok = (Button) view.findViewById(R.id.dialog_prompt_btn_ok);
			Button cancel = (Button) view
					.findViewById(R.id.dialog_prompt_btn_cancel);

			// Title view stays in its layout default visibility unless a non-empty title is given.
			if (!TextUtils.isEmpty(title)) {
				TextView titleTv = (TextView) view
						.findViewById(R.id.dialog_prompt_tv_title);
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
			if (alignLeft) {
				msg.setGravity(Gravity.LEFT);
			}
			ok.setOnClickListener(new DismissClickListener(listener));

			msg.setText(message);
			ok.setText(positiveBtn);
			// Null or empty negative text hides the cancel button; both buttons report to the same
			// listener.
			if (TextUtils.isEmpty(negativeBtn)) {// 不显示取消按钮
				cancel.setVisibility(View.GONE);
			} else {// 显示取消按钮
				cancel.setText(negativeBtn);
				cancel.setOnClickListener(new CancelClickListener(listener));
			}
			promptDialog.setContentView(view);
			promptDialog.setCancelable(cancelable);
			promptDialog.setOnCancelListener(new DialogCancelListener(activity));
			WindowManager.LayoutParams lp = promptDialog
					.getWindow().getAttributes();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			ScreenInfo screenInfo = ScreenInfo.getInstance(activity);
			// Dialog width is four fifths of the screen width, for example 1080 gives 864.
			lp.width = (int) (4 * screenInfo.screenWidth / 5.0f);
			// A finishing activity cannot show a dialog, so the showing flag is rolled back
			// instead.
			if (!activity.isFinishing()) {
				promptDialog.show();
			} else {
				isShowing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isShowing = false;
		}
	}

	/**
	 * 消除提示框
	 */
	public static void dismissDialog() {
		try {
			// cancel rather than dismiss, so DialogCancelListener runs and sees finishOnCancel.
			if (promptDialog != null && promptDialog.isShowing()) {
				promptDialog.cancel();
			}
			isShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
