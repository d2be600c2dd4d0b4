package com.tencent.mm.sdk.modelbase;

import android.content.Intent;

/** Stand-in for the WeChat SDK: a request to the WeChat client. */
public abstract class BaseReq {
	public String transaction;

	/** the request's fields as the intent's extras */
	public void putInto(Intent intent) {
		intent.putExtra("transaction", transaction);
	}
}
