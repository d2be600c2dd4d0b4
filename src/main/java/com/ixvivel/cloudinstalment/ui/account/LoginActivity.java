package com.ixvivel.cloudinstalment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvedor.util.InputUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.cyvedor.util.SpannableUtil;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.CloudApplication;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.model.User;
import com.ixvivel.cloudinstalment.service.CheckContactService;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.wxapi.WXApiManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
	private EditText accountInput, passwordInput;
	private LinearLayout inputLayout;
	private TextView loginButton, sorryText, helpText;

	ScrollView scrollView;

	private boolean loginInProgress;

	private int action;
	private final int requestCode = 100;

	public static boolean finishOnResume;
	private String account, password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login_layout);

		initListener();
		PreferenceStore prefs = PreferenceStore.getInstance(this);
		String account = prefs.getString("userAccount", "");
		accountInput.setText(account);
		String pwd = prefs.getString("userPassword", "");
		passwordInput.setText(pwd);

		if (action < 0) sorryText.setVisibility(View.GONE);
		else sorryText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (finishOnResume)
		{
			finishOnResume = false;
			setResult(RESULT_OK);
			super.exitActivity();
		}
	}

	@Override
	protected final void readIntent()
	{
		action = getIntent().getIntExtra("action", -1);
		app = (CloudApplication) getApplication();
	}

	@Override
	protected final void initData()
	{
		titleText.setText("登录");
		titleRightIcon.setImageResource(R.drawable.ic_title_register);
	}

	@Override
	protected final void initListener()
	{
		accountInput = (EditText) findViewById(R.id.activity_login_etv_account);
		passwordInput = (EditText) findViewById(R.id.activity_login_etv_pwd);
		findViewById(R.id.activity_login_layout_official).setOnClickListener(this);
		LinearLayout wxLayout = (LinearLayout) findViewById(R.id.activity_login_layout_weixin);
		wxLayout.setOnClickListener(this);

		inputLayout = (LinearLayout) findViewById(R.id.activity_login_layout_lookdoctor_input);

		loginButton = (TextView) findViewById(R.id.activity_login_tv_justdoit);
		loginButton.setOnClickListener(this);
		sorryText = (TextView) findViewById(R.id.activity_login_tv_sorry);
		scrollView = (ScrollView) findViewById(R.id.activity_login_scrollview);
		helpText = (TextView) findViewById(R.id.activity_login_tv_help);

		helpText.setText(SpannableUtil.colorText(helpText.getText().toString(), getResources().getColor(R.color.color_purple_c31752)));

		// 检查微信是否安装，判断是否显示微信登录按钮
		WXApiManager wxApiManager = WXApiManager.getInstance(this);
		boolean installed = wxApiManager.isAppInstalled();
		if (!installed)
		{
			wxLayout.setVisibility(View.GONE);
			this.handleClick(R.id.activity_login_layout_official);
		}
	}

	@Override
	protected final void handleClick(int v)
	{
		switch (v)
		{
			case R.id.activity_login_layout_official:
				inputLayout.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);

				Handler handler = new Handler();
				handler.post(new ScrollToBottomTask(this));
				break;
			case R.id.activity_login_tv_justdoit:
				if (pendingRequests[0] || loginInProgress)
				{
					ToastUtil.showLong(getApplicationContext(), "正在登录，请耐心等待！");
					return;
				}

				account = accountInput.getText().toString().trim();
				password = passwordInput.getText().toString();
				boolean canReturn = false;
				if (TextUtils.isEmpty(account))
				{
					String hint = accountInput.getHint().toString();
					ToastUtil.showLong(this, hint);
				} else if (TextUtils.isEmpty(password))
				{
					String hint = passwordInput.getHint().toString();
					ToastUtil.showLong(this, hint);
				} else canReturn = true;
				if (!canReturn) return;

				InputUtil.hideKeyboard(this, accountInput);
				InputUtil.hideKeyboard(this, passwordInput);

				if (!pendingRequests[0] && !loginInProgress)
				{
					pendingRequests[0] = true;
					loginInProgress = true;
					showLoading();
					RequestParams params = buildSignedParams();
					params.put("email", account);
					params.put("password", password);
					apiClient.request("http://m.service.example/mobile/index/login", params, responseCallback, 0);
				}
				break;
			case R.id.activity_login_layout_weixin:
				String openid = PreferenceStore.getInstance(getApplicationContext()).getString("wxOpenid", null);
				String access_token = PreferenceStore.getInstance(getApplicationContext()).getString("access_token", null);
				String refresh_token = PreferenceStore.getInstance(getApplicationContext()).getString("refresh_token", null);
				if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(refresh_token))
				{
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "cloud_instalment_login";
					IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, WXApiManager.APP_ID, false);
					api.sendReq(req);
					finish();
					break;
				}

				String nickName = PreferenceStore.getInstance(getApplicationContext()).getString("wxNickName", null);
				String headImg = PreferenceStore.getInstance(getApplicationContext()).getString("wxHeadImg", null);
				if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(headImg))
				{
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "cloud_instalment_login";
					IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, WXApiManager.APP_ID, false);
					api.sendReq(req);
					break;
				}
				PromptDialog.buildPromptDialog(LoginActivity.this, null, "上次授权登录帐号为：" + nickName + "，是否继续授权此帐号？", "继续授权", "切换帐号", new WeChatAuthClickListener(this), true, false, true);
				break;
			case R.id.dialog_prompt_btn_ok:
				setRole(1);
				break;
			case R.id.dialog_prompt_btn_cancel:
				setRole(2);
				break;
			case R.id.title_iv_left:
				super.handleClick(v);
				break;
			case R.id.title_iv_right:
				Intent regIntent = new Intent(this, WebActivity.class);
				regIntent.putExtra("url", "http://m.service.example/reg");
				startActivityForResult(regIntent, requestCode);
				break;
		}
	}

	private void setRole(int role)
	{
		if (!pendingRequests[1])
		{
			pendingRequests[1] = true;
			showLoading();
			app.user.role = role;
			app.loggedIn = true;
			RequestParams params = buildSignedParams();
			app.loggedIn = false;
			params.put("role", role + "");
			apiClient.request("http://m.service.example/mobile/index/setrole", params, responseCallback, 1);
		}
	}

	@Override
	protected final void showContent(int code, String content)
	{
		super.showContent(code, content);
		if (code == 0)
		{
			try
			{
				loginInProgress = false;
				JSONObject json = new JSONObject(content);
				String uId = json.optString("uid");
				String uName = json.optString("uname");
				String uLevel = json.optString("credit_level");
				String uFace = json.optString("header_img");
				int uRole = json.optInt("role");

				app.user = new User();
				app.user.id = uId;
				app.user.name = uName;
				app.user.creditLevel = uLevel;
				app.user.role = uRole;
				app.user.faceUrl = uFace;

				if (uRole == 0)
				{
					PromptDialog.buildPromptDialog(LoginActivity.this, "请选择身份", "涉及资料认证，请正确选择所属人群，不可更改", "在校大学生", "社会成年人", this, false, true, false);
				} else
				{
					finishLogin();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				ToastUtil.showShort(this, "登录失败，请重试");
			}
		} else if (code == 1)
		{
			finishLogin();
		}
	}

	private void finishLogin()
	{
		app.loggedIn = true;
		prefs.putString("userType", "official");
		prefs.putString("userId", app.user.id);
		prefs.putString("userName", app.user.name);
		prefs.putString("userLevel", app.user.creditLevel);
		prefs.putInt("userIdcard", app.user.role);
		prefs.putString("userFace", app.user.faceUrl);
		prefs.putString("userAccount", account);
		prefs.putString("userPassword", ""); // 密码不存到本地，下次登录时由用户输入
		prefs.putBoolean("userIsLogin", true);
		app.notifyUserLogin();

		boolean getContact = PreferenceStore.getInstance(getApplicationContext()).getBoolean("get_contact", false);
		if (!getContact)
		{
			Intent readContact = new Intent(this, CheckContactService.class);
			this.startService(readContact);
		}
		// 发送重新登录广播
		Intent intent = new Intent("intent_action_relogin");
		sendBroadcast(intent);
		if (action > 0) setResult(RESULT_OK);
		super.exitActivity();
	}

	@Override
	protected final void showError(int code, String error)
	{
		loginInProgress = false;
		super.showError(code, error);
	}

	@Override
	protected final void showErrorCode(int code, int errCode)
	{
		loginInProgress = false;
		super.showErrorCode(code, errCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == this.requestCode)
			{
				String account = data.getStringExtra("account");
				String password = data.getStringExtra("psd");
				accountInput.setText(account);
				passwordInput.setText(password);
				this.handleClick(R.id.activity_login_layout_official);
				this.handleClick(R.id.activity_login_tv_justdoit);
			} else
			{
				setResult(RESULT_OK);
				super.exitActivity();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		loginInProgress = false;
	}
}
