package com.ixvivel.cloudinstalment.bean.message;

/**
 * A row of "my messages" as the list adapter reads it: logo address, title, content, unread flag
 * and time (epoch seconds).
 */
public class MessageInfo {
	protected String logo;
	protected String title;
	protected String content;
	/**
	 * Unread flag as an int. time is a string of epoch seconds.
	 */
	protected int unread;
	protected String time;

	public String getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getUnread() {
		return unread;
	}

	public String getTime() {
		return time;
	}
}
