package com.ixvivel.cloudinstalment;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/**
 * Runs the delayed JPush retries posted by the tag and alias callbacks.
 */
final class PushHandler extends Handler
{
	final CloudApplication application;

	PushHandler(CloudApplication application)
	{
		this.application = application;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case CloudApplication.msgDelayedInit:
				application.setJPushTags();
				break;
			// Message 101 carries an alias string, and its result goes to aliasCallback.
			case CloudApplication.msgUserId:
				JPushInterface.setAliasAndTags(application.getApplicationContext(), (String) msg.obj, null, application.aliasCallback);
				break;
			// Message 102 carries a tag set, and its result goes to tagCallback.
			case CloudApplication.msgSetTags:
				@SuppressWarnings("unchecked")
				Set<String> set = (Set<String>) msg.obj;
				JPushInterface.setAliasAndTags(application.getApplicationContext(), null, set, application.tagCallback);
				break;
			default:
				// The string is built and then discarded, so unknown messages have no effect.
				new StringBuilder("Unhandled msg - ").append(msg.what);
		}
	}
}
