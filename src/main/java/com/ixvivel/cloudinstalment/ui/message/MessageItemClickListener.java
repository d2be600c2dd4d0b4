/*
 * Handles taps on the message list. The first row after the header opens the system-message
 * screen. Later rows with a link open that link in a web view and are recorded as read. Any tapped
 * row that still has an unread count is cleared and the list is redrawn.
 */
package com.ixvivel.cloudinstalment.ui.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvedor.util.AnimationUtil;
import com.ixvivel.cloudinstalment.ui.WebActivity;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final  MyMessageActivity activity;

	MessageItemClickListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(android.widget.AdapterView<?> parent, View view, int itemPosition,
			long id) {
		// the list view counts its header as the first row
		int position = itemPosition - 1;
		// Index 0 holds the system-notice entry that MyMessageActivity.showContent adds before the
		// list items, so it opens its own screen instead of a link.
		if (position == 0) {
			Intent contact = new Intent(activity, SystemMessageActivity.class);
			activity.startActivity(contact);
			AnimationUtil.slideInFromLeft(activity);
		} else {
			if (!TextUtils.isEmpty(activity.messages.get(position).getLink())) {
				// Storing "1" under this key is what makes showContent treat the message as read
				// on the next load, because any non-empty stored value counts as read.
				activity.prefs.putString("msg_read_status_" +activity.messages.get(position).getId(), "1");
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", activity.messages.get(position).getLink());
				activity.startActivity(intent);
				AnimationUtil.slideInFromLeft(activity);
			}
		}
		// Clearing the flag in memory updates the row now instead of waiting for a reload.
		if(activity.messages.get(position).getUnread() > 0) {
			activity.messages.get(position).setUnread(0);
			activity.adapter.notifyDataSetChanged();
		}
	}

}
