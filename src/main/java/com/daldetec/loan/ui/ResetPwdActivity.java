package com.daldetec.loan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.task.SendCodeTask;
import com.daldetec.maf.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset ("forgot password" of the login screen): an SMS code to the mobile number, then
 * the new password with that code. The gateway logs the user in with the reset, as with a register;
 * then toPage runs, which subclasses override to go elsewhere.
 */
public class ResetPwdActivity extends BaseActivity {

	private EditText mobileText, codeText, pwdText;
	private SendCodeTask sendCodeTask;
	/**
	 * This is overwritten by each successful SEND_RESET_CODE reply and sent with the reset, so a
	 * reset carries the ID of the most recent code sent.
	 */
	private String validateCodeID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_forgotpsd);
		mobileText = (EditText) findViewById(R.id.forgot_mobile);
		codeText = (EditText) findViewById(R.id.forgot_code);
		pwdText = (EditText) findViewById(R.id.forgot_psd);
		sendCodeTask = new SendCodeTask((Button) findViewById(R.id.send_code_btn));
		initTitileBar();
	}

	@Override
	protected String getTag() {
		return "找回密码";
	}

	public void onBtnClick(View view) {
		if (view.getId() == R.id.send_code_btn) {
			sendCode();
		} else if (view.getId() == R.id.forgot_btn) {
			resetPwd();
		}
	}

	/**
	 * Nothing is sent while sendCodeTask.getState() is false. That check comes before the number
	 * check, so the wait message wins.
	 */
	private void sendCode() {
		String mobile = mobileText.getText().toString().trim();
		if (!sendCodeTask.getState()) {
			appManager.showTaost("请稍后再发送");
		} else if (TextUtils.isEmpty(mobile)) {
			appManager.showTaost("手机号码不能为空");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobilePhone", mobile);
			loadManager.show(this);
			esbHttpUtils.checkKeyOrPost(this, ESBApis.getApi().SEND_RESET_CODE, params, new SystemProcessListenter() {
				@Override
				public void divisionSystemProcess(int requestStatus, String json) {
					loadManager.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (requestStatus == 0) {
							// The countdown starts only on code 0, so a failed send can be retried
							// at once.
							sendCodeTask.start();
							validateCodeID = jsonObject.getString("ValidateCodeID");
						}
						appManager.showTaost(jsonObject.getString("ResultMessage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void resetPwd() {
		String mobile = mobileText.getText().toString().trim();
		// The mobile number is trimmed but the code and password are not, so spaces typed in the
		// password are sent as part of it.
		String code = codeText.getText().toString();
		String psd = pwdText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			appManager.showTaost("手机号码不能为空");
		} else if (TextUtils.isEmpty(code)) {
			appManager.showTaost("验证码不能为空");
		} else if (TextUtils.isEmpty(psd)) {
			appManager.showTaost("密码不能为空");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobilePhone", mobile);
			params.put("ValidateCode", code);
			params.put("ValidateCodeID", validateCodeID);
			// The password goes RSA-encrypted; the mobile number and code go as typed.
			params.put("Password", esbHttpUtils.rsaEncrypt(psd));
			loadManager.show(this);
			esbHttpUtils.checkKeyOrPost(this, ESBApis.getApi().RESET_PWD, params, new SystemProcessListenter() {
				@Override
				public void divisionSystemProcess(int requestStatus, String json) {
					loadManager.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(json);
						appManager.showTaost(jsonObject.getString("ResultMessage"));
						if (requestStatus == 0) {
							String userId = jsonObject.getString("UserID");
							// The login is stored before toPage, so the next screen of a subclass
							// already finds the user logged in. The first argument is the MD5 of
							// the user ID.
							appManager.saveLoginInfo(ResetPwdActivity.this, MD5Util.encode(userId),
									jsonObject.getString("Token"), userId, jsonObject.getString("UserName"));
							toPage();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * This is the default end of a successful reset. Subclasses override it to route elsewhere
	 * instead of only closing.
	 */
	protected void toPage() {
		finish();
	}
}
