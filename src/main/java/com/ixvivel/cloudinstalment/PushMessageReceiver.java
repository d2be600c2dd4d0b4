package com.ixvivel.cloudinstalment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.ui.more.MessageDialogActivity;

/**
 * The app's receiver of the push service's custom messages (declared in the manifest). While the
 * main tabs live ("act_lived") the message opens MessageDialogActivity at once and the home tab
 * reloads; otherwise it is kept as "unread_msg", which MainTabActivity shows at its next start.
 */
public class PushMessageReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The message's extra field as sent through the push service. It may be null.
		String message = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		if (prefs.getBoolean("act_lived", false))
		{
			Intent dialog = new Intent(context, MessageDialogActivity.class);
			dialog.putExtra("extra", message);
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
			// reuses an open dialog instead of stacking another.
			dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(dialog);
			// Tells the home tab to reload.
			context.sendBroadcast(new Intent("intent_get_new_message"));
		}
		else
		{
			// Only the latest message is kept, and each new one replaces the one before.
			prefs.putString("unread_msg", message);
		}
	}
}
