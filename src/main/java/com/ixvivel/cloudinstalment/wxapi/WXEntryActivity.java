package com.ixvivel.cloudinstalment.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where WeChat hands back the sign-in answer; no answer comes without the WeChat client.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
