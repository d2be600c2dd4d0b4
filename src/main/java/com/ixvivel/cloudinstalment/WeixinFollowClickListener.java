/*
 * Click listener for the OK button of the WeChat prompt. It opens the WeChat app, using the
 * context of the parent listener's activity.
 */
package com.ixvivel.cloudinstalment;

import android.view.View;

import com.ixvivel.cloudinstalment.wxapi.WXApiManager;

final class WeixinFollowClickListener implements View.OnClickListener
{
	final KefuFragmentClickListener parent;

	WeixinFollowClickListener(KefuFragmentClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		WXApiManager.getInstance(parent.activity.getApplicationContext()).openWXApp();
	}
}
