/*
 * Base screen for activities that share one page frame. onCreate inflates the common layout, binds
 * the title bar, stubs and content container, builds the API client from application state, and
 * then calls subclass hooks in a fixed order. Subclasses put their page into the container with
 * setContentLayout and pass server replies to handleResponse. handleResponse parses the body and
 * either calls showContent or showError, toasts the message, or swaps the content for the hint
 * view. The class also offers a progress dialog, a service dialog that toggles, signed request
 * parameters, and lifecycle calls for analytics, push and a broadcast that finishes all pages.
 */
package com.ixvivel.cloudinstalment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.PhoneUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.ToastUtil;
import com.cyvedor.util.crypto.EncodeUtil;
import com.cyvedor.util.crypto.SignUtil;
import com.stat.agent.Analytics;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.lib.http.request.ResponseCallback;
import com.ixvivel.cloudinstalment.model.Result;
import com.ixvivel.cloudinstalment.parser.ResultParser;
import com.ixvivel.download.transfer.ApiResponse;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public LayoutInflater inflater;

	protected View baseView;

	protected ViewGroup titleBar;
	protected TextView titleText;
	protected TextView titleView, titleLabel;// 标题文字的另两个名字
	protected ImageView titleLeftIcon, titleRightIcon;

	protected ViewStub topStub, bottomStub;
	protected ViewGroup contentLayout, hintLayout;
	protected ViewGroup contentView;
	protected ViewStub hintStub;
	protected TextView hintText;

	/**
	 * Ten flags, indexes 0 to 9; this class never reads or sets them, so their meaning belongs to
	 * subclasses.
	 */
	public boolean[] pendingRequests = new boolean[10];

	public PreferenceStore prefs = null;
	public CloudApplication app;
	public ApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_layout);
		// Registered first so a broadcast with action intent_action_finishall reaches this page;
		// onDestroy unregisters it.
		registerReceiver(finishReceiver, new IntentFilter("intent_action_finishall"));
		baseView = findViewById(R.id.page_base);
		prefs = PreferenceStore.getInstance(this);
		app = (CloudApplication) getApplication();
		// Built after app is set, because it reads the application's userTagId (the version code)
		// and device id.
		apiClient = new ApiClient(this, "", "",
				String.valueOf(app.userTagId), app.deviceId, PhoneUtil.getDeviceId(getApplicationContext()));
		// readIntent and loadConfig run before the title bar, stubs and inflater are assigned, so
		// overrides of these two hooks find those fields still null.
		readIntent();
		loadConfig();
		titleBar = (ViewGroup) findViewById(R.id.page_title);
		titleText = (TextView) titleBar.findViewById(R.id.title_tv_text);
		// All three title fields point to the same TextView, so text set through any of them
		// changes the one label.
		titleView = titleLabel = titleText;
		titleLeftIcon = (ImageView) titleBar.findViewById(R.id.title_iv_left);
		titleRightIcon = (ImageView) titleBar.findViewById(R.id.title_iv_right);

		topStub = (ViewStub) findViewById(R.id.page_top);
		bottomStub = (ViewStub) findViewById(R.id.page_bottom);
		contentLayout = (ViewGroup) findViewById(R.id.page_content);
		hintStub = (ViewStub) findViewById(R.id.page_hint);

		// The title text area and both icons route to onClick, which passes the view id on to
		// handleClick.
		titleBar.findViewById(R.id.title_layout_text).setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		titleRightIcon.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		// Subclass hooks run last, once every shared view is bound; initViews, bindViews and
		// initListener are not called by this class.
		initView();
		initData();
		initTitle();
		initTitleBar();
		updateTitle();
	}

	/**
	 * @param resId
	 *            页面ContentView所对应的resource id，子类实现此接口，提供ContentView的构建方法，由基类的方法
	 *            自动完成ContentView相关操作。
	 */
	protected final void setContentLayout(int resId) {
		// Any earlier content is removed first, so calling this twice leaves only the second
		// layout; the layout's root must be a ViewGroup or the cast throws.
		contentLayout.removeAllViews();
		// With no parent, the root's own layout params are dropped, and the MATCH_PARENT params
		// added below apply instead.
		contentView = (ViewGroup) inflater.inflate(resId, null);
		contentLayout.addView(contentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示提示性文本(在获取数据未成功的情况下使用)
	 */
	protected final void showHintView() {
		// A ViewStub can be inflated only once, so hintLayout doubles as the flag that it already
		// was, and later calls reuse the same hintText.
		if (hintLayout == null) {
			hintLayout = (ViewGroup) hintStub.inflate();
			hintText = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
			// Taps on the hint reach handleClick with R.id.page_tv_hint, which the base switch
			// ignores, so a subclass can handle that id.
			hintText.setOnClickListener(this);
		}
	}

	/**
	 * @param message
	 *            根据具体业务逻辑构建获取到的message
	 */
	protected void handleResponse(int id, ApiResponse message) {
		// The branch is chosen by the parsed result code, not by message.code. id is passed
		// through unchanged so that one activity can tell its requests apart.
		String body = message.body;
		Result result = ResultParser.getInstance().parse(body);
		// Only -1, 5000 and 5001 hide the content and show the hint. 200 and 400 go to overridable
		// methods, and any other code only toasts, leaving the views as they were.
		switch (result.getCode()) {
		// json 解析错误
		case -1:
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("数据解析出现错误，请稍后重试");
			contentLayout.setVisibility(View.GONE);
			break;
		case 200:
			// Overrides should call super, so that contentLayout is visible again after an earlier
			// hint set it to GONE.
			showContent(id, result.getData());
			break;
		case 400:
			showError(id, result.getMsg());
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

	protected void showContent(int id, String data) {
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * @param errMsg
	 *            对于400错误，由业务逻辑，自行显示errMessage
	 */
	protected void showError(int id, String errMsg) {
		ToastUtil.showShort(this, errMsg);
	}

	/**
	 * @param errCode
	 *            错误的代码
	 */
	protected void showErrorCode(int id, int errCode) {
		if (errCode == 2) {
			ToastUtil.showShort(this, "");
		} else {
			ToastUtil.showShort(this, "");
		}
	}

	/**
	 * @description 初始化涉及的控件
	 */
	protected void initView() {}

	/** 读取Intent参数 */
	protected void readIntent() {}

	/** 读取配置 */
	protected void loadConfig() {}

	/** 设置标题栏 */
	protected void initTitle() {}

	protected void initTitleBar() {}

	protected void updateTitle() {}

	/** 绑定内容控件，子类在setContentLayout之后调用 */
	protected void initViews() {}

	protected void bindViews() {}

	/**
	 * @description 初始化数据
	 */
	protected void initData() {}

	/**
	 * @description 初始化监听事件
	 */
	protected void initListener() {}

	/*
	 * 一个response的回调方法
	 */
	public ResponseCallback<ApiResponse> responseCallback = new ActivityDataCallback(this);

	@Override
	public void onClick(View v) {
		// Only the id is forwarded, so handleClick overrides dispatch on ids and never see the
		// View itself.
		handleClick(v.getId());
	}

	/*
	 * 一些基础的事件处理
	 */
	protected void handleClick(int resId) {
		switch (resId) {
		case R.id.title_iv_left:
			// The left icon closes the page in the same steps as exitActivity.
			finish();
			AnimationUtil.slideInFromRight(this);
			break;
		case R.id.title_iv_right:
			showServiceDialog();
			break;
		}
	}

	/**
	 * One listener serves all three contact options in the service dialog.
	 */
	protected View.OnClickListener dialogClickListener = new KefuClickListener(
			this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to exitActivity, so subclasses change back behaviour by
		// overriding exitActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	ProgressDialog progressDialog;

	protected final void showLoading() {
		showProgress("");
	}

	protected final void showProgress(String message) {
		// Each call makes a new dialog and keeps only the latest, so hideProgress can dismiss only
		// the last one shown; calls should not overlap.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected final void hideProgress() {
		// Does nothing if showProgress was never called.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void exitActivity() {
		finish();
		AnimationUtil.slideInFromRight(this);
	}

	Dialog serviceDialog;

	/**
	 * 显示客服对话框，已显示时关闭
	 */
	private void showServiceDialog() {
		// The lock on the activity covers the one-time build and the show or cancel toggle
		// together.
		synchronized (this) {
			// Built on first use and kept, so later taps reuse the same view and listeners.
			if (serviceDialog == null) {
				serviceDialog = new Dialog(this, R.style.CustomDialogStyle);
				View serviceView = inflater.inflate(R.layout.dialog_custom_service_layout, null);
				serviceView.findViewById(R.id.dialog_message_layout).setOnClickListener(
						new DialogCancelListener(this));
				// Because the inner content layout has its own listener, it takes taps inside it,
				// and only taps outside reach the outer layout's listener.
				serviceView.findViewById(R.id.dialog_message_content_layout).setOnClickListener(
						new EmptyClickListener(this));
				serviceView.findViewById(R.id.dialog_message_asktype_weixin).setOnClickListener(
						dialogClickListener);
				serviceView.findViewById(R.id.dialog_message_asktype_telphone).setOnClickListener(
						dialogClickListener);
				serviceView.findViewById(R.id.dialog_message_asktype_tieba).setOnClickListener(
						dialogClickListener);
				serviceDialog.setContentView(serviceView);
				Window window = serviceDialog.getWindow();
				// The window fills the screen, so the outer layout serves as a backdrop around the
				// content.
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				window.setWindowAnimations(R.style.dialogAnim);
			}
			// A second tap on the right icon closes the open dialog instead of opening another.
			if (serviceDialog.isShowing()) {
				serviceDialog.cancel();
			} else {
				serviceDialog.show();
			}
		}
	}

	/**
	 * 参数签名
	 * 
	 * @return params
	 */
	public final RequestParams buildSignedParams() {
		RequestParams params = new RequestParams();
		String userId = "";
		String userName = "";
		// A user who is not logged in signs with an empty id and an empty name.
		if (app.loggedIn) {
			userId = app.user.id;
			userName = app.user.name;
		}

		params.put("openid", "2");
		String source = "android";
		params.put("", source);

		// Whole seconds with a leading underscore: 12345678 ms gives _12345.
		String randomNo = "_" + System.currentTimeMillis() / 1000;
		String signature = "";
		String ident = "";
		// 服务器验证用
		String validFields = source + userId + "_" + userName + randomNo;
		// If signing or encoding throws, the trace is printed and the params are returned without
		// ident and signature, since both puts come after those calls.
		try {
			signature = SignUtil.sign(validFields);
			ident = EncodeUtil.encode(userId);
			params.put("ident", ident);
			params.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics and push get resume here and the matching pause in onPause, so overrides must
		// call super.
		Analytics.onResume(this);
		JPushInterface.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		Analytics.onPause(this);
	}

	/**
	 * Field initializers run when the activity is constructed, so the receiver already exists when
	 * onCreate registers it.
	 */
	private BroadcastReceiver finishReceiver = new FinishActivityReceiver(
			this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures are swallowed, for example when onCreate stopped before the receiver was
		// registered.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}

}
