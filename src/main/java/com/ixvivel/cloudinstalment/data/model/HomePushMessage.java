package com.ixvivel.cloudinstalment.data.model;

import com.ixvivel.cloudinstalment.model.home.PushMessage;

/**
 * The push message as the home screen fills it.
 */
public class HomePushMessage extends PushMessage {

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * There is no setter here, so this keeps whatever value PushMessage was given.
	 */
	public int getUnreadFlag() {
		return unreadFlag;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
