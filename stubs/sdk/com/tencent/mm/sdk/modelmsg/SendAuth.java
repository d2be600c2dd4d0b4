package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK: the sign-in request. */
public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public void putInto(Intent intent) {
			super.putInto(intent);
			intent.putExtra("scope", scope).putExtra("state", state);
		}
	}
}
