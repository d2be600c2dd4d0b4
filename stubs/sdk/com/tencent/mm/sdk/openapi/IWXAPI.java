package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK: the link to the WeChat client. */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean openWXApp();

	/** hands the client's answer that started the entry activity to the handler; false if the intent holds none */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
