/*
 * Adds a bottom sheet for capturing or choosing a photo or video on top of BaseActivity.
 * showPickerDialog shows the sheet, and its buttons reach handleClick. There, start launches the
 * camera or recorder writing to a file under DCIM/Camera, select opens a content picker for images
 * or video, and cancel closes the sheet. setMediaType decides which kind: 1 means video, any other
 * value an image. Each launch clears captureStarted and posts a message to timeoutHandler three
 * seconds later, while onPause sets captureStarted, so the flag then shows whether this page
 * paused after the launch.
 */
package com.ixvivel.cloudinstalment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvedor.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseSelectActivity extends BaseActivity {

	/**
	 * One code per launch path, so onActivityResult overrides can tell camera photo, camera video,
	 * gallery image and gallery video apart.
	 */
	protected final int requestCodeCapture = 10000;
	protected final int requestCodeVideoCapture = 10001;
	protected final int requestCodeImage = 10002;
	protected final int requestCodeVideo = 10003;

	private Dialog pickerDialog;
	private View pickerView;
	private Button startButton;
	private Button selectButton;

	private Bitmap preview = null;
	// 1 表示视频，其余为图片
	private int mediaType;

	/**
	 * Set before each camera launch to the file the camera is asked to write; gallery picks leave
	 * it as it was.
	 */
	protected File outputFile;// 自定义的图片名
	/**
	 * Set by start or select, and cleared only by cancel or resetState.
	 */
	protected boolean waiting;

	@Override
	protected void handleClick(int id) {
		// Only the right title icon is passed up to BaseActivity; ids not listed here are ignored.
		switch (id) {
		case R.id.dialog_select_file_btn_start:
			waiting = true;
			// Dismissing the sheet also fires dismissListener.
			pickerDialog.dismiss();
			if (cancelDialog != null)
				cancelDialog.dismiss();
			try {
				// Camera capture needs mounted external storage, because the output file goes in
				// its DCIM/Camera folder.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Intent imageIntent;
					File defaultDir = Environment.getExternalStorageDirectory();
					File dicmFolder = new File(defaultDir, "/DCIM/Camera");
					// Creates the folder if missing; the result is not checked.
					dicmFolder.mkdirs();
					String dir = defaultDir.toString() + "/DCIM/Camera";
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
					if (mediaType == 1) {
						outputFile = new File(dir, timeStampFormat.format(new Date()) + "");
						imageIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// EXTRA_OUTPUT asks the camera app to write to this file, so the media is
						// read from outputFile rather than from the result intent.
						imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
						// Cleared just before launch, so only a pause after this point sets it
						// again.
						captureStarted = false;
						startActivityForResult(imageIntent, requestCodeVideoCapture);
						// The message with what 0 is posted whether or not the launched app ever
						// comes to the front.
						timeoutHandler.sendEmptyMessageDelayed(0, 3000);
					} else {
						outputFile = new File(dir, timeStampFormat.format(new Date()) + ".jpg");
						imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
						captureStarted = false;
						startActivityForResult(imageIntent, requestCodeCapture);
						timeoutHandler.sendEmptyMessageDelayed(0, 3000);
					}
				} else {
					ToastUtil.showLong(this, "存储卡不可用");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaType == 1)
					ToastUtil.showLong(this, "录像程序启动失败");
				else
					ToastUtil.showLong(this, "拍照程序启动失败");
			}
			break;
		case R.id.dialog_select_file_btn_select:
			waiting = true;
			pickerDialog.dismiss();
			if (cancelDialog != null)
				cancelDialog.dismiss();
			if (mediaType == 1) {
				try {
					Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
					videoIntent.setType("video/*");
					// With CATEGORY_OPENABLE, the picker lists only items that can be opened as a
					// stream.
					videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
					captureStarted = false;
					startActivityForResult(videoIntent, requestCodeVideo);
					timeoutHandler.sendEmptyMessageDelayed(0, 3000);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showLong(this, "");
				}
			} else {
				try {
					Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
					imageIntent.setType("image/*");
					imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
					captureStarted = false;
					startActivityForResult(imageIntent, requestCodeImage);
					timeoutHandler.sendEmptyMessageDelayed(0, 3000);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showLong(this, "");
				}
			}
			break;
		case R.id.dialog_select_file_btn_cancel:
			// Only cancel clears waiting; start and select set it.
			waiting = false;
			pickerDialog.dismiss();
			break;
		case R.id.title_iv_right:
			super.handleClick(id);
			break;
		}
	}

	/**
	 * Call before showPickerDialog, which reads mediaType for the button labels, and before a tap,
	 * which reads it to choose the intent.
	 */
	protected final void setMediaType(int type) {
		mediaType = type;
	}

	/**
	 * 显示拍摄/选取文件对话框
	 */
	protected final void showPickerDialog() {
		// Built once; later calls only relabel the buttons and show the same dialog.
		if (pickerDialog == null) {
			pickerView = inflater.inflate(R.layout.dialog_select_file, null);
			startButton = (Button) pickerView.findViewById(R.id.dialog_select_file_btn_start);
			startButton.setOnClickListener(this);
			selectButton = (Button) pickerView.findViewById(R.id.dialog_select_file_btn_select);
			selectButton.setOnClickListener(this);
			pickerView.findViewById(R.id.dialog_select_file_btn_cancel).setOnClickListener(this);

			pickerDialog = new Dialog(this, R.style.CustomDialog);
			pickerDialog.setCanceledOnTouchOutside(true);
			pickerDialog.setContentView(pickerView);
			Window window = pickerDialog.getWindow();
			pickerDialog.setOnDismissListener(dismissListener);
			window.setWindowAnimations(R.style.mypopwindow_doctor_office_anim_style);
			// Width, height and gravity are set on the window's attributes to place the sheet full
			// width along the bottom.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
		}
		if (mediaType == 1) {
			startButton.setText("");
			selectButton.setText("选取本地视频");
		} else {
			startButton.setText("");
			selectButton.setText("选取本地图片");
		}
		pickerDialog.show();
	}

	protected void resetState() {
		waiting = false;
	}

	private Dialog cancelDialog;
	/**
	 * Built at construction and attached when the picker is first built.
	 */
	private DialogInterface.OnDismissListener dismissListener = new SelectDismissListener(
			this);

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause, including when a launched camera or picker comes to the front.
		captureStarted = true;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to BaseActivity; subclasses read results by the request codes above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	boolean captureStarted;
	/**
	 * Handles the what-0 message posted three seconds after each launch.
	 */
	Handler timeoutHandler = new PermissionHandler(this);
}
