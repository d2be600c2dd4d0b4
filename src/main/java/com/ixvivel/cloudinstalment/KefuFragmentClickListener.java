/*
 * Handles the same three contact options for a BaseFragmentActivity, but every tap first shows a
 * long toast that names the option. The WeChat option checks whether WeChat is installed and shows
 * a prompt. Only in the installed case does the prompt's OK button open WeChat, through
 * WeixinFollowClickListener. Unlike the BaseActivity listener, it neither dismisses a dialog nor
 * tracks an event.
 */
package com.ixvivel.cloudinstalment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.PromptDialog;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.wxapi.WXApiManager;

final class KefuFragmentClickListener implements View.OnClickListener
{
	final BaseFragmentActivity activity;

	KefuFragmentClickListener(BaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.dialog_message_asktype_weixin: // 微信咨询
				ToastUtil.showLong(activity.getApplicationContext(), "微信咨询");
				boolean isAppInstalled = WXApiManager.getInstance(activity.getApplicationContext()).isAppInstalled();
				if (isAppInstalled)
				{
					// The OK listener holds this listener so it can reach the activity's context
					// when it opens WeChat.
					PromptDialog.showDialogWithOk(activity, "请关注微信公众号：demoaccount，即可咨询客服。", "确定", new WeixinFollowClickListener(this));
				}
				else
				{
					PromptDialog.showDialogWithOk(activity, "请先安装微信", "确定", null);
				}
				break;
			case R.id.dialog_message_asktype_telphone: // 电话咨询
				ToastUtil.showLong(activity.getApplicationContext(), "电话咨询");
				// A failed dialer launch is printed and swallowed, so the click still completes
				// without crashing.
				try
				{
					Uri uri = Uri.parse("tel:" + "4000000000");
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					activity.startActivity(it);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.dialog_message_asktype_tieba: // 贴吧咨询
				ToastUtil.showLong(activity.getApplicationContext(), "贴吧咨询");
				Intent tiebaIntent = new Intent(activity.getApplicationContext(), WebActivity.class);
				tiebaIntent.putExtra("url", "http://tieba.baidu.com/f?kw=示例&ie=utf-8");
				activity.startActivity(tiebaIntent);
				AnimationUtil.slideInFromLeft(activity);
				break;
			default:
				break;
		}
	}
}
