/*
 * Receives the push library's result for a tag request: success records the tag as set, 6002
 * schedules a retry, and other codes are ignored.
 */
package com.ixvivel.cloudinstalment;

import android.text.TextUtils;

import com.cyvedor.util.NetworkState;
import com.cyvedor.util.PreferenceStore;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

final class TagCallback implements TagAliasCallback
{
	final CloudApplication application;

	TagCallback(CloudApplication application)
	{
		this.application = application;
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		switch (code) {
			case 0:
				PreferenceStore store = PreferenceStore.getInstance(application.getApplicationContext());
				store.putBoolean("setTagSuccess" + application.userTagId, true);
				// settagversion holds a comma-separated list of the tag ids set so far. With
				// nothing stored and userTagId 7 it becomes "tag7", and a later success with 9
				// gives "tag7,tag9". A repeat success appends the same id again.
				String version = store.getString("settagversion", null);
				if (!TextUtils.isEmpty(version)) {
					version += ",tag" + application.userTagId;
				} else {
					version = "tag" + application.userTagId;
				}
				store.putString("settagversion", version);
				break;
			case 6002:
				if (NetworkState.getInstance(application.getApplicationContext()).isAvailable()) {
					// The tag set passed to this callback is posted again as msgSetTags after one
					// minute, only while the network is available.
					application.messageHandler.sendMessageDelayed(application.messageHandler.obtainMessage(CloudApplication.msgSetTags, tags), 60 * 1000);
				}
				break;
			default:
				break;
		}
	}
}
