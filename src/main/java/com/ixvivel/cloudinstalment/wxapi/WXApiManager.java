package com.ixvivel.cloudinstalment.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's link to WeChat: installed check, opening the client and web-page share.
 */
public final class WXApiManager {
	public static final String APP_ID = "wx_app_id";
	/** the app's secret at WeChat's sign-in service, with APP_ID */
	public static final String APP_SECRET = "wx_app_secret";

	private static WXApiManager instance;
	private final IWXAPI api;

	private WXApiManager(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
	}

	public static synchronized WXApiManager getInstance(Context context) {
		if (instance == null) {
			// The application context is used, so the shared instance keeps no activity alive.
			instance = new WXApiManager(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isAppInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean openWXApp() {
		return api.openWXApp();
	}

	/** scene 0 a chat, 1 Moments */
	public boolean shareWebpage(int scene, String url, String title, String description) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current milliseconds make each share's transaction distinct from the last.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.scene = scene;
		req.url = url;
		req.title = title;
		req.description = description;
		return api.sendReq(req);
	}
}
