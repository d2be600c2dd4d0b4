package com.ixvivel.cloudinstalment.bean.message;

/**
 * A system notice as the list adapter reads it: time (epoch seconds), content, status ("0" unread)
 * and link.
 */
public class SystemMessageInfo {
	protected String time;
	protected String content;
	/**
	 * A string, so it is compared as text: "0" means unread.
	 */
	protected String status;
	protected String link;

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getLink() {
		return link;
	}
}
