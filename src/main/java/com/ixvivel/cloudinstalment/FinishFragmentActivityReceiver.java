/*
 * Broadcast receiver that finishes its BaseFragmentActivity on any received broadcast, whatever
 * the intent carries.
 */
package com.ixvivel.cloudinstalment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishFragmentActivityReceiver extends BroadcastReceiver
{
	final BaseFragmentActivity activity;

	FinishFragmentActivityReceiver(BaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
