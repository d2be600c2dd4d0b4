/*
 * Handles taps on the three contact options of a BaseActivity's service dialog. It dismisses the
 * dialog, then opens the help page or the tieba page in WebActivity, or opens the phone dialer,
 * and reports the choice as a "kefu" event.
 */
package com.ixvivel.cloudinstalment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvedor.util.AnimationUtil;
import com.talrezo.analytics.EventTracker;
import com.ixvivel.cloudinstalment.ui.WebActivity;

import java.util.HashMap;

final class KefuClickListener implements View.OnClickListener
{
	final BaseActivity activity;

	KefuClickListener(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The dialog is dismissed first, for every view id, including ids that no case matches.
		activity.serviceDialog.dismiss();
		HashMap<String, Integer> valueMap = new HashMap<String, Integer>();
		switch (v.getId())
		{
			case R.id.dialog_message_asktype_weixin: // 微信咨询
				valueMap.put("wx", -2);
				Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
				intent.putExtra("url", "http://m.shop.example/help");
				activity.startActivity(intent);
				break;
			case R.id.dialog_message_asktype_telphone: // 电话咨询
				valueMap.put("phone", -4);
				// Starting the dialer can throw, for example when no app handles ACTION_DIAL. The
				// exception is printed, and the event is still tracked after the switch.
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
				valueMap.put("tieba", -3);
				Intent tiebaIntent = new Intent(activity.getApplicationContext(), WebActivity.class);
				tiebaIntent.putExtra("url", "http://tieba.baidu.com/f?kw=示例&ie=utf-8");
				activity.startActivity(tiebaIntent);
				AnimationUtil.slideInFromLeft(activity);
				break;
			default:
				break;
		}
		// Tracked on every click. Each branch adds one key with a fixed negative value, so an
		// unmatched id sends an empty map.
		EventTracker.track("kefu", valueMap);
	}
}
