package com.ixvivel.cloudinstalment.bean.message;

/**
 * A row of "my messages" as the list adapter reads it: name is the logo address, phone the title,
 * idNumber the content, period the unread flag and bankCard the time (epoch seconds).
 */
public class MessageInfo {
	protected String logo;
	protected String title;
	protected String content;
	protected int unread;
	protected String time;

	public String getName() {
		return logo;
	}

	public String getPhone() {
		return title;
	}

	public String getIdNumber() {
		return content;
	}

	public int getPeriod() {
		return unread;
	}

	public String getBankCard() {
		return time;
	}
}
