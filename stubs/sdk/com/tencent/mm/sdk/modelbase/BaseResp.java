package com.tencent.mm.sdk.modelbase;

import android.content.Intent;

/** Stand-in for the WeChat SDK: the WeChat client's answer to a request, carried as intent extras. */
public abstract class BaseResp {
	public static final class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;

	/** the answer's fields as the intent's extras */
	public void putInto(Intent intent) {
		intent.putExtra("errCode", errCode).putExtra("transaction", transaction);
	}

	/** the answer's fields from the intent's extras */
	public void readFrom(Intent intent) {
		errCode = intent.getIntExtra("errCode", ErrCode.ERR_USER_CANCEL);
		transaction = intent.getStringExtra("transaction");
	}
}
