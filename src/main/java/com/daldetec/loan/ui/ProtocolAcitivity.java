/*
 * Shows one of two bundled HTML agreements in a WebView, chosen by the launching intent's action,
 * and reports the matching title through getTag.
 */
package com.daldetec.loan.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.daldetec.loan.R;

public class ProtocolAcitivity extends BaseActivity {
	private WebView webView;
	private String tag="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_protocol);
		webView = (WebView) findViewById(R.id.web_view);
		// Action "1" selects the service agreement; any other action loads the loan agreement
		// file.
		if(getIntent().getAction().equals("1")){
			webView.loadUrl("file:///android_asset/htm/service_protocol.html");
			tag="服务协议";
		}else{
			webView.loadUrl("file:///android_asset/htm/loan_protocol.html");
			tag="借入人注册协议";
		}
		initTitileBar();
	}
	@Override
	protected String getTag() {
		return tag;
	}
}
