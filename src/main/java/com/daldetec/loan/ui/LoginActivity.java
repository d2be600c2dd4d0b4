/*
 * Checks the entered user name and password and sends them to the login API, with the password
 * RSA-encrypted. On success it stores the returned ids and user name, fires a record-update post
 * and closes the screen. The EXTRA_KEY_IS_FROM_GUIDE_REGISTER flag ties it to a guide register
 * screen: when set, the register link just finishes this screen and a successful login reports
 * RESULT_OK.
 */
package com.daldetec.loan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.daldetec.loan.Apis;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.v3.ui.NewsRegisterActivity;
import com.daldetec.maf.utils.AppUtil;
import com.daldetec.maf.utils.MD5Util;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	public final static String EXTRA_KEY_IS_FROM_GUIDE_REGISTER = "is_from_guide_register";
	/**
	 * Read once in onCreate from the launching intent; false when the extra is absent.
	 */
	boolean mIsFromGuideRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_login);
		mIsFromGuideRegister = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_GUIDE_REGISTER, false);
		nameEditText = (EditText) findViewById(R.id.name_edit_text);
		pwdEditText = (EditText) findViewById(R.id.psd_edit_text);
		initTitileBar();
		TAG = "登录";
	}

	private EditText nameEditText;
	private EditText pwdEditText;

	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.forgot_textview:
			Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.register_textview://注册
			if (mIsFromGuideRegister) {
				finish();
			} else {
				// Reuses this screen's own launching intent, extras included, retargeted to
				// NewsRegisterActivity.
				intent = this.getIntent();
				intent.setClass(this, NewsRegisterActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	protected String getTag() {
		return "拍拍贷";
	}

	protected void login() {
		String name = nameEditText.getText().toString();
		String psd = pwdEditText.getText().toString();

		// An empty field shows a toast and returns before any request is sent or the loading
		// indicator appears.
		if (TextUtils.isEmpty(name)) {
			appManager.showTaost("用户名不能为空");
			return;
		}
		if (TextUtils.isEmpty(psd)) {
			appManager.showTaost("密码不能为空");
			return;
		}

		String loginPsd = esbHttpUtils.rsaEncrypt(psd);
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserName", name);
		map.put("Password", loginPsd);
		map.put("LoginSource", "2");
		JSONObject extra = new JSONObject();
		extra.put("app_channelsid", "1059");
		// The feature string is the app channel followed by "_1059", e.g. a channel "abc" gives
		// "abc_1059".
		extra.put("app_feature", AppUtil.getAppChannel(this) + "_1059");
		map.put("ExtraInfo", extra.toString());

		loadManager.show(this);
		esbHttpUtils.checkKeyOrPost(this, ESBApis.getApi().LOGIN, map, new SystemProcessListenter() {
			@Override
			public void divisionSystemProcess(int state, String contents) {
				// A JSON parse failure skips both success and error handling and shows the parse
				// failure; the loading indicator is still dismissed below.
				try {
					org.json.JSONObject reaultObject = new org.json.JSONObject(contents);
					// State 0 is the only success case; any other state shows the server's
					// ResultMessage.
					if (state == 0) {
						// The open uid is the MD5 of UserID, while userId keeps the raw value.
						String openUid = MD5Util.encode(reaultObject.getString("UserID"));
						String userName = reaultObject.getString("UserName");
						String authId = reaultObject.getString("AuthID");
						String userId = reaultObject.getString("UserID");

						// Login info is saved first, so it is already stored when the
						// record-update post and toPage run.
						appManager.saveLoginInfo(LoginActivity.this, openUid, authId, userId, userName);
						updateAppUserecord();
						if (mIsFromGuideRegister)
							setResult(RESULT_OK);
						toPage();
					} else {
						appManager.showTaost(reaultObject.getString("ResultMessage"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					appManager.showShortTaost(getString(R.string.ppd_network_parse_failed));
				}
				loadManager.dismiss();
			}
		});
	}

	/**
	 * Overridable; here it only finishes the screen, returning to the caller.
	 */
	protected void toPage() {
		finish();
	}

	/**
	 * 更新用户登录数据
	 */
	final void updateAppUserecord() {
		Map<String, String> params = new HashMap<String, String>();
		SystemProcessListenter successListenter = new SystemProcessListenter() {
			@Override
			public void divisionSystemProcess(int state, String contents) {
			}
		};

		// Posts an empty parameter map with a listener that does nothing, so the response never
		// affects this screen.
		httpUtil.httpPost(this, Apis.getApi().UPDATE_APP_USERE_CORD, params, successListenter, null, false);
	}
}
