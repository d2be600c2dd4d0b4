/*
 * Base for pages that use the shared frame but set up no content of their own. onCreate removes
 * the window title, inflates the common layout, registers for the finish-all broadcast, builds the
 * API client and binds the title bar and stubs; it calls no subclass hooks. handleResponse is
 * final and maps result codes straight to view changes or toasts. Back finishes the page, push is
 * told of resume and pause, and onDestroy drops the receiver.
 */
package com.ixvivel.cloudinstalment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.PhoneUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.ResponseCallback;
import com.ixvivel.cloudinstalment.model.Result;
import com.ixvivel.cloudinstalment.parser.ResultParser;
import com.ixvivel.download.transfer.ApiResponse;

public abstract class BaseFragmentActivity extends Activity implements View.OnClickListener {

	protected LayoutInflater inflater;

	protected ViewGroup titleBar;
	protected TextView titleText;
	protected ImageView titleLeftIcon, titleRightIcon;

	protected ViewStub topStub, bottomStub;
	protected ViewGroup contentLayout, hintLayout;
	protected ViewStub hintStub;
	protected TextView hintText;

	protected boolean[] pendingRequests = new boolean[10];

	protected PreferenceStore prefs = null;
	protected CloudApplication app;
	protected ApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws; the frame's own
		// title bar takes the system one's place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_layout);
		// Same finish-all action as BaseActivity, so one broadcast can reach pages of both kinds.
		registerReceiver(finishReceiver, new IntentFilter("intent_action_finishall"));
		prefs = PreferenceStore.getInstance(this);
		app = (CloudApplication) getApplication();
		apiClient = new ApiClient(this, "", "",
				String.valueOf(app.userTagId), app.deviceId, PhoneUtil.getDeviceId(getApplicationContext()));
		titleBar = (ViewGroup) findViewById(R.id.page_title);
		titleText = (TextView) titleBar.findViewById(R.id.title_tv_text);
		titleLeftIcon = (ImageView) titleBar.findViewById(R.id.title_iv_left);
		titleRightIcon = (ImageView) titleBar.findViewById(R.id.title_iv_right);

		topStub = (ViewStub) findViewById(R.id.page_top);
		bottomStub = (ViewStub) findViewById(R.id.page_bottom);
		contentLayout = (ViewGroup) findViewById(R.id.page_content);
		hintStub = (ViewStub) findViewById(R.id.page_hint);

		// These listeners call onClick, which this abstract class does not implement, so each
		// subclass must.
		titleBar.findViewById(R.id.title_layout_text).setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		titleRightIcon.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * 显示提示性文本(在获取数据未成功的情况下使用)
	 */
	private void showHintView() {
		// Private here, so only handleResponse reaches it; hintLayout marks that the stub is
		// already inflated.
		if (hintLayout == null) {
			hintLayout = (ViewGroup) hintStub.inflate();
			hintText = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
			hintText.setOnClickListener(this);
		}
	}

	/**
	 * @param message
	 *            根据具体业务逻辑构建获取到的message
	 */
	protected final void handleResponse(ApiResponse message) {

		// No request id is passed, and code 200 only makes the content visible. The parsed data is
		// not handed on, so subclasses that need it parse the body themselves.
		String body = message.body;
		Result result = ResultParser.getInstance().parse(body);
		// -1, 5000 and 5001 hide the content behind the hint text, 400 toasts briefly, and any
		// other code toasts for longer, leaving the views unchanged.
		switch (result.getCode()) {
		// json 解析错误
		case -1:
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("数据解析出现错误，请稍后重试");
			contentLayout.setVisibility(View.GONE);
			break;
		case 200:
			contentLayout.setVisibility(View.VISIBLE);
			break;
		case 400:
			ToastUtil.showShort(this, result.getMsg());
			break;
		case 5000:
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(result.getMsg());
			contentLayout.setVisibility(View.GONE);
			break;
		case 5001:
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(result.getMsg());
			contentLayout.setVisibility(View.GONE);
			break;
		default:
			String errorMsg = result.getMsg();
			ToastUtil.showLong(getApplicationContext(), errorMsg);
			break;
		}
	}

	/**
	 * Built at construction with this activity, before onCreate has bound any view.
	 */
	protected ResponseCallback<ApiResponse> responseCallback = new FragmentDataCallback(this);

	protected View.OnClickListener clickListener = new KefuFragmentClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes directly; there is no exitActivity here to override.
			finish();
			AnimationUtil.slideInFromRight(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing in this class assigns it, so hideProgress dismisses only a dialog a subclass stored
	 * here.
	 */
	ProgressDialog progressDialog;

	protected final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only push is notified here; unlike BaseActivity, no analytics calls are made.
		JPushInterface.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private BroadcastReceiver finishReceiver = new FinishFragmentActivityReceiver(
			this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregister errors are swallowed, as in BaseActivity.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}

}
