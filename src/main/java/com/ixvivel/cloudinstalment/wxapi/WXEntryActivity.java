package com.ixvivel.cloudinstalment.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.model.User;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.download.transfer.ApiResponse;
import com.ixvivel.lib.http.request.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Where WeChat hands back the sign-in answer: its code gets the grant from WeChat's sign-in
 * service, the grant the user's WeChat profile, and the profile the host's login as a WeChat user.
 * Started with afterGetNickName, it goes on from the saved grant. A refused or cancelled answer
 * logs nobody in.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/** WeChat's sign-in service */
	static String apiRoot = "https://api.weixin.qq.com/sns/";

	private static final int requestGrant = 0, requestProfile = 1, requestLogin = 2;

	/** whether the login screen waits for this login: it closes itself when it has no grant to offer */
	private boolean loginWaits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("微信登录");
		// Read before any grant is saved, so it reflects the state at start, not the refresh token
		// this login stores.
		loginWaits = !TextUtils.isEmpty(prefs.getString("refresh_token", null));
		if (getIntent().getBooleanExtra("afterGetNickName", false)) {
			RequestParams params = new RequestParams();
			params.put("appid", WXApiManager.APP_ID);
			params.put("grant_type", "refresh_token");
			params.put("refresh_token", prefs.getString("refresh_token", ""));
			requestWeChat("oauth2/refresh_token", params, requestGrant);
		} else if (!WXAPIFactory.createWXAPI(this, WXApiManager.APP_ID, false).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful sign-in answer goes on; shares and any other answer close the screen.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("appid", WXApiManager.APP_ID);
		// The authorization code is traded for a grant with the app's id and secret.
		params.put("secret", WXApiManager.APP_SECRET);
		params.put("code", ((SendAuth.Resp) resp).code);
		params.put("grant_type", "authorization_code");
		requestWeChat("oauth2/access_token", params, requestGrant);
	}

	private void requestWeChat(String path, RequestParams params, int id) {
		showLoading();
		apiClient.get(apiRoot + path, params, responseCallback, id);
	}

	/** WeChat's answers are plain JSON ({errcode, errmsg} when refused); the host's is its envelope. */
	@Override
	protected void handleResponse(int id, ApiResponse message) {
		// The host's login answer is an envelope, so the base class reads it.
		if (id == requestLogin) {
			super.handleResponse(id, message);
			return;
		}
		try {
			JSONObject json = new JSONObject(message.body);
			if (json.has("errcode")) {
				// Any step that WeChat refuses closes the screen through showError.
				showError(id, json.optString("errmsg"));
			} else if (id == requestGrant) {
				// Saved before the profile request; the login step below reads access_token back
				// from prefs.
				prefs.putString("wxOpenid", json.getString("openid"));
				prefs.putString("access_token", json.getString("access_token"));
				prefs.putString("refresh_token", json.getString("refresh_token"));
				RequestParams params = new RequestParams();
				params.put("access_token", json.getString("access_token"));
				params.put("openid", json.getString("openid"));
				requestWeChat("userinfo", params, requestProfile);
			} else {
				prefs.putString("wxNickName", json.getString("nickname"));
				prefs.putString("wxHeadImg", json.getString("headimgurl"));
				RequestParams params = buildSignedParams();
				params.put("wxopenid", json.getString("openid"));
				params.put("access_token", prefs.getString("access_token", ""));
				showLoading();
				// The profile's openid and the saved access token go to the host along with the
				// signed parameters.
				apiClient.request("http://m.service.example/mobile/index/wxlogin", params, responseCallback, requestLogin);
			}
		} catch (Exception e) {
			// A missing field or an unreadable body ends the same way as a refusal.
			showError(id, "微信登录失败，请重试");
		}
	}

	/** The host's user for this WeChat user: kept as the password login keeps its user. */
	@Override
	protected void showContent(int id, String data) {
		try {
			// Only this constructor can throw, and it throws before app.user is replaced, so null
			// or unreadable data leaves the earlier user in place.
			JSONObject json = new JSONObject(data);
			app.user = new User();
			app.user.id = json.optString("uid");
			app.user.name = json.optString("uname");
			app.user.creditLevel = json.optString("credit_level");
			app.user.faceUrl = json.optString("header_img");
			app.user.role = json.optInt("role");
		} catch (Exception e) {
			showError(id, "微信登录失败，请重试");
			return;
		}
		// Marked as logged in only after the user is complete.
		app.loggedIn = true;
		prefs.putString("userType", "weixin");
		prefs.putString("userId", app.user.id);
		prefs.putString("userName", app.user.name);
		prefs.putString("userLevel", app.user.creditLevel);
		prefs.putInt("userIdcard", app.user.role);
		prefs.putString("userFace", app.user.faceUrl);
		prefs.putBoolean("userIsLogin", true);
		app.notifyUserLogin();
		sendBroadcast(new Intent("intent_action_relogin"));
		// Tells LoginActivity whether to close itself when it resumes.
		LoginActivity.finishOnResume = loginWaits;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void showError(int id, String errMsg) {
		super.showError(id, errMsg);
		// Every error closes this screen; nothing here retries.
		finish();
	}

	@Override
	protected void showErrorCode(int id, int errCode) {
		super.showErrorCode(id, errCode);
		finish();
	}
}
