package com.ixvivel.cloudinstalment.model.home;

/**
 * A push message of the home message dialog; unreadFlag 1 is unread.
 */
public class PushMessage {
	protected String id;
	protected String title;
	protected int unreadFlag;
	protected String addTime;
	protected String uid;

	public String getId() {
		return id;
	}

	/**
	 * Only this flag can change from outside; the other fields have no setters.
	 */
	public void setUnreadFlag(int unreadFlag) {
		this.unreadFlag = unreadFlag;
	}
}
