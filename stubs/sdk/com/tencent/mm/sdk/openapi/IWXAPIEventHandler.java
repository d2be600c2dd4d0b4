package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK: what the app's entry activity is handed the client's answer through. */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
