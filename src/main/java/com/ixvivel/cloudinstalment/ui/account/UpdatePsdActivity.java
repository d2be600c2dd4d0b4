package com.ixvivel.cloudinstalment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.InputUtil;
import com.cyvedor.util.SpannableUtil;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;

public class UpdatePsdActivity extends BaseActivity
{
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private TextView helpText;

	private String oldPassword, newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_update_password_layout);

		initListener();
	}

	@Override
	protected final void readIntent()
	{}

	@Override
	protected final void initData()
	{
		titleText.setText("修改密码");
	}

	@Override
	protected final void initListener()
	{
		oldPasswordInput= (EditText) findViewById(R.id.activity_login_etv_old_pwd);
		newPasswordInput = (EditText) findViewById(R.id.activity_login_etv_new_pwd);
		confirmPasswordInput = (EditText) findViewById(R.id.activity_login_etv_confirm_pwd);
		findViewById(R.id.activity_login_tv_justdoit).setOnClickListener(this);
		helpText = (TextView) findViewById(R.id.activity_login_tv_help);

		helpText.setText(SpannableUtil.colorText(helpText.getText().toString(), getResources().getColor(R.color.color_purple_c31752)));
	}

	@Override
	protected final void showContent(int id, String data)
	{
		super.showContent(id, data);
		if (id == 0)// 修改成功，跳转登录页
		{
			ToastUtil.showLong(UpdatePsdActivity.this, "修改成功，请重新登录");
			// 清空用户登录状态
			app.loggedIn = false;
			prefs.putBoolean("userIsLogin", false);

			// 跳转登录页面
			Intent intent = new Intent(UpdatePsdActivity.this, LoginActivity.class);
			startActivity(intent);
			AnimationUtil.slideInFromLeft(UpdatePsdActivity.this);
			finish();
		}
	}

	@Override
	protected final void showError(int id, String errMsg)
	{
		super.showError(id, errMsg);
	}

	@Override
	protected final void showErrorCode(int id, int errCode)
	{
		super.showErrorCode(id, errCode);
	}

	@Override
	protected final void handleClick(int v)
	{
		super.handleClick(v);
		switch (v)
		{
			case R.id.activity_login_tv_justdoit:
				if (!pendingRequests[0])
				{
					boolean canReturn = false;
					oldPassword = oldPasswordInput.getText().toString().trim();
					if(TextUtils.isEmpty(oldPassword))
					{
						String hint = oldPasswordInput.getHint().toString();
						ToastUtil.showLong(UpdatePsdActivity.this, hint);
					}
					else {
						newPassword = newPasswordInput.getText().toString().trim();
						if (TextUtils.isEmpty(newPassword))
						{
							String hint = newPasswordInput.getHint().toString();
							ToastUtil.showLong(UpdatePsdActivity.this, hint);
						} else
						{
							String newConPassword = confirmPasswordInput.getText().toString().trim();
							if (TextUtils.isEmpty(newConPassword))
							{
								String hint = confirmPasswordInput.getHint().toString();
								ToastUtil.showLong(UpdatePsdActivity.this, hint);
							} else {
								if (!newPassword.equals(newConPassword)){
									ToastUtil.showLong(UpdatePsdActivity.this, "确认密码与新密码不一致");
								} else{
									canReturn = true;
								}
							}
						}
					}
					if(!canReturn)
					{
						return;
					}
					InputUtil.hideKeyboard(UpdatePsdActivity.this, oldPasswordInput);
					InputUtil.hideKeyboard(UpdatePsdActivity.this, newPasswordInput);
					InputUtil.hideKeyboard(UpdatePsdActivity.this, confirmPasswordInput);
					pendingRequests[0] = true;
					showLoading();

					RequestParams params = buildSignedParams();
					params.put("oldpwd", oldPassword);
					params.put("pwd", newPassword);
					apiClient.request("http://m.service.example/mobile/index/setpwd", params, responseCallback, 0);
				}
				break;
		}
	}
}
