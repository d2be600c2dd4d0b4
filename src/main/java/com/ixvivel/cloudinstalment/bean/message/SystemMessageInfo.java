package com.ixvivel.cloudinstalment.bean.message;

/**
 * A system notice as the list adapter reads it: other is the time (epoch seconds), parent the
 * content, colleague the status ("0" unread) and friend the link.
 */
public class SystemMessageInfo {
	protected String time;
	protected String content;
	protected String status;
	protected String link;

	public String getOther() {
		return time;
	}

	public String getParent() {
		return content;
	}

	public String getColleague() {
		return status;
	}

	public String getFriend() {
		return link;
	}
}
