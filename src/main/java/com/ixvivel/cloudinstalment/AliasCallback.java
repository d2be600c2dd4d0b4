/*
 * Receives the push library's result for an alias request and reacts by result code; any code
 * other than 0 or 6002 is dropped without being recorded or retried.
 */
package com.ixvivel.cloudinstalment;

import com.cyvedor.util.NetworkState;
import com.cyvedor.util.PreferenceStore;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

final class AliasCallback implements TagAliasCallback
{
	final CloudApplication application;

	AliasCallback(CloudApplication application)
	{
		this.application = application;
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		switch (code) {
			case 0:
				// Success is stored per user id, so each user gets a separate flag.
				PreferenceStore.getInstance(application.getApplicationContext()).putBoolean("setAliasSuccess" + application.user.id, true);
				break;
			// Code 6002 leads to a retry: the same alias is posted again as msgUserId after 60 *
			// 1000 ms, but only while the network is available, so a failure while offline is not
			// retried.
			case 6002:
				if (NetworkState.getInstance(application.getApplicationContext()).isAvailable()) {
					application.messageHandler.sendMessageDelayed(application.messageHandler.obtainMessage(CloudApplication.msgUserId, alias), 60 * 1000);
				}
				break;
			default:
				break;
		}
	}
}
