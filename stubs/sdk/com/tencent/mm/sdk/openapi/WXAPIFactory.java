package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service, not rebuilt): WeChat counts as
 * installed when the package manager knows com.tencent.mm; a request is handed to that client as
 * an intent carrying the app id and the request's fields, and goes nowhere without it. The client
 * answers a sign-in by starting the app's wxapi.WXEntryActivity with the answer's fields.
 */
public final class WXAPIFactory {
	static final String CLIENT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(CLIENT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent(Intent.ACTION_SEND).putExtra("appId", appId);
				req.putInto(intent);
				return toClient(intent);
			}

			@Override
			public boolean openWXApp() {
				return toClient(new Intent(Intent.ACTION_MAIN));
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				// Every answer becomes a SendAuth.Resp here; the WeChat SDK builds the response
				// type of the answered request.
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.readFrom(intent);
				handler.onResp(resp);
				return true;
			}

			private boolean toClient(Intent intent) {
				if (!isWXAppInstalled()) {
					return false;
				}
				context.startActivity(intent.setPackage(CLIENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};
	}
}
