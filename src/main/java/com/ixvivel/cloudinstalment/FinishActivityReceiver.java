/*
 * Broadcast receiver that finishes its BaseActivity on every broadcast it gets, because onReceive
 * ignores the intent.
 */
package com.ixvivel.cloudinstalment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishActivityReceiver extends BroadcastReceiver
{
	final BaseActivity activity;

	FinishActivityReceiver(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
