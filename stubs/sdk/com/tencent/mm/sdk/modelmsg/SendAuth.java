package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK: the sign-in request, and the client's answer with its one-time code. */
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

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public void putInto(Intent intent) {
			super.putInto(intent);
			intent.putExtra("code", code).putExtra("state", state);
		}

		@Override
		public void readFrom(Intent intent) {
			super.readFrom(intent);
			code = intent.getStringExtra("code");
			state = intent.getStringExtra("state");
		}
	}
}
