/*
 * Shows a third-party authorization page in a WebView and closes itself when the flow ends.
 * onCreate sets up the WebView. It then uses the intent action to pick one of two server requests,
 * loadZhiMaData for action "101" or loadData for any other value, and each request answers with a
 * URL to load. The WebViewClient watches navigations: a callback URL is passed to getZhima as an
 * HTTP GET, and an account-bind URL returns result code 22. Both paths end in finish, which also
 * clears session cookies.
 */
package com.daldetec.loan.v2.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WebAuthorizeActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ppd_v2_acitivity_web);

		webView = (WebView) findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		// The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes and kept under the
		// application's cache directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		// The chrome client and the view client are attached only inside this branch, so below API
		// 16 the callback interception and the loading dialog do not happen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);

			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("open.m.lender.example/api/zhima/authorizecallbackurl")) {
						getZhima(url);
					}else if(url.equals("https://ac.lender.example/User/AccountBind")){
						// The caller receives 22 as the result code when the bind page is reached,
						// and finish runs right after.
						WebAuthorizeActivity.this.setResult(22);
						WebAuthorizeActivity.this.finish();
					}else {
						view.loadUrl(url);
					}

					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The progress dialog opens on every page start and is closed in
					// onPageFinished or onReceivedSslError.
					httpUtil.showDialog(WebAuthorizeActivity.this);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					httpUtil.closeDialog();
				}

				@TargetApi(Build.VERSION_CODES.FROYO)
				@Override
				public void onReceivedSslError(WebView view,
											   SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load, and the dialog opened in
					// onPageStarted is closed here as well.
					handler.cancel();
					httpUtil.closeDialog();
				}
			});
		}
		initTitileBar();

		// "101" selects the loadZhiMaData flow; any other action string is sent unchanged as the
		// ThirdPartyTypeId.
		String action = getIntent().getAction();

		if(action.equals("101")){

			loadZhiMaData();

		}else {

			loadData(action);
		}
	}

	@Override
	protected String getTag() {
		return "第三方授权页面";
	}


	/**
	 * Asks the server for the bind page of the given type. On code 0 the returned Content URL gets
	 * the saved token appended and is loaded; on any other code the server's ResultMessage is
	 * shown and the activity closes.
	 */
	private void loadData(String thrileId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ThirdPartyTypeId", thrileId);
		loadManager.show(this);
		esbHttpUtils.httpPost(this, ESBApis.getApi().THRIRD_PART_BIND, params,
				new SystemProcessListenter() {
					@Override
					public void divisionSystemProcess(int code,
													  String jsonResult) {
						loadManager.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(jsonResult);
							if (code == 0) {
								String html = jsonObject.getString("Content");

								//协议地址
								String url = html + String.format("&token=%s", PreferencesUtils.getString(WebAuthorizeActivity.this, "token"));
								// For example, a Content of "…/bind?type=2" with token "abc"
								// becomes "…/bind?type=2&token=abc"; the "&" relies on Content
								// already carrying a query string.
								webView.loadUrl(url);
							} else {
								appManager.showTaost(jsonObject
										.getString("ResultMessage"));
								finish();
							}
						} catch (JSONException e) {
							// A response that cannot be parsed is only logged; the dialog is
							// already dismissed and the activity stays open.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 绑定账户和芝麻信用
	 * @param url
	 */
	final void getZhima(String url) {

		Map<String, String> params = new HashMap<String, String>();

		// The callback URL is requested outside the WebView and its response body is ignored; the
		// activity closes whether the request succeeds or fails.
		httpUtil.httpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				finish();
			}
		});

	}

	/**
	 * 获取芝麻商户号的URL
	 */
	private void loadZhiMaData() {
		HashMap<String, String> params = new HashMap<>();
		loadManager.show(this);
		// Handles the response like loadData except that Content is loaded unchanged, and here a
		// network error also closes the activity through the error listener.
		esbHttpUtils.httpPost(this, ESBApis.getApi().ZHIMA_AUTHORIZE, params,
				new SystemProcessListenter() {
					@Override
					public void divisionSystemProcess(int code,
													  String jsonResult) {
						loadManager.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(jsonResult);
							if (code == 0) {
								String html = jsonObject.getString("Content");

								//协议地址
								webView.loadUrl(html);
							} else {
								appManager.showTaost(jsonObject
										.getString("ResultMessage"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new SystemErrorListenter() {
			@Override
			public void error(VolleyError volleyError) {
				finish();
			}
		});

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	public void finish() {
		super.finish();


		//清除cookies

		CookieSyncManager.createInstance(this);
		// This runs after super.finish on every exit that calls finish, including the callback,
		// bind and error paths. createInstance must come first because
		// CookieSyncManager.getInstance throws IllegalStateException without it.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}
}
