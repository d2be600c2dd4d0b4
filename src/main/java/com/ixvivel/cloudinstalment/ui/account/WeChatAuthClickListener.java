package com.ixvivel.cloudinstalment.ui.account;

import android.content.Intent;
import android.view.View;

import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.wxapi.WXApiManager;
import com.ixvivel.cloudinstalment.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

final class WeChatAuthClickListener implements View.OnClickListener {
	final LoginActivity activity;
	
	WeChatAuthClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}
	
	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.dialog_prompt_btn_ok) {
			// 继续授权
			Intent intent = new Intent(activity.getApplicationContext(), WXEntryActivity.class);
			intent.putExtra("afterGetNickName", true);
			activity.startActivityForResult(intent, 0);
		} else {
			// 切换帐号
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "cloud_instalment_login";
			IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WXApiManager.APP_ID, false);
			api.sendReq(req);
		}
	}
}
