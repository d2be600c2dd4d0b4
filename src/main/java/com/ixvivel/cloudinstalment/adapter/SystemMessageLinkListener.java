/*
 * SystemMessageAdapter binds one of these per row. It keeps that row's message and starts
 * WebActivity with the message's link as the "url" extra, using the adapter's context.
 */
package com.ixvivel.cloudinstalment.adapter;

import android.content.Intent;
import android.view.View;

import com.ixvivel.cloudinstalment.bean.message.SystemMessageInfo;
import com.ixvivel.cloudinstalment.ui.WebActivity;

/**
 * Opens the message's link in WebActivity.
 */
final class SystemMessageLinkListener implements View.OnClickListener {
	final SystemMessageAdapter adapter;
	private final SystemMessageInfo message;

	SystemMessageLinkListener(SystemMessageAdapter adapter, SystemMessageInfo message) {
		this.adapter = adapter;
		this.message = message;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, WebActivity.class);
		// The link is read when the user clicks, not when the row is bound.
		intent.putExtra("url", message.getLink());
		adapter.context.startActivity(intent);
	}
}
