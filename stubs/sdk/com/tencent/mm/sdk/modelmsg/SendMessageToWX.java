package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK: a share of a web page to a chat (scene 0) or to Moments (1). */
public final class SendMessageToWX {
	public static class Req extends BaseReq {
		public int scene;
		/**
		 * These are plain fields here; the WeChat SDK carries the page in a WXMediaMessage in the
		 * field message.
		 */
		public String url;
		public String title;
		public String description;

		@Override
		public void putInto(Intent intent) {
			super.putInto(intent);
			intent.putExtra("scene", scene).putExtra("url", url).putExtra("title", title)
					.putExtra("description", description);
		}
	}
}
